/*
 * Decides at each intercept check whether a touch lands inside one of the registered views. If it
 * does, the scroll view declines to intercept and the view gets the gesture; otherwise normal
 * ScrollView handling runs.
 */
package com.solbevex.events;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * ScrollView that leaves touches inside registered child views (a map, a scrolling text) to those
 * views instead of scrolling itself.
 */
public class CustomScrollView extends ScrollView {

	/**
	 * Views added with addInterceptScrollView stay registered for the scroll view's lifetime.
	 */
	private final ArrayList<View> interceptScrollViews = new ArrayList<View>();

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addInterceptScrollView(View view) {
		interceptScrollViews.add(view);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Raw coordinates are screen-relative, matching getLocationOnScreen below.
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		int[] location = new int[2];
		for (View view : interceptScrollViews) {
			view.getLocationOnScreen(location);
			Rect bounds = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
			if (bounds.contains(x, y)) {
				// For a view at (0, 400) sized 1080 by 600, a touch at raw y 700 lies inside, so
				// the scroll view lets it through.
				return false;
			}
		}
		return super.onInterceptTouchEvent(event);
	}
}
