/*
 * Checks OnSwipeTouchListener on a bare View that also has a click listener: a tap must still
 * reach onClick, and a horizontal drag must reach onSwipeLeft or onSwipeRight without firing a
 * click. The counters are fields of the test instance, so each test starts from zero.
 */
package com.solbevex.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;

/** The charts take swipes to change week or year, and taps to show a bar's figures. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnSwipeTouchListenerTest {

	private View chart;
	private int clicks, left, right;

	@Before
	public void setUp() {
		// A plain activity hosts the view, so it is attached and laid out for touch dispatch.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		chart = new View(activity);
		activity.setContentView(chart);
		chart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicks++;
			}
		});
		// The anonymous subclass counts each direction separately.
		chart.setOnTouchListener(new OnSwipeTouchListener(activity) {
			@Override
			public void onSwipeLeft() {
				left++;
			}

			@Override
			public void onSwipeRight() {
				right++;
			}
		});
	}

	/**
	 * DOWN, an optional MOVE at the midpoint, and UP 40 ms later, all at y 100.
	 */
	private void touch(float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		if (fromX != toX) {
			chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		}
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
		// A click is posted to the main looper after UP, so idling is needed before reading the
		// counter.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tapReachesTheClickListener() {
		// Same start and end, with no MOVE between them.
		touch(100, 100);
		assertEquals(1, clicks);
		assertEquals(0, left + right);
	}

	@Test
	public void swipeTurnsThePageWithoutAClick() {
		// 400 to 50 moves left, 50 to 400 moves right: one of each.
		touch(400, 50);
		touch(50, 400);
		assertEquals(1, left);
		assertEquals(1, right);
		assertEquals(0, clicks);
	}
}
