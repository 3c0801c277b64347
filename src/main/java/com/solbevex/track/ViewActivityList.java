/*
 * Builds one list row for a planned activity: the constructor inflates the row layout into this
 * vertical LinearLayout, finds its name, time and calorie text views and check box, and sets the
 * asset font on the three text views. The caller then fills the row with setActivity, passing the
 * item and a background colour. setActivity writes only the text and the colour, so the check box
 * is left for the caller to set.
 */
package com.solbevex.track;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbenix.numafitversiontwo.R;

/**
 * Checklist row for one planned activity: name, start and end time, calories, and the check box
 * the adapter binds to the item's selection.
 */
public class ViewActivityList extends LinearLayout {
	Context context;
	View view;
	TextView activityName, activityTime, activityCalories;
	CheckBox activitySelected;

	public ViewActivityList(Context context) {
		super(context);
		this.context = context;
		HookUP();
	}

	/**
	 * Sets AbsListView layout params on the row itself because the layout is inflated with a null
	 * root, which drops the root's XML layout params; the row then spans the list's width and
	 * wraps its height. The font is read from assets each time a row is built.
	 */
	public void HookUP() {
		Typeface myFont = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Regular.ttf");
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		setOrientation(LinearLayout.VERTICAL);
		view = LayoutInflater.from(context).inflate(R.layout.view_activity_list, null);
		addView(view);
		activityName = (TextView) view.findViewById(R.id.txtActivityName);
		activityTime = (TextView) view.findViewById(R.id.txtActivityTime);
		activityCalories = (TextView) view.findViewById(R.id.txtActivityCalories);
		activitySelected = (CheckBox) view.findViewById(R.id.chkActivitySelected);
		activityName.setTypeface(myFont);
		activityTime.setTypeface(myFont);
		activityCalories.setTypeface(myFont);
	}

	/**
	 * The colour goes on the inflated child, not on this layout. The time reads start value and
	 * unit, then end value and unit, so start 7 "AM" and end 8 "AM" show as "7 AM - 8 AM", and 250
	 * calories shows as "250 Cal".
	 */
	public void setActivity(ActivityList activity, int color) {
		view.setBackgroundColor(color);
		activityName.setText(activity.getActivityName());
		activityTime.setText(activity.getStartTime() + " " + activity.getStartTimeUnit() + " - "
				+ activity.getEndTime() + " " + activity.getEndTimeUnit());
		activityCalories.setText(activity.getCaloriesBurned() + " Cal");
	}
}
