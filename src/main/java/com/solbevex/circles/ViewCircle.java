/*
 * A list row for one circle that shows its name and friend count on a coloured background.
 * setCircle fills the row and stores the Circle, and getCirlce hands it back so that the list's
 * click listener can open that circle.
 */
package com.solbevex.circles;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbenix.numafitversiontwo.R;
import com.solbevex.events.Event;

public class ViewCircle extends LinearLayout 
{
	View view;
	Context context;
	Typeface Font;
	TextView circleName,friendCount;
	RelativeLayout layout;
	Event e;
	Animation animation=null;
	Circle c;
	
	public ViewCircle(Context context) 
	{
		super(context);
		this.context = context;
		Font  = Typeface.createFromAsset(context.getAssets(),"fonts/Oswald-Regular.ttf");
		HookUP();
	}
	
	public void HookUP()
	{
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOrientation(LinearLayout.VERTICAL);
		view = LayoutInflater.from(context).inflate(R.layout.view_circle, null);
		addView(view);
	    circleName = (TextView) view.findViewById(R.id.circleTitle);
	    layout = (RelativeLayout) view.findViewById(R.id.viewlayout);
	    friendCount = (TextView) view.findViewById(R.id.friendsCount);
		circleName.setTypeface(Font);
		friendCount.setTypeface(Font);
	}
	
	/**
	 * Returns the Circle from the last setCircle call, or null if setCircle has not been called
	 * yet.
	 */
	public Circle getCirlce()
	{
		return c;
	}
	
	/**
	 * colorCode is a packed colour int, as made by Color.parseColor, and is applied as the row's
	 * background fill.
	 */
	public void setCircle(Circle c, int colorCode)
	{
		this.c = c;
		circleName.setText(c.getTitle());
		// The background of viewlayout must be a GradientDrawable, or this cast throws
		// ClassCastException. mutate() gives this row its own copy, so its colour does not
		// change the rows that share the drawable's state.
		GradientDrawable sd1 = (GradientDrawable) layout.getBackground().mutate();
		sd1.setColor(colorCode);
		// The text is the size of the friend list; for example, a circle with three friends shows
		// 3 Friends.
		friendCount.setText(c.getFriendList().size()+" Friends");
	}	
}
