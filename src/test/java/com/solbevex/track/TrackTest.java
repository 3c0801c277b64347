/*
 * Robolectric tests drive the food, water, weight and activity track screens, the planned-activity
 * checklist and the track history the way a user would. They then read the outcome from toasts,
 * alert dialogs, started activities and today's rows in the local track_history table. Before
 * every test, signIn signs in through Backend and empties that table, because the BLEDBHelper
 * singleton keeps its data from one test to the next. Fields are filled with setText and buttons
 * clicked directly; pickFood, select and pickHour then drain the main looper so queued listeners
 * have run before anything is asserted. Where a server answer must arrive first, Host.until is
 * asserted true, and tests that swap the default Locale restore it in a finally block.
 */
package com.solbevex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.solbevex.Backend;
import com.solbevex.device.BLEDBHelper;
import com.solbevex.device.FetchedActivities;
import com.solbevex.harness.Host;
import com.solbevex.ui.MainActivity;
import com.torbenix.numafitversiontwo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Track hub, food per meal, water, weight, an activity, the planned-activity checklist and the history. */
@RunWith(RobolectricTestRunner.class)
public class TrackTest {

	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Formatted with the default locale when the test instance is built, before any test swaps the
	 * locale; it is the date key for getHistoryFood, getHistoryWater and row().
	 */
	final String today = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());

	@Before
	public void signIn() throws Exception {
		Backend.signIn(app);
		// the database helper outlives a test: start each from an empty track history
		BLEDBHelper.init(app);
		BLEDBHelper.getInstance().deleteTrackHistoryTable();
	}

	@Test
	public void hubTilesOpenTheirScreensAndTheHistoryItemOpensTheHistory() {
		MainActivity main = (MainActivity) Host.launch(MainActivity.class);
		// Position 2 is the third drawer item, the Track hub; idling lets the fragment transaction
		// commit before findFragmentById looks in content_frame.
		MainActivity.mDrawerList.performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		ActTrackFragment hub = (ActTrackFragment) main.getFragmentManager().findFragmentById(R.id.content_frame);
		int[] tiles = { R.id.foodlayout, R.id.waterlayout, R.id.activitylayout, R.id.weightlayout };
		Class<?>[] screens = { FoodTrackFragmentActivity.class, ActWaterTrackFragment.class, ActActivityTrackFragment.class,
				ActWeightTrackFragment.class };
		// tiles and screens are paired by index; getNextStartedActivity removes the intent it
		// returns, so each pass checks only the start caused by its own click.
		for (int i = 0; i < tiles.length; i++) {
			hub.getView().findViewById(tiles[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
		shadowOf(main).clickMenuItem(R.id.action_history);
		assertTrue(Host.follow() instanceof TrackHistoryTabAct);
	}

	@Test
	public void breakfastSearchUnitQuantityCaloriesAndSave() throws Exception {
		FoodTrackFragmentActivity screen = (FoodTrackFragmentActivity) Host.launch(FoodTrackFragmentActivity.class);
		FragmentBreakFast tab = (FragmentBreakFast) screen.getSupportFragmentManager().findFragmentByTag("tab1");
		assertEquals("BREAKFAST TRACK", screen.getActionBar().getTitle().toString());
		// After the pick, the quantity defaults to 1 and calories to that unit's value, 95.
		pickFood(tab.foodName, "Apple", "Apple, raw");
		// one "medium" apple is 95 calories; two are 190
		assertEquals("1", tab.quantity.getText().toString());
		assertEquals("95.0", tab.calories.getText().toString());
		// The calories field is rewritten as soon as the quantity text changes, with no looper
		// idle needed: 2 × 95 = 190.
		tab.quantity.setText("2");
		assertEquals("190.0", tab.calories.getText().toString());
		// the second unit is grams: 182 g hold 95 calories, so 91 g hold 47.5
		select(tab.spunits, 1);
		// Choosing the gram unit replaces the quantity with the grams of the previous unit, 182.
		assertEquals("182", tab.quantity.getText().toString());
		tab.quantity.setText("91");
		assertEquals("47.5", tab.calories.getText().toString());
		// a character other than a digit or '.' is refused and dropped
		tab.quantity.setText("91a");
		AlertDialog invalid = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("SPECIAL CHARACTER FOUND", shadowOf(invalid).getMessage().toString());
		// Confirming the alert and idling runs its handler, which leaves the digits before the bad
		// character.
		invalid.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("91", tab.quantity.getText().toString());

		tab.save.performClick();
		assertSuccess();
		assertTrue(Backend.logged("POST https://www.foodlog.example/api/track/create"));
		// Today's entry is read at index 1 of the food history list; its unit is "gms" because the
		// gram unit was chosen, and its calories are the 47.5 shown last.
		Food saved = (Food) BLEDBHelper.getInstance().getHistoryFood(today).get(1);
		assertEquals("Apple, raw", saved.getName());
		assertEquals("BreakFast", saved.getFoodType());
		assertEquals(47.5f, saved.getCalories(), 0f);
		assertEquals("gms", saved.getUnit());
	}

	@Test
	public void lunchTabTellsEmptyFieldsThenSavesALunchEntry() {
		FoodTrackFragmentActivity screen = (FoodTrackFragmentActivity) Host.launch(FoodTrackFragmentActivity.class);
		((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		FragmentLunch tab = (FragmentLunch) screen.getSupportFragmentManager().findFragmentByTag("tab2");
		assertEquals("LUNCH TRACK", screen.getActionBar().getTitle().toString());
		// The checks run in order: name, then quantity, then calories. Filling each field in turn
		// moves the toast on to the next check.
		tab.save.performClick();
		assertEquals("Food Name cannot be Empty", ShadowToast.getTextOfLatestToast());
		pickFood(tab.foodName, "Banana", "Banana, raw");
		tab.quantity.setText("");
		tab.save.performClick();
		assertEquals("Quantity of Food cannot be Empty", ShadowToast.getTextOfLatestToast());
		tab.quantity.setText("2");
		tab.calories.setText("");
		tab.save.performClick();
		assertEquals("Food Calories Cannot be Empty ", ShadowToast.getTextOfLatestToast());
		// Setting the quantity refills the cleared calories: 315 / 3 gives 105 per banana unit.
		tab.quantity.setText("3");
		assertEquals("315.0", tab.calories.getText().toString());
		tab.save.performClick();
		assertSuccess();
		Food saved = (Food) BLEDBHelper.getInstance().getHistoryFood(today).get(1);
		assertEquals("Lunch", saved.getFoodType());
		// The quantity is stored as text, exactly as typed.
		assertEquals("3", saved.getQuantity());
	}

	/**
	 * Each meal tab, in a language that writes a decimal comma: the food picked from the filtered dropdown,
	 * a lone dot as quantity or calories, and a new search after the pick.
	 */
	@Test
	public void mealTabsTakeThePickedNameReadOddNumbersAndDropThePickWhenANewSearchReplacesTheList() {
		FoodTrackFragmentActivity screen = (FoodTrackFragmentActivity) Host.launch(FoodTrackFragmentActivity.class);
		Locale locale = Locale.getDefault();
		// The screen is built before the switch, so only parsing and formatting done after this
		// line run under the German decimal comma.
		Locale.setDefault(Locale.GERMANY);
		try {
			// The four meal tabs are tagged tab1 to tab4 by position and share the same view ids,
			// so one body checks them all.
			for (int i = 0; i < 4; i++) {
				((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTab(i);
				shadowOf(Looper.getMainLooper()).idle();
				View tab = screen.getSupportFragmentManager().findFragmentByTag("tab" + (i + 1)).getView();
				AutoCompleteTextView name = tab.findViewById(R.id.foodname);
				EditText quantity = tab.findViewById(R.id.quantity), calories = tab.findViewById(R.id.calories);
				// a search that finds nothing stops its progress bar
				name.setText("Zzz");
				assertTrue(Host.until(() -> tab.findViewById(R.id.progressBarBreakFastView).getVisibility() != View.VISIBLE));
				// "ro" finds brown rice, then roasted chicken; typed, it leaves only the chicken in the dropdown
				name.setText("ro");
				assertTrue(Host.until(() -> name.getAdapter() != null && name.getAdapter().getCount() == 2));
				((ArrayAdapter<?>) name.getAdapter()).getFilter().filter("ro");
				assertTrue(Host.until(() -> name.getAdapter().getCount() == 1));
				// Setting the text and calling the listener with position 0 stands in for a tap on
				// the single remaining dropdown row.
				name.setText("Chicken breast, roasted");
				name.getOnItemClickListener().onItemClick(null, null, 0, 0);
				shadowOf(Looper.getMainLooper()).idle();
				// The chicken's first unit gives 231; 1.5 × 231 = 346.5, so the dot is read as a
				// decimal point even under the German locale.
				assertEquals("231.0", calories.getText().toString());
				quantity.setText("1.5");
				assertEquals("346.5", calories.getText().toString());
				quantity.setText(".");
				// A lone dot as quantity yields 0.0 calories instead of an error.
				assertEquals("0.0", calories.getText().toString());
				calories.setText(".");
				// A lone dot as calories fails at save time with an alert titled EXCEPTION, and no
				// CustomDialog may be left showing behind it.
				tab.findViewById(R.id.saveBreakFastButton).performClick();
				AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
				assertTrue(told.isShowing());
				assertEquals("EXCEPTION", shadowOf(told).getTitle().toString());
				assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CustomDialog && d.isShowing()));
				told.dismiss();
				// a new search replaces the list: the chicken and its unit are gone until a food is picked again
				ListAdapter chicken = name.getAdapter();
				name.setText("Bana");
				assertTrue(Host.until(() -> name.getAdapter() != chicken));
				// Calories are filled so that the missing unit is the check that fails; resetting
				// the toasts stops an earlier pass's toast from satisfying the assertion.
				calories.setText("100");
				ShadowToast.reset();
				tab.findViewById(R.id.saveBreakFastButton).performClick();
				assertEquals("Food Unit Cannot be Empty", ShadowToast.getTextOfLatestToast());
			}
		} finally {
			Locale.setDefault(locale);
		}
		// None of the four tabs saved anything for today.
		assertTrue(BLEDBHelper.getInstance().getHistoryFood(today).isEmpty());
	}

	@Test
	public void waterNeedsDigitsAUnitAndAnHourThenIsSaved() {
		ActWaterTrackFragment screen = (ActWaterTrackFragment) Host.launch(ActWaterTrackFragment.class);
		// A decimal is refused for water: the quantity must be digits.
		screen.quantityEditText.setText("1.5");
		screen.saveWaterButton.performClick();
		assertEquals("Please Enter Valid Water Quanity", ShadowToast.getTextOfLatestToast());
		screen.quantityEditText.setText("250");
		screen.saveWaterButton.performClick();
		assertEquals("Please Select Water Quanity Unit", ShadowToast.getTextOfLatestToast());
		// Index 1 of the unit spinner is the "ml" seen in the saved row.
		select(screen.spQuanity, 1);
		screen.saveWaterButton.performClick();
		assertEquals("Time Hours For Water Cannot Be Empty", ShadowToast.getTextOfLatestToast());
		// Hour 14 is split into "2" and "PM" across two text views.
		pickHour(screen.timeTextView, 14);
		assertEquals("2", screen.timeTextView.getText().toString());
		assertEquals("PM", screen.timeDetailTextView.getText().toString());
		screen.saveWaterButton.performClick();
		assertSuccess();
		TrackWater saved = BLEDBHelper.getInstance().getHistoryWater(today).get(0);
		assertEquals("250 ml 2 PM", saved.getWaterQuantity() + " " + saved.getUnit() + " " + saved.getTime());
	}

	@Test
	public void waterHourIsReadInEnglishWhateverTheLanguage() {
		Locale locale = Locale.getDefault();
		// Even with Spanish as the default, the period text must stay "PM".
		Locale.setDefault(new Locale("es"));
		try {
			ActWaterTrackFragment screen = (ActWaterTrackFragment) Host.launch(ActWaterTrackFragment.class);
			pickHour(screen.timeTextView, 14);
			assertEquals("2 PM", screen.timeTextView.getText() + " " + screen.timeDetailTextView.getText());
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void weightNeedsAUnitThenIsSaved() {
		ActWeightTrackFragment screen = (ActWeightTrackFragment) Host.launch(ActWeightTrackFragment.class);
		screen.weightSaveButton.performClick();
		assertEquals("Weight cannot be Empty", ShadowToast.getTextOfLatestToast());
		screen.weightEditText.setText("70");
		screen.weightSaveButton.performClick();
		assertEquals("Please Select Weight Unit", ShadowToast.getTextOfLatestToast());
		// Index 4 of the weight spinner is "kgs", as the saved row shows.
		select(screen.spWeight, 4);
		pickHour(screen.timeTextView, 9);
		screen.weightSaveButton.performClick();
		assertSuccess();
		// row() concatenates columns in SQL with ||, so one string checks quantity, unit and start
		// time together.
		assertEquals("70 kgs 9 AM", row("weight", "quantity || ' ' || unit || ' ' || starttime"));
	}

	@Test
	public void activityTypesComeFromTheServerAndALetterOnlyNameIsSaved() {
		ActActivityTrackFragment screen = (ActActivityTrackFragment) Host.launch(ActActivityTrackFragment.class);
		// The name field is enabled and filled from the server's activity types; the first type is
		// the one saved.
		assertTrue(Host.until(() -> screen.nameEditText.isEnabled() && screen.nameEditText.getAdapter().getCount() > 0));
		String type = screen.nameEditText.getAdapter().getItem(0).toString();
		// A name that is not a server type is refused before any other field is checked.
		screen.nameEditText.setText("Power walk");
		screen.saveActivityButton.performClick();
		assertEquals("Please Enter Valid Name Of the Activity", ShadowToast.getTextOfLatestToast());
		screen.nameEditText.setText(type);
		// Hour indices 7 and 8 give 07 and 08, and index 1 of each am/pm spinner gives AM, per the
		// saved start and end times.
		select(screen.spstarthrs, 7);
		select(screen.spstartmins, 1);
		select(screen.spstartampm, 1);
		select(screen.spendhrs, 8);
		select(screen.spendmins, 1);
		select(screen.spendampm, 1);
		// Letter O in place of zeros is refused as calories.
		screen.caloriesEditText.setText("2OO");
		screen.saveActivityButton.performClick();
		assertEquals("Please Enter Valied Calories", ShadowToast.getTextOfLatestToast());
		screen.caloriesEditText.setText("200");
		screen.saveActivityButton.performClick();
		assertSuccess();
		assertEquals(type + " 200 07 AM 08 AM", row("activity", "quantity || ' ' || unit || ' ' || starttime || ' ' || endtime"));
	}

	@Test
	public void plannedActivityChecklistMarksTheTickedActivityDone() throws Exception {
		TrackActivityList screen = (TrackActivityList) Host.launch(TrackActivityList.class);
		ListView list = screen.listActivity;
		assertTrue(Host.until(() -> list.getAdapter().getCount() > 0));
		// The count and first activity are recorded before ticking, so the shrink and the missing
		// id can be checked afterwards.
		int planned = list.getAdapter().getCount();
		ActivityList first = screen.activityLists.get(0);
		((ViewActivityList) list.getAdapter().getView(0, null, list)).activitySelected.setChecked(true);
		screen.addDietdone.performClick();
		// This screen titles its alert "Success" in mixed case, so assertSuccess, which matches
		// "SUCCESS", cannot be used here.
		assertTrue(Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Success".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Backend.logged("POST https://tracker-two.example/api/track/create"));
		// The list loses exactly one entry, and the loop below shows that entry is the ticked
		// activity.
		assertTrue(Host.until(() -> list.getAdapter().getCount() == planned - 1));
		for (ActivityList left : screen.activityLists)
			assertFalse(left.getActivityId().equals(first.getActivityId()));
	}

	@Test
	public void plannedActivitiesStillLoadingWhenTheScreenStopsLoadWhenItComesBack() {
		// setup() runs create, start and resume; the dialog captured here is the one shown while
		// the planned list loads.
		ActivityController<TrackActivityList> controller = Robolectric.buildActivity(TrackActivityList.class).setup();
		TrackActivityList screen = controller.get();
		CustomDialog loading = screen.progressDialog;
		// Stopping and restarting before the load returns must still fill the list and close that
		// first dialog.
		controller.pause().stop();
		controller.restart().resume();
		assertTrue(Host.until(() -> screen.listActivity.getAdapter().getCount() > 0));
		assertFalse(loading.isShowing());
	}

	@Test
	public void historyShowsFoodAndWaterByDayIncludingCaloriesDownloadedFromTheServer() {
		BLEDBHelper.getInstance().saveTrackFood(new Food("Apple, raw", 95f, "1", "medium", today, "BreakFast", "1", "2024"));
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		ArrayList<FetchedActivities> download = new ArrayList<FetchedActivities>();
		// Calendar.MONTH is zero-based, hence the + 1; the 640 is the value that later appears as
		// that day's calories.
		download.add(new FetchedActivities("" + yesterday.get(Calendar.DATE), "" + (yesterday.get(Calendar.MONTH) + 1),
				"" + yesterday.get(Calendar.YEAR), "0", "640", "0", "0", 0,
				new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(yesterday.getTime())));
		BLEDBHelper.getInstance().insertCaloriesConsumedFromServerIntoTrackHistory(download);

		TrackHistoryTabAct screen = (TrackHistoryTabAct) Host.launch(TrackHistoryTabAct.class);
		ListView days = (ListView) screen.findViewById(R.id.trackhistorylistview);
		// Two days have data: today's apple and yesterday's download.
		assertEquals(2, days.getAdapter().getCount());
		// The left arrow steps back to the nearest earlier day.
		screen.findViewById(R.id.arrow_Left).performClick();
		assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(yesterday.getTime()),
				((TextView) screen.findViewById(R.id.trackhistorydayValue)).getText().toString());
		// Row 1 of the day list is the downloaded day.
		View downloaded = days.getAdapter().getView(1, null, days);
		assertEquals("640.0", ((TextView) downloaded.findViewById(R.id.textcaloriesvalue)).getText().toString());
		// From yesterday, no earlier day has food yet, so the press gives a toast.
		screen.findViewById(R.id.arrow_Left).performClick();
		assertEquals("NO DATA", ShadowToast.getTextOfLatestToast());
		// food three days ago and none two days ago: the next press goes past the day without food
		Calendar older = Calendar.getInstance();
		older.add(Calendar.DATE, -3);
		String threeDaysAgo = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(older.getTime());
		BLEDBHelper.getInstance().saveTrackFood(new Food("Apple, raw", 95f, "1", "medium", threeDaysAgo, "BreakFast", "1", "2024"));
		screen.findViewById(R.id.arrow_Left).performClick();
		assertEquals(threeDaysAgo, ((TextView) screen.findViewById(R.id.trackhistorydayValue)).getText().toString());

		((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		// The water tab shows this hint when the day has no water.
		assertEquals("Tap on the + icon to Add Water", ((TextView) screen.findViewById(R.id.textInfo)).getText().toString());
		// water two days ago and none yesterday: the arrow's second press goes past yesterday
		yesterday.add(Calendar.DATE, -1);
		String before = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(yesterday.getTime());
		BLEDBHelper.getInstance().saveTrackWater(new TrackWater("250", "ml", "8 AM", before));
		screen.findViewById(R.id.arrow_Left).performClick();
		screen.findViewById(R.id.arrow_Left).performClick();
		assertEquals(before, ((TextView) screen.findViewById(R.id.trackhistorydayValue)).getText().toString());
		// From the history screen, the add item opens the water screen.
		shadowOf(screen).clickMenuItem(R.id.action_add);
		assertTrue(Host.follow() instanceof ActWaterTrackFragment);
	}

	/** Types the start of a name, waits for the server's suggestions and picks the first as the user would. */
	private static void pickFood(AutoCompleteTextView field, String typed, String picked) {
		field.setText(typed);
		// Waits until the server's suggestions fill the dropdown; the test fails if they never
		// arrive.
		assertTrue(Host.until(() -> field.getAdapter() != null && field.getAdapter().getCount() > 0));
		field.setText(picked);
		// Picks row 0 with the full name already in the field, then idles so work the listener
		// queued has run.
		field.getOnItemClickListener().onItemClick(null, null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void select(Spinner spinner, int position) {
		// false skips the animation; idling runs the selection callback queued on the main looper
		// before the caller asserts.
		spinner.setSelection(position, false);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pickHour(TextView hour, int hourOfDay) {
		hour.performClick();
		// The hour field's click opens a TimePickerDialog, taken as the latest dialog.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Minutes are set to 0; pressing OK then runs the time-set listener. For example, 14 ends
		// up as "2" and "PM".
		picker.updateTime(hourOfDay, 0);
		picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertSuccess() {
		// Fails if no alert titled exactly "SUCCESS" ever appears.
		assertTrue(Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "SUCCESS".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString())));
	}

	private String row(String type, String columns) {
		// Selects today's rows of one track type with bound parameters, asserts that one exists,
		// returns the first column of the first row and closes the cursor.
		Cursor c = BLEDBHelper.getInstance().getReadableDatabase().rawQuery(
				"select " + columns + " from track_history where tracktype=? and trackdate=?", new String[] { type, today });
		assertTrue(c.moveToFirst());
		String value = c.getString(0);
		c.close();
		return value;
	}
}
