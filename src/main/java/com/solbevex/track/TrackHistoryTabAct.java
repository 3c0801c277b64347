/*
 * Hosts two tabs on a FragmentTabHost in the shared lay_tab_host layout. The host creates each
 * tab's fragment class when that tab is selected. The action bar's up arrow finishes the activity,
 * which returns to whatever started it.
 */
package com.solbevex.track;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.MenuItem;

import com.torbenix.numafitversiontwo.R;

/**
 * Food and water history by day, as two tabs; opened from the track hub's history item.
 */
public class TrackHistoryTabAct extends FragmentActivity {
	private FragmentTabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_tab_host);
		ActionBar bar = getActionBar();
		bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_actionbar));
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle("HISTORY");
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must come before addTab. R.id.realtabcontent receives the selected fragment.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator("FOOD"), FragmentFoodHistory.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator("WATER"), FragmentWaterHistory.class, null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Returning true marks the item as handled, so the superclass is not consulted.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
