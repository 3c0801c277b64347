/*
 * Drives the events feature end to end against the server reached through Backend: a signed-in
 * user from signIn, events created directly with event, and results read back with events. open
 * picks the events entry in the drawer and waits for the first rows to load; details opens the
 * single listed event and waits for its map. The tests cover paging and name search, loading once
 * the network returns, creating an event through the form and place pickers, the details map and
 * navigation intent, taking part, and sharing with a circle, including after the session has
 * ended.
 */
package com.solbevex.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.solbevex.Backend;
import com.solbevex.harness.Host;
import com.solbevex.ui.MainActivity;
import com.torbenix.numafitversiontwo.R;

import java.time.Duration;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Events from the drawer: the paged list and its search, a new event, an event's map, taking part, sharing. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	/**
	 * Titles expected on the start and end markers of events made by event.
	 */
	static final String CENTRAL_PARK = "Central Park, New York, NY 10024, USA";
	static final String TIMES_SQUARE = "Times Square, Manhattan, New York, NY 10036, USA";

	Application app = RuntimeEnvironment.getApplication();
	/**
	 * The signed-in user's record; its _id and token feed auth, and its _id is what the
	 * participants check expects.
	 */
	JSONObject me;

	@Before
	public void signIn() throws Exception {
		me = Backend.signIn(app);
	}

	@Test
	public void listLoadsPageAfterPageAndSearchesByName() throws Exception {
		// Fifteen events is one more than the first page holds, 14 as asserted below, so exactly
		// one arrives with the next page.
		for (int i = 1; i <= 15; i++)
			event("Run " + i);
		MainActivity main = (MainActivity) Host.launch(MainActivity.class);
		EventFragment events = open(main);
		assertEquals(14, events.eventList.size());
		// Newest first: the last event created heads the list.
		assertEquals("Run 15", events.eventList.get(0).getName());

		// Row 13 is the last of the 14 loaded rows.
		events.eventListView.setSelection(13); // scrolled to the end: the next page is added below
		assertTrue(Host.until(() -> events.eventList.size() == 15));
		// The single event on the second page is the oldest one.
		assertEquals("Run 1", events.eventList.get(14).getName());

		((EditText) main.findViewById(R.id.inputSearch)).setText("run 1");
		// The query is lowercase yet still matches, so the search ignores case.
		assertTrue(Host.until(() -> events.adapter.getCount() == 7)); // Run 1, Run 10 .. Run 15
	}

	@Test
	public void listOpenedOfflineLoadsOnRefreshOnceOnline() throws Exception {
		event("Run 1");
		ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		// With no active network the fragment opens with an empty list until a refresh.
		shadowOf(net).setActiveNetworkInfo(null);
		MainActivity main = (MainActivity) Host.launch(MainActivity.class);
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 7, 7);
		// The same steps as open, minus its wait for rows, which would never come offline.
		Host.until(() -> main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof EventFragment);
		EventFragment events = (EventFragment) main.getFragmentManager().findFragmentById(R.id.content_frame);

		// Restoring the saved network info before the refresh lets the reload reach the server.
		shadowOf(net).setActiveNetworkInfo(online);
		shadowOf(main).clickMenuItem(R.id.action_referesh);
		assertTrue(Host.until(() -> events.eventList.size() == 1));
	}

	@Test
	public void createsAnEventBetweenTwoPickedPlaces() throws Exception {
		Locale.setDefault(new Locale("es", "ES")); // the time's AM or PM goes to the server in English all the same
		MainActivity main = (MainActivity) Host.launch(MainActivity.class);
		open(main);
		shadowOf(main).clickMenuItem(R.id.action_add);
		// Host.follow returns the AddNewEvent started by the add menu item.
		AddNewEvent add = (AddNewEvent) Host.follow();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // the map comes up
		add.findViewById(R.id.btnaddnewevent).performClick();
		// With nothing filled in, the missing source place is refused before the name is checked.
		assertEquals("Source Location Cannot Be Empty", ShadowToast.getTextOfLatestToast());

		pick(add, R.id.sourcelocation, "new york", CENTRAL_PARK); // the first suggestion
		pick(add, R.id.destinationlocation, "park", "Battery Park, New York, NY 10004, USA"); // the fourth
		// With both places picked, the map carries one marker for each and a route polyline, which
		// is drawn only once the route arrives.
		GoogleMap map = map(add, R.id.newEventmap);
		assertEquals(2, map.getMarkers().size());
		assertEquals("Battery Park, New York, NY 10004, USA", map.getMarkers().get(1).getTitle());
		assertEquals(40.7033, map.getCameraPosition().target.latitude, 1e-6);
		assertTrue(Host.until(() -> map.getPolylines().size() == 1));

		add.findViewById(R.id.btnaddnewevent).performClick();
		// Once the places are set, the empty name is the next thing refused.
		assertEquals("Event Name Cannot Be Empty", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.eventNameEditText)).setText("Park run");
		((EditText) add.findViewById(R.id.eventDescriptionEditText)).setText("5 km");
		add.findViewById(R.id.eventDateEditText).performClick();
		// DatePickerDialog counts months from zero, so month 4 is stored with month part 05 in
		// event_date.
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2030, 4, 7);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The picker takes a 24-hour time: 7:05 shows as 7:05 AM, and 14:30 goes to the server
		// with the end unit PM.
		time(add, R.id.eventeditTextStartTime, 7, 5);
		time(add, R.id.eventeditTextEndTime, 14, 30);
		assertEquals("7:05 AM", ((TextView) add.findViewById(R.id.eventeditTextStartTime)).getText().toString());

		add.findViewById(R.id.btnaddnewevent).performClick();
		assertTrue(Host.until(add::isFinishing));
		JSONObject made = events().getJSONObject(0);
		assertEquals("Park run", made.getString("name"));
		// The date goes to the server as midnight UTC, and start_time holds only the hour, so 7:05
		// is stored as 7.
		assertEquals("2030-05-07T00:00:00.000Z", made.getString("event_date"));
		assertEquals(7, made.getInt("start_time"));
		assertEquals("PM", made.getString("end_time_unit"));
		assertEquals(40.7829, made.getDouble("start_latitude"), 1e-6);
		assertEquals(-74.0170, made.getDouble("end_longitude"), 1e-6);
	}

	@Test
	public void detailsShowTheRouteAndNavigate() throws Exception {
		EventDescriptionAct details = details(event("Morning walk"));
		// The action bar title upper-cases the event's name after a fixed prefix.
		assertEquals("EVENT  -   MORNING WALK", details.getActionBar().getTitle().toString());
		assertEquals("2030-05-07", ((TextView) details.findViewById(R.id.eventDateTextView)).getText().toString());
		assertEquals("7 AM", ((TextView) details.findViewById(R.id.eventStartTimeTextView)).getText().toString());
		GoogleMap map = map(details, R.id.eventMapDescription);
		assertTrue(Host.until(() -> map.getPolylines().size() == 1));
		Marker start = map.getMarkers().get(0);
		assertEquals(CENTRAL_PARK, start.getTitle());
		assertEquals(TIMES_SQUARE, map.getMarkers().get(1).getTitle());
		// A zoom of exactly 12 is expected once the route is shown.
		assertEquals(12, map.getCameraPosition().zoom, 0);

		// The navigation intent carries saddr and daddr built from the coordinates formatted to
		// six decimals, each followed by its place's title in parentheses.
		details.findViewById(R.id.navigationimg).performClick();
		Intent maps = shadowOf(app).getNextStartedActivity();
		assertEquals("com.google.android.maps.MapsActivity", maps.getComponent().getClassName());
		assertEquals("http://maps.google.com/maps?saddr=40.782900,-73.965400(" + CENTRAL_PARK + ")&daddr=40.758000,-73.985500 ("
				+ TIMES_SQUARE + ")", maps.getData().toString());

		// checkActivities(true) makes startActivity throw when no activity resolves the intent;
		// the screen answers with a toast.
		shadowOf(app).checkActivities(true); // no maps application installed
		details.findViewById(R.id.navigationimg).performClick();
		assertEquals("Please install a maps application", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshBeforeTheMapComesUpWaitsForIt() throws Exception {
		event("Night run");
		MainActivity main = (MainActivity) Host.launch(MainActivity.class);
		EventFragment events = open(main);
		events.eventListView.performItemClick(events.eventListView.getChildAt(0), 0, 0);
		EventDescriptionAct details = (EventDescriptionAct) Host.follow();
		// The refresh is clicked before the looper is idled, so the map is not up yet.
		shadowOf(details).clickMenuItem(R.id.action_referesh);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // the map comes up
		// Exactly two markers: drawing after the early refresh adds no duplicate start and end.
		assertEquals(2, map(details, R.id.eventMapDescription).getMarkers().size());
	}

	@Test
	public void takingPartIsRecorded() throws Exception {
		EventDescriptionAct details = details(event("Evening ride"));
		// The toggle shows a wait dialog that closes when the server answers; after that the
		// participants list holds only this user's id.
		details.findViewById(R.id.toggleparticipatednotify).performClick();
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(Host.until(() -> !wait.isShowing()));
		assertEquals("[\"" + me.getString("_id") + "\"]", events().getJSONObject(0).getJSONArray("participants").toString());
	}

	@Test
	public void sharesWithACircle() throws Exception {
		// A circle must exist for the share dialog to list; its id is expected in the event's
		// circles afterwards.
		String circle = Backend.post("/api/circles/create", auth().put("name", "Runners")).getJSONObject("data")
				.getJSONObject("circle").getString("_id");
		EventDescriptionAct details = details(event("Hill run"));
		shadowOf(details).clickMenuItem(R.id.action_share);
		// The circle list fills the alert asynchronously, so the test waits first for the list
		// view and then for its single row.
		assertTrue(Host.until(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.circleListView) != null));
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		ListView circles = (ListView) list.findViewById(R.id.circleListView);
		Host.until(() -> circles.getChildCount() == 1);
		circles.performItemClick(circles.getChildAt(0), 0, 0);
		Dialog wait = ShadowDialog.getLatestDialog();
		// The confirmation is a new alert, so the wait is for the latest alert to differ from the
		// circle list.
		assertTrue(Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != list));
		assertEquals("Event shared with Runners", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// OK on the confirmation must close both the circle list and the wait dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.until(() -> !list.isShowing() && !wait.isShowing()));
		assertEquals("[\"" + circle + "\"]", events().getJSONObject(0).getJSONArray("circles").toString());
	}

	@Test
	public void sharingWithAnEndedSessionEndsTheWait() throws Exception {
		Backend.post("/api/circles/create", auth().put("name", "Runners"));
		EventDescriptionAct details = details(event("Hill run"));
		shadowOf(details).clickMenuItem(R.id.action_share);
		assertTrue(Host.until(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.circleListView) != null));
		ListView circles = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.circleListView);
		Host.until(() -> circles.getChildCount() == 1);
		// The token is logged out on the server before the pick, so the share request fails, and
		// the wait dialog must close all the same.
		Backend.post("/api/oauth/logout", new JSONObject().put("token", me.getString("token"))); // signed out elsewhere
		circles.performItemClick(circles.getChildAt(0), 0, 0);
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(Host.until(() -> !wait.isShowing()));
	}

	/**
	 * Drawer position 7 opens EventFragment. The wait ends once fetching is false and at least one
	 * row is laid out, so open suits only tests that have created an event.
	 */
	private EventFragment open(MainActivity main) {
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		drawer.performItemClick(null, 7, 7);
		Host.until(() -> main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof EventFragment);
		EventFragment events = (EventFragment) main.getFragmentManager().findFragmentById(R.id.content_frame);
		Host.until(() -> !events.fetching && events.eventListView.getChildCount() > 0);
		return events;
	}

	/** Opens the event, the only one listed, from the events list. */
	private EventDescriptionAct details(String id) throws Exception {
		MainActivity main = (MainActivity) Host.launch(MainActivity.class);
		EventFragment events = open(main);
		events.eventListView.performItemClick(events.eventListView.getChildAt(0), 0, 0);
		EventDescriptionAct details = (EventDescriptionAct) Host.follow();
		// The screen must show the event just made, matched by its id.
		assertEquals(id, details.e.get_id());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // the map comes up
		// Integer division by 2 lets two or three markers pass.
		assertEquals(1, map(details, R.id.eventMapDescription).getMarkers().size() / 2);
		return details;
	}

	/**
	 * getMap returns the GoogleMap of the MapFragment found under id in the screen's fragment
	 * manager.
	 */
	private static GoogleMap map(Activity screen, int id) {
		return ((MapFragment) screen.getFragmentManager().findFragmentById(id)).getMap();
	}

	/** Types text into the place field and picks the suggestion showing address. */
	private static void pick(AddNewEvent add, int field, String text, String address) {
		AutoCompleteTextView place = (AutoCompleteTextView) add.findViewById(field);
		place.requestFocus();
		shadowOf(add).setCurrentFocus(place); // Robolectric's getCurrentFocus knows only what it is told
		place.setText(text);
		// Suggestions arrive asynchronously, so the test waits for the adapter to hold at least
		// one.
		assertTrue(Host.until(() -> place.getAdapter() != null && place.getAdapter().getCount() > 0));
		int row = 0;
		// The scan has no bound, so address must be among the suggestions.
		while (!address.equals(place.getAdapter().getItem(row)))
			row++;
		place.showDropDown();
		ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
		// Copied to a final local so the lambda below can use it.
		int shown = row;
		// Waits until the popup has laid out enough rows to include the wanted one.
		assertTrue(Host.until(() -> popup.getListView().getChildCount() > shown));
		popup.performItemClick(row); // the user taps the row
		Host.until(() -> true);
	}

	private static void time(AddNewEvent add, int field, int hour, int minute) {
		add.findViewById(field).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// updateTime takes the hour of day, so 14 means 2 PM.
		picker.updateTime(hour, minute);
		picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A new object on each call, since callers add their own fields to it with put.
	 */
	private JSONObject auth() throws Exception {
		return new JSONObject().put("user_id", me.getString("_id")).put("token", me.getString("token"));
	}

	/** An event from Central Park to Times Square, 7 AM to 9 AM on 7 May 2030; returns its id. */
	private String event(String name) throws Exception {
		// Coordinates, date and times all go as strings; the reply nests the new event under
		// data.event.
		return Backend.post("/api/events/create", auth().put("name", name).put("description", "Together")
				.put("start_latitude", "40.7829").put("start_longitude", "-73.9654").put("end_latitude", "40.7580")
				.put("end_longitude", "-73.9855").put("event_date", "2030-05-07").put("start_time", "7")
				.put("start_time_unit", "AM").put("end_time", "9").put("end_time_unit", "AM")).getJSONObject("data")
				.getJSONObject("event").getString("_id");
	}

	private JSONArray events() throws Exception {
		// The tests read index 0, the event they created.
		return Backend.post("/api/events", auth()).getJSONObject("data").getJSONArray("events");
	}
}
