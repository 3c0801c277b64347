/*
 * Builds a three-tab screen on a FragmentTabHost. onCreate styles the action bar with a gradient
 * background, a transparent icon and an Oswald-Bold title, then adds the tabs, then sizes and sets
 * the font of each tab label. paintTabs colours the tabs once after setup and again on every tab
 * change, so the highlight always follows the current tab. The up arrow finishes the activity.
 */
package com.solbevex.profile;

import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.TabHost;
import android.widget.TextView;

import com.torbenix.numafitversiontwo.R;
import com.solbevex.ui.TypefaceSpan;

/**
 * PROFILE screen: the personal, contact and band pages as tabs, styled as ActivitiesTabAct styles
 * its two.
 */
public class ActProfileFragment extends FragmentActivity {
	private FragmentTabHost mTabHost;
	Typeface tabFont;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.lay_tab_host);

		// Loaded once from assets and shared by every tab label.
		tabFont = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Bold.ttf");
		ActionBar abar = getActionBar();
		abar.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_actionbar));
		// A transparent drawable hides the app icon but keeps the home area, so the up arrow still
		// works.
		abar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		abar.setHomeButtonEnabled(true);
		abar.setDisplayHomeAsUpEnabled(true);
		SpannableString sTitle = new SpannableString("PROFILE");
		sTitle.setSpan(new TypefaceSpan(this, "Oswald-Bold.ttf"), 0, sTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		abar.setTitle(sTitle);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must come before addTab. R.id.realtabcontent is the container that holds the
		// selected tab's fragment.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator("PERSONAL"), PersonalProfileFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator("CONTACT"), ContactProfileFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("tab3").setIndicator("BAND"), BandProfileFragment.class, null);

		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
			// 40 dp converted to pixels: 40 times the density, for example 80 px at density 2.0.
			mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = (int) (40 * getResources().getDisplayMetrics().density);
			// android.R.id.title is the TextView of the default indicator that
			// setIndicator(String) builds.
			TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			tv.setTextSize(15);
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine(true);
			tv.setTypeface(tabFont);
		}
		// This first call is needed because the listener runs only on a change and never for the
		// initially selected tab.
		paintTabs();
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				paintTabs();
			}
		});
	}

	/* The current tab is highlighted, the others dimmed */
	private void paintTabs() {
		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
			// The index of each indicator is compared with the current tab; only that one gets the
			// highlight colours.
			boolean selected = i == mTabHost.getCurrentTab();
			mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor(selected ? "#01ccb7" : "#201e1e"));
			TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			tv.setTextColor(Color.parseColor(selected ? "#ffffff" : "#6b6d6d"));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's up arrow closes this screen.
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
