/*
 * Robolectric tests for the GOALS screen, each starting from a signed-in account, goals seeded in
 * SessionManager, distance unit Km, and MainActivity opened on drawer entry 4. Assertions read
 * TextViews from the activity's content frame. They check the stored goals view, the values
 * ChangeGoal derives, its input-validation dialogs, and a fetch of the server's goals. The main
 * looper is idled after each UI step so posted work and fragment transactions run before the next
 * assertion.
 */
package com.solbevex.goals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.solbevex.Backend;
import com.solbevex.account.SessionManager;
import com.solbevex.harness.Host;
import com.solbevex.ui.MainActivity;
import com.torbenix.numafitversiontwo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** GOALS (drawer position 4) shows the stored goals; its menu item opens ChangeGoal, which derives and saves them. */
@RunWith(RobolectricTestRunner.class)
public class GoalsTest {

	SessionManager session;
	MainActivity main;

	@Before
	public void openGoals() throws Exception {
		Backend.signIn(RuntimeEnvironment.getApplication());
		session = new SessionManager(RuntimeEnvironment.getApplication());
		// The view test reads these back as 10000 steps, 3000 shown as "3.0 Km", 5 % and 2 LITRE,
		// so these positions feed those fields.
		session.setDailyGoalUpdate("10000", "3000", "500", "01/01/2020", "5", "2", "2200");
		session.setDistanceUnit("Km");
		main = (MainActivity) Host.launch(MainActivity.class);
		// The list is reached through MainActivity's static field, so the activity must already be
		// launched.
		MainActivity.mDrawerList.performItemClick(null, 4, 4);
		// Idling lets the drawer's fragment transaction commit before the tests look up
		// content_frame.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void viewGoalsShowsTheStoredGoalsAndTheMenuOpensChangeGoal() {
		assertTrue(main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof ViewGoalFragment);
		assertEquals("10000", text(R.id.textstepsValue));
		// 3000 in the Km unit gives 3000 / 1000 = "3.0 Km".
		assertEquals("3.0 Km", text(R.id.textdistanceValue));
		assertEquals("5 %", text(R.id.textdailypercentValue));
		assertEquals("2 LITRE", text(R.id.textdailywaterconsumptionValue));
		shadowOf(main).clickMenuItem(R.id.action_add);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof ChangeGoal);
	}

	@Test
	public void changeGoalDerivesStepsDistancePerUnitAndWeightThenSaves() throws Exception {
		// ChangeGoal starts from 500 calories, which produces the step, distance and weight values
		// asserted next.
		main.findViewById(R.id.btnChangeGoal).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ChangeGoal change = (ChangeGoal) main.getFragmentManager().findFragmentById(R.id.content_frame);
		// 500 calories: 24 steps and 18 m each
		assertEquals("12000", text(R.id.editstepGoals));
		assertEquals("9.0Km", text(R.id.editdistanceGoals));
		assertEquals("0.06", text(R.id.editweightvalue));
		// the weight unit recomputes the weight, and the distance stays in the user's unit
		session.setDistanceUnit("m");
		// Passing false skips the animation; the listener runs when the looper is idled.
		change.weightType.setSelection(1, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0.14", text(R.id.editweightvalue));
		assertEquals("9000m", text(R.id.editdistanceGoals));
		session.setDistanceUnit("mi");
		change.weightType.setSelection(0, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0.06", text(R.id.editweightvalue));
		// 9000 m / 1609.344 m per mile = 5.592, shown to two decimals as "5.59mi".
		assertEquals("5.59mi", text(R.id.editdistanceGoals));

		// Typing a non-digit raises the alert at once from the text watcher; pressing OK strips
		// the field back to "50".
		change.edCaloriesValue.setText("50a");
		AlertDialog invalid = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("SPECIAL CHARACTER FOUND", shadowOf(invalid).getMessage().toString());
		invalid.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("50", text(R.id.editcaloriesValue));
		change.edCaloriesValue.setText("");
		change.Save.performClick();
		assertEquals("GOAL CANNOT BE EMPTY", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		change.edCaloriesValue.setText("0");
		change.Save.performClick();
		assertEquals("GOAL CANNOT BE SET TO ZERO", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		change.edCaloriesValue.setText("600");
		// An eleven-digit percentage gets its own message instead of reaching the save.
		change.edDailyPercentValue.setText("99999999999");
		change.Save.performClick();
		assertEquals("DAILY PERCENT TOO LARGE", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		change.edDailyPercentValue.setText("5");
		change.Save.performClick();
		// The save finishes asynchronously, so the test polls for the success toast before reading
		// the session.
		assertTrue(Host.until(() -> "Goal Updated Successfully".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("600", session.getDailyGoal().get("dailycalorie"));
		// With the rates in the comment above, 600 calories give 600 × 18 = 10800 m and 600 × 24 =
		// 14400 steps.
		assertEquals("10800", session.getDailyGoal().get("dailydistance"));
		assertEquals("14400", session.getDailyGoal().get("dailysteps"));
	}

	@Test
	public void fetchGoalShowsTheServersGoals() {
		ViewGoalFragment view = (ViewGoalFragment) main.getFragmentManager().findFragmentById(R.id.content_frame);
		// FetchGoal is called directly, and the result is polled for because the request completes
		// off the main thread.
		view.FetchGoal();
		// a new account's goals on the server: 500 calories, 12000 steps, 9000 m
		assertTrue(Host.until(() -> "12000".equals(text(R.id.textstepsValue))));
		assertEquals("9000 m", text(R.id.textdistanceValue));
	}

	/**
	 * The id must name a TextView or subclass in the main activity's hierarchy, or the cast fails.
	 */
	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}
