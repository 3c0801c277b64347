/*
 * Robolectric tests of MainActivity's navigation drawer and back key. The first test taps each of
 * the first eight drawer items, checks each row's label against the string array, and checks that
 * the tap opens the matching fragment in content_frame or starts the matching activity. It then
 * taps LOGOUT and waits for its "Please Wait" dialog to close. The second test shows that the
 * first back press opens the drawer and the second finishes the screen.
 */
package com.solbevex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.widget.ListView;
import android.widget.TextView;

import com.solbevex.Backend;
import com.solbevex.activities.ActivitiesTabAct;
import com.solbevex.circles.FragmentCircle;
import com.solbevex.events.EventFragment;
import com.solbevex.friends.FragmentFriends;
import com.solbevex.goals.ViewGoalFragment;
import com.solbevex.harness.Host;
import com.solbevex.profile.ActProfileFragment;
import com.solbevex.track.ActTrackFragment;
import com.solbevex.track.CustomDialog;
import com.torbenix.numafitversiontwo.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's drawer of nine items and its back behaviour. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void eachDrawerItemOpensItsScreen() throws Exception {
		Backend.signIn(app);
		Activity main = Host.launch(MainActivity.class);
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// The screens follow the drawer's order; the ninth item, at index 8, is LOGOUT and is
		// handled after the loop.
		Class<?>[] screens = { ActTodayFragment.class, ActivitiesTabAct.class, ActTrackFragment.class,
				ActProfileFragment.class, ViewGoalFragment.class, FragmentFriends.class, FragmentCircle.class,
				EventFragment.class };
		String[] titles = app.getResources().getStringArray(R.array.navigation_drawer_items_array);
		CharSequence title = main.getActionBar().getTitle(); // TODAY opens first
		assertEquals(titles[0], title.toString());
		// The TODAY title is a Spanned carrying a TypefaceSpan, not plain text.
		assertTrue(((Spanned) title).getSpans(0, title.length(), TypefaceSpan.class).length > 0);
		for (int i = 0; i < screens.length; i++) {
			TextView row = (TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.textViewName);
			assertEquals(titles[i], row.getText().toString());
			tap(drawer, i);
			// Items that start an activity are followed and finished so that the next tap starts
			// from MainActivity again; the others replace the fragment in content_frame.
			if (Activity.class.isAssignableFrom(screens[i])) {
				Activity opened = Host.follow();
				assertEquals(screens[i], opened.getClass());
				opened.finish();
			} else {
				assertEquals(screens[i], main.getFragmentManager().findFragmentById(R.id.content_frame).getClass());
			}
		}
		drawer.performItemClick(drawer.getChildAt(8), 8, 8); // LOGOUT asks the server, behind a "Please Wait"
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof CustomDialog && wait.isShowing());
		assertTrue(Host.until(() -> !wait.isShowing()));
	}

	@Test
	public void backOpensTheDrawerThenLeaves() {
		Activity main = Host.launch(MainActivity.class);
		DrawerLayout layout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);

		main.onBackPressed();
		// Without drawing frames, the drawer's slide does not reach its end and isDrawerOpen stays
		// false.
		settle(main);

		assertTrue(layout.isDrawerOpen(drawer));
		assertFalse(main.isFinishing());

		// With the drawer open, back finishes the activity instead of closing the drawer.
		main.onBackPressed();

		assertTrue(main.isFinishing());
	}

	/** Lets the drawer's slide run to its end, frame by frame, as the screen would draw it. */
	private static void settle(Activity main) {
		// 20 frames, each after 50 ms of looper time, let the slide run for one second.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			main.getWindow().getDecorView().draw(canvas);
		}
	}

	private static void tap(ListView drawer, int position) {
		drawer.performItemClick(drawer.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // as long as a user looks
	}
}
