/*
 * Sets up a screen with a styled action bar and two fragment tabs, WEEKLY and MONTHLY, hosted in a
 * FragmentTabHost. Tab colours are applied in two passes. Every tab is first painted in the
 * unselected style, then the current tab is repainted in the selected style. The same two passes
 * run again on each tab change, so only one tab shows the selected colours at a time. A final loop
 * sets each tab's height and formats its title, and the action bar's Up button finishes the
 * activity.
 */
package com.solbevex.activities;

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
import android.view.ViewGroup.LayoutParams;
import android.widget.TabHost;
import android.widget.TextView;

import com.torbenix.numafitversiontwo.R;
import com.solbevex.ui.TypefaceSpan;

public class ActivitiesTabAct extends FragmentActivity {
	private FragmentTabHost mTabHost;
	/**
	 * Loaded once in onCreate and reused by the tab-change listener, so it must be set before any
	 * tab is restyled.
	 */
	Typeface tabFont;
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.lay_tab_activites);
        
        tabFont = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Bold.ttf");
        ActionBar abar = getActionBar();
        abar.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_actionbar));
        // A transparent drawable replaces the launcher icon, so no icon shows beside the title.
        abar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        abar.setHomeButtonEnabled(true);
        abar.setDisplayHomeAsUpEnabled(true);
        SpannableString sTitle = new SpannableString("ACTIVITIES");
    	// The span covers the whole title, from index 0 to its length, so every letter uses the
    	// bundled font.
    	sTitle.setSpan(new TypefaceSpan(this, "Oswald-Bold.ttf"), 0, sTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	abar.setTitle(sTitle);
        mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        // setup must run before addTab. realtabcontent is the container that each tab's fragment
        // is placed into.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // Each fragment is created from its class with a null argument bundle. The tags "tab1" and
        // "tab2" identify the tabs, and the indicator text is the label the user sees.
        mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator("WEEKLY"), WeeklyFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator("MONTHLY"), MonthlyFragment.class, null);
        
        for(int i=0;i<mTabHost.getTabWidget().getChildCount();i++) 
        {
        	  // Unselected style: dark background and grey title.
        	  mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#201e1e"));
        	  TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //Unselected Tabs
        	  tv.setTextColor(Color.parseColor("#6b6d6d"));
        	  tv.setTypeface(tabFont);
        }

        // Right after the tabs are added the current tab is index 0, so WEEKLY starts in the
        // selected style.
        mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#01ccb7")); // 1st Tab Selected
        TextView tv1 = (TextView) mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).findViewById(android.R.id.title); //for Selected Tab
        tv1.setTextColor(Color.parseColor("#ffffff"));
        tv1.setTypeface(tabFont);
         
        // By the time onTabChanged runs, getCurrentTab already returns the new tab, so resetting
        // all tabs and then highlighting it moves the highlight.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            for(int i=0;i<mTabHost.getTabWidget().getChildCount();i++) 
            {
              mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#201e1e")); // unselected
              TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //Unselected Tabs
              tv.setTextColor(Color.parseColor("#6b6d6d"));
              tv.setTypeface(tabFont);
            }
             
            mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#01ccb7")); // selected
            TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).findViewById(android.R.id.title); //for Selected Tab
            tv.setTextColor(Color.parseColor("#ffffff"));
            tv.setTypeface(tabFont);
            }
        });
         
        
        for(int i=0;i<mTabHost.getTabWidget().getChildCount();i++) 
        {
            TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //for Tab Title
            // Converts 40 dp to pixels. At density 2.0 the height is 80 px, and at 1.33 it is
            // 53.2, which the cast truncates to 53.
            mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = (int) (40 * getResources().getDisplayMetrics().density);
            // When a tab view has no title child, only its height is changed.
            if (tv != null)
            {
                  tv.setTextSize(15);
                  tv.setGravity(Gravity.CENTER);
                  tv.setSingleLine(true);
                  tv.setLeft(0);
                  // The title fills the tab's height and wraps its text horizontally, and with
                  // CENTER gravity this centres the label vertically.
                  tv.getLayoutParams().height = LayoutParams.MATCH_PARENT;
                  tv.getLayoutParams().width   = LayoutParams.WRAP_CONTENT;
                  tv.setTypeface(tabFont);
            }
        }
        
       
    }
    
    @Override
   	public boolean onOptionsItemSelected(MenuItem item) {
   		switch (item.getItemId()) {
   		// The Up arrow enabled in onCreate arrives as android.R.id.home and closes the screen.
   		case android.R.id.home:
   			finish();
   			return true;
   		}
   		return super.onOptionsItemSelected(item);
   	}
}
