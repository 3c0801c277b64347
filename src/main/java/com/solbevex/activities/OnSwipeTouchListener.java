/*
 * Feeds every touch to a GestureDetector, whose onFling decides whether the gesture was a
 * horizontal swipe. It then calls onSwipeLeft or onSwipeRight, which do nothing until a subclass
 * overrides them.
 */
package com.solbevex.activities;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports horizontal swipes. Only a detected swipe consumes the touch, so a
 * tap still reaches the view and its click listener fires.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

	/**
	 * Minimum horizontal travel in pixels.
	 */
	private static final int SWIPE_THRESHOLD = 100;
	/**
	 * Minimum horizontal fling speed in pixels per second.
	 */
	private static final int SWIPE_VELOCITY_THRESHOLD = 100;

	private final GestureDetector gestureDetector;

	public OnSwipeTouchListener(Context context) {
		gestureDetector = new GestureDetector(context, new GestureListener());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	public void onSwipeLeft() {
	}

	public void onSwipeRight() {
	}

	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Without the starting down event there is no distance to measure.
			if (e1 == null) {
				return false;
			}
			float diffX = e2.getX() - e1.getX();
			float diffY = e2.getY() - e1.getY();
			// The gesture must be mostly sideways and pass both thresholds. For example, 150 px
			// right, 40 px down at 800 px/s counts as a right swipe, while 90 px right does not.
			if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_THRESHOLD
					&& Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
				if (diffX > 0) {
					onSwipeRight();
				} else {
					onSwipeLeft();
				}
				return true;
			}
			return false;
		}
	}
}
