/*
 * Drives the Circles screen opened from the drawer against the Backend test server. Circles and
 * friends are created straight through its REST endpoints, then the UI is launched and polled with
 * Host.until until the fetched data shows. Before each test the user is signed in and kept in me,
 * whose id and token auth() puts into request bodies. Results are checked in toasts and alerts and
 * by reading the circles back from the server.
 */
package com.solbevex.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solbevex.Backend;
import com.solbevex.harness.Host;
import com.solbevex.ui.MainActivity;
import com.torbenix.numafitversiontwo.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Circles from the drawer: the paged list, creating a circle with friends, a circle's members. */
@RunWith(RobolectricTestRunner.class)
public class CirclesTest {

	Application app = RuntimeEnvironment.getApplication();
	JSONObject me;

	@Before
	public void signIn() throws Exception {
		// The signed-in user's JSON, from which auth() reads _id and token.
		me = Backend.signIn(app);
	}

	@Test
	public void listShowsEmptyThenLoadsPageAfterPage() throws Exception {
		MainActivity main = (MainActivity) Host.launch(MainActivity.class);
		FragmentCircle circles = open(main);
		// No circles yet, so the empty-state text is visible.
		assertEquals(View.VISIBLE, main.findViewById(R.id.emptycircleTextView).getVisibility());

		// C1 is created first and C16 last, so a newest-first list starts with C16.
		for (int i = 1; i <= 16; i++)
			circle("C" + i);
		// The fragment fetched before these were created, so a refresh loads them.
		shadowOf(main).clickMenuItem(R.id.action_referesh);
		Host.until(() -> !circles.fetching && circles.circleList.size() > 0);
		// The first page holds 14 of the 16.
		assertEquals(14, circles.circleList.size());
		assertEquals("C16", circles.circleList.get(0).getTitle());

		ListView list = (ListView) main.findViewById(R.id.circleListView);
		View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
		// Each row's fill comes from colorCodes at the same position.
		assertEquals((int) circles.colorCodes.get(0), colour(first));
		assertEquals((int) circles.colorCodes.get(1), colour(second));
		list.setSelection(13); // scrolled to the end: the next page is added below
		// Reaching the end loads the remaining two, oldest C1 last.
		assertTrue(Host.until(() -> circles.circleList.size() == 16));
		assertEquals("C1", circles.circleList.get(15).getTitle());
		assertEquals(View.GONE, main.findViewById(R.id.emptycircleTextView).getVisibility());
	}

	@Test
	public void createsACircleWithTheTickedFriend() throws Exception {
		// Two accepted friends, so the create screen lists two rows.
		friend("Ann");
		String bob = friend("Bob");
		MainActivity main = (MainActivity) Host.launch(MainActivity.class);
		open(main);
		shadowOf(main).clickMenuItem(R.id.action_add);
		// The activity started by the add action.
		Activity create = Host.follow();
		ListView friends = (ListView) create.findViewById(R.id.friendList);
		assertTrue(Host.until(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 2));

		// With no name, the screen refuses locally with a toast and sends nothing.
		create.findViewById(R.id.btnCreateCircleSubmit).performClick();
		assertEquals("Circle Name Cannot Be Empty", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.circleNameEditText)).setText("  "); // the server refuses it
		create.findViewById(R.id.btnCreateCircleSubmit).performClick();
		// A blank name passes the local check; the server's refusal comes back as an alert and the
		// progress dialog is dismissed.
		assertTrue(Host.until(() -> told("Circle name is required")));
		assertFalse(((CreateCircle) create).ringProgressDialog.isShowing());

		((EditText) create.findViewById(R.id.circleNameEditText)).setText("Runners");
		// Only Bob is ticked, so the toast counts 1 and the server's circle lists only Bob's id.
		tick(friends, "Bob");
		create.findViewById(R.id.btnCreateCircleSubmit).performClick();
		assertTrue(Host.until(create::isFinishing));
		assertEquals("1 friend added to Runners", ShadowToast.getTextOfLatestToast());
		JSONObject runners = circles().getJSONObject(0);
		assertEquals("Runners", runners.getString("name"));
		assertEquals("[\"" + bob + "\"]", runners.getJSONArray("friends").toString());
	}

	@Test
	public void detailsListMembersAndAddsFriends() throws Exception {
		String ann = friend("Ann"), bob = friend("Bob");
		// Ann joins Walkers on the server before the screen opens, with the friend given under the
		// indexed key friend_id[0].
		String id = circle("Walkers");
		Backend.post("/api/circles/addfriend", auth().put("circle_id", id).put("friend_id[0]", ann));
		MainActivity main = (MainActivity) Host.launch(MainActivity.class);
		open(main);
		ListView list = (ListView) main.findViewById(R.id.circleListView);
		// Waits until the single circle row is laid out, since performItemClick needs it.
		Host.until(() -> list.getChildCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity details = Host.follow();
		// The title is the circle's name upper-cased after a fixed prefix.
		assertEquals("CIRCLE  -   WALKERS", details.getActionBar().getTitle().toString());

		ListView members = (ListView) details.findViewById(R.id.addedcirclefriends);
		ListView others = (ListView) details.findViewById(R.id.allfriendList);
		// Members list who is in the circle; the other list holds friends not yet in it, so only
		// Bob.
		assertTrue(Host.until(() -> members.getAdapter().getCount() == 1));
		assertEquals(1, others.getAdapter().getCount());
		assertEquals("Ann", name(members, 0, R.id.friendName));
		assertEquals("Bob", name(others, 0, R.id.friendNameTextView));

		tick(others, "Bob");
		details.findViewById(R.id.btnCircleDetailsSubmit).performClick();
		assertTrue(Host.until(details::isFinishing));
		assertEquals("1 friend added to Walkers", ShadowToast.getTextOfLatestToast());
		// Bob is appended after Ann.
		assertEquals("[\"" + ann + "\",\"" + bob + "\"]", circles().getJSONObject(0).getJSONArray("friends").toString());
	}

	@Test
	public void detailsOpenedOfflineSaveOnceOnline() throws Exception {
		circle("Walkers");
		MainActivity main = (MainActivity) Host.launch(MainActivity.class);
		open(main);
		ListView list = (ListView) main.findViewById(R.id.circleListView);
		Host.until(() -> list.getChildCount() == 1);
		ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		// The network info is saved first so it can be restored; with none active, the details
		// screen reports no connection as it opens.
		shadowOf(net).setActiveNetworkInfo(null);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity details = Host.follow();
		assertTrue(told("No Network Connection, Kindly check your network settings"));

		shadowOf(net).setActiveNetworkInfo(online);
		// Submitting with nothing ticked still saves and reports 0 friends.
		details.findViewById(R.id.btnCircleDetailsSubmit).performClick();
		assertTrue(Host.until(details::isFinishing));
		assertEquals("0 friends added to Walkers", ShadowToast.getTextOfLatestToast());
	}

	private FragmentCircle open(MainActivity main) {
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// Position 6 of the drawer opens the circles fragment.
		drawer.performItemClick(null, 6, 6);
		Host.until(() -> main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentCircle);
		FragmentCircle circles = (FragmentCircle) main.getFragmentManager().findFragmentById(R.id.content_frame);
		// Waits for the fragment's first fetch, so callers see its loaded or empty state.
		Host.until(() -> !circles.fetching);
		return circles;
	}

	private static boolean told(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only a showing dialog counts, so an alert dismissed earlier never matches.
		return dialog != null && dialog.isShowing() && message.equals(shadowOf(dialog).getMessage().toString());
	}

	private static int colour(View row) {
		// The colour is the GradientDrawable fill of the row's viewlayout.
		return ((GradientDrawable) row.findViewById(R.id.viewlayout).getBackground()).getColor().getDefaultColor();
	}

	private static String name(ListView list, int row, int id) {
		// Rows are built fresh from the adapter; the name is trimmed before comparing.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString().trim();
	}

	/** Ticks the checkbox of the row showing the name. */
	private static void tick(ListView list, String name) {
		// Every row whose name starts with the given text is ticked.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.friendNameTextView)).getText().toString().startsWith(name))
				row.findViewById(R.id.chkFriendStatus).performClick();
		}
		Host.until(() -> true);
	}

	private JSONObject auth() throws Exception {
		// A new object per call, so keys added by one request don't reach the next.
		return new JSONObject().put("user_id", me.getString("_id")).put("token", me.getString("token"));
	}

	private String circle(String name) throws Exception {
		// Returns the new circle's id.
		return Backend.post("/api/circles/create", auth().put("name", name)).getJSONObject("data").getJSONObject("circle")
				.getString("_id");
	}

	private JSONArray circles() throws Exception {
		return Backend.post("/api/circles", auth()).getJSONObject("data").getJSONArray("circles");
	}

	/** A new account named first, invited by this user and accepting; returns its id. */
	private String friend(String first) throws Exception {
		// signUp gives the email at [0] and the password at [1].
		String[] account = Backend.signUp();
		JSONObject data = Backend.post("/api/oauth/login", new JSONObject().put("email", account[0]).put("password", account[1]))
				.getJSONObject("data");
		JSONObject token = new JSONObject().put("token", data.getString("token"));
		// Requests made as the new account copy the token object, so token itself keeps only the
		// token.
		Backend.post("/api/user/profile", new JSONObject(token.toString()).put("first_name", first));
		// This user invites the new account by email; the new account then reads its first pending
		// request and accepts it with status "A".
		Backend.post("/api/friends/invite", auth().put("email", account[0]));
		String request = Backend.post("/api/friends/requests", token).getJSONObject("data").getJSONArray("users")
				.getJSONObject(0).getString("friend_id");
		Backend.post("/api/friends/update_request", new JSONObject(token.toString()).put("friend_id", request).put("status", "A"));
		// The new account's id, as stored in a circle's friends array.
		return data.getString("_id");
	}
}
