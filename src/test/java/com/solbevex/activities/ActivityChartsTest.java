/*
 * Seeds the band-history and food tables directly through BLEDBHelper, opens ActivitiesTabAct on
 * its WEEKLY or MONTHLY tab, and checks the chart series, the header texts and the dialogs that
 * open when a bar is tapped. Taps and swipes are built as MotionEvents sent to the chart view,
 * with tap coordinates worked out from the plot's margins and x range. After every gesture the
 * main looper runs for a second so animations and reloads finish before any assert. The tables are
 * emptied before and after each test, and every date comes from this week's Monday or from today,
 * so expected labels are formatted from the same calendars the rows were stored with.
 */
package com.solbevex.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solbevex.device.BLEDBHelper;
import com.solbevex.device.FetchedActivities;
import com.solbevex.harness.Host;
import com.solbevex.track.Food;
import com.torbenix.numafitversiontwo.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The ACTIVITY screen's weekly and monthly charts, from band and food rows in the local tables. */
@RunWith(RobolectricTestRunner.class)
public class ActivityChartsTest {

	/**
	 * Robolectric's application, used to open the database helper.
	 */
	Application app = RuntimeEnvironment.getApplication();
	/** This week's Monday, picked as the weekly chart picks it. */
	Calendar monday = Calendar.getInstance();
	/**
	 * Field initializers run before emptyTables moves the calendar to Monday, so this holds
	 * today's year; the monthly tests compare the year label with it.
	 */
	int year = monday.get(Calendar.YEAR);

	/**
	 * Runs both before and after each test, so no test sees another's rows and none are left
	 * behind; it also re-inits the helper with this test's application.
	 */
	@Before
	@After
	public void emptyTables() {
		BLEDBHelper.init(app);
		BLEDBHelper.getInstance().deleteNumaActivitiesTable();
		BLEDBHelper.getInstance().deleteTrackHistoryTable();
		// The first day of the week has to be set before the day-of-week field. Otherwise, on a
		// Sunday, the calendar would resolve to the following day instead of the Monday six days
		// earlier.
		monday.setFirstDayOfWeek(Calendar.MONDAY);
		monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
	}

	@Test
	public void weeklyChartShowsTheWeekAndATappedDaysFiguresAndFood() {
		// Wednesday is Monday plus two, so it is index 2 of the weekly series; Friday, Monday plus
		// four, carries a 570-minute night.
		Calendar wednesday = day(monday, 2);
		band(wednesday, 8400, 6100, 340, 405);
		band(day(monday, 4), 9100, 6600, 360, 570);
		// Lunch 205 plus dinner 95 give the 300 expected on Wednesday's intake bar.
		food(wednesday, "Lunch", "Rice", 205);
		food(wednesday, "Dinner", "Soup", 95);

		WeeklyFragment weekly = weekly();

		// The header runs from Monday to the Sunday six days on.
		assertEquals(format("dd-MM-yyyy", monday) + " To " + format("dd-MM-yyyy", day(monday, 6)), weekly.txtWeekValue.getText().toString());
		// The burned series holds each day's band calories at the day's index, and the calorie
		// series holds the day's food total.
		assertEquals(340, weekly.burnedSeries.getY(2), 0);
		assertEquals(300, weekly.calorieSeries.getY(2), 0);
		// Monday has no row, so its point is plotted as 0.
		assertEquals(0, weekly.burnedSeries.getY(0), 0);

		// Left margin 110, bottom 100, x from -1 to 7. If the chart were 910 wide, one unit would
		// be (910 - 110) / 8 = 100, and series 0 at point 2 would be tapped at 110 + 3 * 100 - 20
		// = 390.
		tapBar(weekly.getView().findViewById(R.id.chartlayout), 110, 100, -1, 7, 0, 2);
		Dialog day = ShadowDialog.getLatestDialog();
		assertEquals(format("EEE, dd MMM yyyy", wednesday), text(day, R.id.weekValue));
		assertEquals("8400", text(day, R.id.textStepsValue));
		assertEquals("6100.0 m", text(day, R.id.textDistanceValue));
		assertEquals("340 K", text(day, R.id.textCaloriesValue));
		// 405 minutes is 6 h 45 min, shown against the fixed 9-hour figure.
		assertEquals("6 : 45 / 9 (hrs)", text(day, R.id.textSleepValue));

		// Series 1 is the intake bar, tapped a fifth of a unit right of the point instead of left.
		tapBar(weekly.getView().findViewById(R.id.chartlayout), 110, 100, -1, 7, 1, 2);
		Dialog intake = ShadowDialog.getLatestDialog();
		// The title carries Wednesday's summed intake, 205 + 95.
		assertEquals("CALORIES INTAKE : 300", text(intake, R.id.txtcalorieConsumedTitle));
		// A header and an item for each of lunch and dinner.
		assertEquals(4, ((ListView) intake.findViewById(R.id.dialogweeklycalorielistview)).getAdapter().getCount());

		// Monday has no band row, so its sleep is reported as not calculated instead of 0 : 0.
		tapBar(weekly.getView().findViewById(R.id.chartlayout), 110, 100, -1, 7, 0, 0);
		assertEquals("NOT CALCULATED", text(ShadowDialog.getLatestDialog(), R.id.textSleepValue));
		// a night of nine hours or more is shown as recorded
		tapBar(weekly.getView().findViewById(R.id.chartlayout), 110, 100, -1, 7, 0, 4);
		// 570 minutes is 9 h 30 min.
		assertEquals("9 : 30 / 9 (hrs)", text(ShadowDialog.getLatestDialog(), R.id.textSleepValue));
	}

	@Test
	public void weeksTurnBySwipeAndArrowsOnlyToAWeekWithSteps() {
		// Rows on this Monday and on the Monday before; the week after this one stays empty.
		band(monday, 5200, 3800, 210, 450);
		Calendar before = day(monday, -7);
		band(before, 3000, 2100, 120, 480);
		WeeklyFragment weekly = weekly();
		// Gestures go to the chart view itself, the layout's first child.
		View chart = chart(weekly.getView().findViewById(R.id.chartlayout));

		// A drag from x 50 to 300 moves the finger rightwards and turns back one week, so point 0
		// then holds last Monday's 120.
		swipe(chart, 50, 300);
		assertEquals(format("dd-MM-yyyy", before) + " To " + format("dd-MM-yyyy", day(before, 6)), weekly.txtWeekValue.getText().toString());
		assertEquals(120, weekly.burnedSeries.getY(0), 0);

		// The right arrow moves forward one week, back to this week, whose Monday burned 210.
		weekly.getView().findViewById(R.id.arrowRight).performClick();
		settle();
		assertEquals(210, weekly.burnedSeries.getY(0), 0);

		// No later week has steps, so the arrow only shows the NO DATA toast and the chart keeps
		// this week's values.
		weekly.getView().findViewById(R.id.arrowRight).performClick();
		settle();
		assertEquals("NO DATA", ShadowToast.getTextOfLatestToast());
		assertEquals(210, weekly.burnedSeries.getY(0), 0);
	}

	@Test
	public void monthlyChartShowsTheYearAndATappedMonthsFiguresAndIntake() {
		// Month index from Calendar is 0-based, the same index the monthly bars use.
		Calendar day = Calendar.getInstance();
		int month = day.get(Calendar.MONTH);
		band(day, 8000, 6000, 300, 400);
		// The second row must fall in the same month: on the 1st, the previous day would be last
		// month, so it goes to the 2nd instead.
		band(day(day, day.get(Calendar.DAY_OF_MONTH) > 1 ? -1 : 1), 2000, 1500, 100, 600);
		food(day, "Lunch", "Rice", 250);

		MonthlyFragment monthly = monthly();

		// The year label shows today's year; the calorie label is the sum over that year's rows,
		// 300 + 100.
		assertEquals("" + year, ((TextView) monthly.getView().findViewById(R.id.yearValue)).getText().toString());
		assertEquals("400", ((TextView) monthly.getView().findViewById(R.id.monthCalorieValue)).getText().toString());
		assertEquals(400, monthly.burnedSeries.getY(month), 0);
		assertEquals(250, monthly.calorieSeries.getY(month), 0);

		// Left margin 120, bottom 90, x from -1 to 12, so the twelve months sit at points 0 to 11
		// and one unit is (width - 120) / 13.
		tapBar(monthly.getView().findViewById(R.id.monthlychartlayout), 120, 90, -1, 12, 0, month);
		Dialog figures = ShadowDialog.getLatestDialog();
		assertEquals(monthly.months[month] + "," + year, text(figures, R.id.weekValue));
		// Month totals add both rows: 8000 + 2000 steps, 6000 + 1500 m, 300 + 100 calories.
		assertEquals("10000", text(figures, R.id.textStepsValue));
		assertEquals("7500.0 m", text(figures, R.id.textDistanceValue));
		assertEquals("400", text(figures, R.id.textCaloriesValue));
		// 400 and 600 minutes of sleep: a night of nine hours or more counts too
		assertEquals("16 : 40", text(figures, R.id.textSleepValue));

		// The intake dialog shows the month name alone and the single lunch's 250.
		tapBar(monthly.getView().findViewById(R.id.monthlychartlayout), 120, 90, -1, 12, 1, month);
		Dialog intake = ShadowDialog.getLatestDialog();
		assertEquals(monthly.months[month], text(intake, R.id.weekValue));
		assertEquals("250", text(intake, R.id.textmonthlycaloriesconsumedvalue));
	}

	@Test
	public void yearsTurnBySwipeFromTheYearShownOnlyToAYearWithSteps() {
		Calendar day = Calendar.getInstance();
		// Rows today and on the same date one and two years back, each with no sleep and different
		// calories, so the year total shows which year is loaded.
		band(day, 1000, 700, 50, 0);
		day.add(Calendar.YEAR, -1);
		band(day, 2000, 1400, 90, 0);
		day.add(Calendar.YEAR, -1);
		band(day, 3000, 2100, 130, 0);
		MonthlyFragment monthly = monthly();
		View chart = chart(monthly.getView().findViewById(R.id.monthlychartlayout));
		TextView shown = (TextView) monthly.getView().findViewById(R.id.yearValue);

		// Two rightward drags step back two years to the oldest row, whose 130 becomes the year's
		// total.
		swipe(chart, 50, 300);
		swipe(chart, 50, 300);
		assertEquals("" + (year - 2), shown.getText().toString());
		assertEquals("130", ((TextView) monthly.getView().findViewById(R.id.monthCalorieValue)).getText().toString());

		// A third drag finds no earlier year with steps: it only toasts, and the label keeps the
		// oldest year.
		swipe(chart, 50, 300);
		assertEquals("NO DATA", ShadowToast.getTextOfLatestToast());
		assertEquals("" + (year - 2), shown.getText().toString());

		// A leftward drag steps forward one year, to the year whose total is 90.
		swipe(chart, 300, 50);
		assertEquals("" + (year - 1), shown.getText().toString());
		assertEquals("90", ((TextView) monthly.getView().findViewById(R.id.monthCalorieValue)).getText().toString());
	}

	/** A day of band history stored as the app stores what it downloads at sign-in. */
	private static void band(Calendar day, int steps, int distance, int calories, int sleepMinutes) {
		// One row per call, inserted through the same entry point as downloaded history.
		ArrayList<FetchedActivities> rows = new ArrayList<FetchedActivities>();
		// The day is two-digit and the month 1-based (Calendar.MONTH plus one), both as text, next
		// to a dd/MM/yyyy date. Calories, distance and steps go in as strings, while sleep minutes
		// stay an int.
		rows.add(new FetchedActivities(format("dd", day), "" + (day.get(Calendar.MONTH) + 1), "" + day.get(Calendar.YEAR),
				"" + calories, "0", "" + distance, "" + steps, sleepMinutes, format("dd/MM/yyyy", day)));
		BLEDBHelper.getInstance().insertDataFromServerIntoNumaActivitiesTable(rows);
	}

	/** A food item saved as the meal tabs save it. */
	private static void food(Calendar day, String meal, String name, int calories) {
		// One cup of the item, keyed like band rows by dd/MM/yyyy date and 1-based month and year,
		// under the meal name the dialogs group by.
		BLEDBHelper.getInstance().saveTrackFood(new Food(name, calories, "1", "cup", format("dd/MM/yyyy", day), meal,
				"" + (day.get(Calendar.MONTH) + 1), "" + day.get(Calendar.YEAR)));
	}

	/** The drawer's ACTIVITY item opens ActivitiesTabAct, whose first tab is WEEKLY. */
	private static WeeklyFragment weekly() {
		// Settling lets the tab host attach the first tab's fragment before it is looked up by its
		// "tab1" tag.
		FragmentActivity screen = (FragmentActivity) Host.launch(ActivitiesTabAct.class);
		settle();
		return (WeeklyFragment) screen.getSupportFragmentManager().findFragmentByTag("tab1");
	}

	private static MonthlyFragment monthly() {
		// Same launch, then a click on the tab widget's second child switches to MONTHLY, which is
		// looked up by its "tab2" tag after settling.
		FragmentActivity screen = (FragmentActivity) Host.launch(ActivitiesTabAct.class);
		((FragmentTabHost) screen.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
		settle();
		return (MonthlyFragment) screen.getSupportFragmentManager().findFragmentByTag("tab2");
	}

	private static View chart(View layout) {
		// The layout is assumed to be a ViewGroup whose first child is the chart that takes
		// touches.
		return ((android.view.ViewGroup) layout).getChildAt(0);
	}

	/**
	 * A finger on bar `series` of point `point`, just above the axis: the plot spans the chart minus its left and
	 * bottom margins, x from xMin to xMax, and each point's two bars stand side by side on it.
	 */
	private static void tapBar(View layout, int left, int bottom, double xMin, double xMax, int series, int point) {
		View chart = chart(layout);
		// Pixels per x unit: the width right of the left margin over the x range, 8 units weekly
		// (-1 to 7) and 13 monthly (-1 to 12).
		float unit = (float) ((chart.getWidth() - left) / (xMax - xMin));
		// Series 0 is hit a fifth of a unit left of the point and series 1 a fifth to its right,
		// one in each of the two side-by-side bars.
		float x = left + (float) ((point - xMin) * unit) + (series == 0 ? -unit : unit) / 5;
		// Three pixels above the bottom margin, inside any bar taller than that.
		touch(chart, x, x, chart.getHeight() - bottom - 3);
	}

	private static void swipe(View chart, float fromX, float toX) {
		// A purely horizontal drag at mid-height.
		touch(chart, fromX, toX, chart.getHeight() / 2f);
	}

	private static void touch(View chart, float fromX, float toX, float y) {
		// DOWN at t, MOVE at t + 20, UP at t + 40, all sharing t as the down time.
		long t = SystemClock.uptimeMillis();
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		// Equal ends make a tap with no MOVE; different ends make a swipe through the midpoint.
		if (fromX != toX)
			chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, y, 0));
		// Settling after each gesture lets dialogs, reloads and toasts appear before the caller
		// asserts.
		settle();
	}

	/** Lets the slide and shrink animations run to their end. */
	private static void settle() {
		// Ten steps of 100 ms move the main looper a full second, running delayed posts as their
		// time comes.
		for (int i = 0; i < 10; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static Calendar day(Calendar from, int days) {
		// Works on a clone, so callers can derive days from monday or today without moving them.
		Calendar c = (Calendar) from.clone();
		c.add(Calendar.DATE, days);
		return c;
	}

	private static String format(String pattern, Calendar day) {
		// Uses the default locale, so day and month names in expected labels follow the locale the
		// tests run under.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(day.getTime());
	}
}
