/*
 * Tests the friends screen opened from the drawer against the server reached through Backend.
 * Before each test signIn records the signed-in user's token and email; user creates other
 * accounts by signing up, logging in, posting a profile and today's activity, and request or
 * befriend link them to the signed-in user. open launches MainActivity, picks FRIENDS and waits
 * for the friend list and then the request list; row, badge, requests and names then read the
 * lists, the request badge and its dialog. The tests cover both lists and row recycling, the badge
 * with accept and reject, a request answered elsewhere, leaving or sorting before the load,
 * inviting by email, and sorting.
 */
package com.solbevex.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solbevex.Backend;
import com.solbevex.account.SessionManager;
import com.solbevex.circles.FragmentCircle;
import com.solbevex.harness.Host;
import com.solbevex.ui.MainActivity;
import com.torbenix.numafitversiontwo.R;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The drawer's FRIENDS: lists, request badge and dialog, accept and reject, invite, sorting. */
@RunWith(RobolectricTestRunner.class)
public class FragmentFriendsTest {

	Application app = RuntimeEnvironment.getApplication();
	/**
	 * email is the address that request sends other users' invites to.
	 */
	String token, email;
	/**
	 * Set by open, or directly in tests that open the screen by hand.
	 */
	MainActivity main;
	FragmentFriends friends;

	@Before
	public void signIn() throws Exception {
		JSONObject me = Backend.signIn(app);
		token = me.getString("token");
		email = me.getString("email");
	}

	@Test
	public void listsLinkedFriendsInTheUsersUnitAndInvitedOnesByEmail() throws Exception {
		// The only account made here with a photo, so its row's image must load.
		String[] bea = user("Bea", 1500, 250, true);
		befriend(bea);
		// An address with no account, so the invite is listed in the unlinked list by email alone.
		String invited = "n" + UUID.randomUUID().toString().substring(0, 8) + "@mail.test";
		Backend.post("/api/friends/invite", new JSONObject().put("token", token).put("email", invited));
		String[] dan = user("Dan", 800, 40, false); // invited, has an account, not yet answered
		Backend.post("/api/friends/invite", new JSONObject().put("token", token).put("email", dan[0]));
		// Km makes distances show in kilometres, so the 1500 metres above read 1.5.
		new SessionManager(app).setDistanceUnit("Km");

		open();
		FriendView linked = row(R.id.linkedFriends, 0);
		// Both rows come straight from the adapters, built fresh with a null convertView.
		FriendView unlinked = row(R.id.unlinkedFriends, 0);

		assertEquals("Bea Stone", linked.friendName.getText().toString());
		assertEquals("1.5 ( Km )", linked.friendDistanceValue.getText().toString());
		assertEquals("250", linked.friendCalorieValue.getText().toString());
		assertTrue(Host.until(() -> linked.friendImage.getDrawable() != null));
		assertEquals(invited, unlinked.friendName.getText().toString());
		assertEquals(View.GONE, unlinked.friendDistanceValue.getVisibility());

		ListView invitedList = (ListView) main.findViewById(R.id.unlinkedFriends);
		FriendView fresh = row(R.id.unlinkedFriends, 1);
		// Passing the invited-by-email row as convertView makes the adapter recycle it for the
		// second row; the checks show that its hidden distance, alpha and text size do not carry
		// over.
		FriendView recycled = (FriendView) invitedList.getAdapter().getView(1, unlinked, invitedList); // Dan's row reuses the first
		assertEquals("Dan Stone", recycled.friendName.getText().toString());
		assertEquals(View.VISIBLE, recycled.friendDistanceValue.getVisibility());
		assertEquals(1f, recycled.friendImage.getAlpha(), 0);
		assertEquals(fresh.friendName.getTextSize(), recycled.friendName.getTextSize(), 0);

		// a refresh with no connection empties the lists; OK, then a tap on Bea's row
		ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		// With no network, the refresh shows an alert and the lists are emptied.
		shadowOf(net).setActiveNetworkInfo(null);
		shadowOf(main).clickMenuItem(R.id.action_referesh);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		ListView linkedList = (ListView) main.findViewById(R.id.linkedFriends);
		// A down and an up at (10,10) 50 ms apart make a tap on the emptied list, which the screen
		// must survive.
		long now = SystemClock.uptimeMillis();
		linkedList.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		linkedList.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(net).setActiveNetworkInfo(online);
		shadowOf(main).clickMenuItem(R.id.action_referesh);
		// Once the network returns, the refresh must bring back exactly one linked friend with one
		// laid-out row.
		assertTrue(Host.until(() -> friends.linkedFriendsAdapter.getCount() == 1 && linkedList.getChildCount() == 1));
	}

	@Test
	public void badgeCountsRequestsAndItsDialogListsThem() throws Exception {
		// Accounts with no activity; only their requests matter here.
		request(user("Cal", 0, 0, false));
		request(user("Dan", 0, 0, false));

		open();
		TextView badge = badge();
		// Two pending requests make the badge read 2.
		assertEquals("2", badge.getText().toString());
		Dialog dialog = requests(badge);
		ViewFriendRequest first = (ViewFriendRequest) ((ListView) dialog.findViewById(R.id.friendRequestListView)).getChildAt(0);

		assertEquals("Cal Stone", first.friendName.getText().toString());
		// A request row shows the sender's city and country joined by " | ".
		assertEquals("Lyon | France", first.friendAddress.getText().toString());
	}

	@Test
	public void acceptAddsTheFriendAndRejectDropsTheRequest() throws Exception {
		request(user("Cal", 0, 0, false));
		request(user("Dan", 0, 0, false));
		open();
		TextView badge = badge();
		ListView list = (ListView) requests(badge).findViewById(R.id.friendRequestListView);
		ViewFriendRequest cal = (ViewFriendRequest) list.getChildAt(0), dan = (ViewFriendRequest) list.getChildAt(1);

		cal.friendAccept.performClick();
		// Accepting rewrites the row's address line and takes one off the badge; rejecting the
		// last request hides the badge as INVISIBLE rather than GONE.
		assertTrue(Host.until(() -> "ADDED SUCCESSFULLY".equals(cal.friendAddress.getText().toString())));
		assertEquals("1", badge.getText().toString());
		dan.friendReject.performClick();
		assertTrue(Host.until(() -> "REJECTED SUCCESSFULLY".equals(dan.friendAddress.getText().toString())));
		assertEquals(View.INVISIBLE, badge.getVisibility());

		// After a refresh the accepted friend is linked and the rejected request leaves no
		// unlinked entry.
		shadowOf(main).clickMenuItem(R.id.action_referesh);
		assertTrue(Host.until(() -> friends.linkedFriendsAdapter != null && friends.linkedFriendsAdapter.getCount() == 1
				&& friends.unlinkedFriendsAdapter.getCount() == 0));
		assertEquals("Cal Stone", row(R.id.linkedFriends, 0).friendName.getText().toString());
	}

	@Test
	public void aRequestAnsweredElsewhereIsNotMarkedAdded() throws Exception {
		request(user("Cal", 0, 0, false));
		request(user("Dan", 0, 0, false));
		open();
		TextView badge = badge();
		ViewFriendRequest cal = (ViewFriendRequest) ((ListView) requests(badge).findViewById(R.id.friendRequestListView)).getChildAt(0);
		// The first request's friend_id is rejected on the server directly, status R, before the
		// row's accept is tapped.
		String id = Backend.post("/api/friends/requests", new JSONObject().put("token", token)).getJSONObject("data")
				.getJSONArray("users").getJSONObject(0).getString("friend_id");
		Backend.post("/api/friends/update_request", new JSONObject().put("token", token).put("friend_id", id).put("status", "R"));

		cal.friendAccept.performClick();
		assertTrue(Host.until(() -> {
			AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
			return told != null && "Friend request not found".equals(shadowOf(told).getMessage().toString());
		}));
		// The failed accept leaves the row and the badge as they were; only the alert tells of the
		// failure.
		assertEquals("Lyon | France", cal.friendAddress.getText().toString());
		assertEquals("2", badge.getText().toString());
	}

	@Test
	public void leavingBeforeTheListLoadsLoadsNothing() {
		main = (MainActivity) Host.launch(MainActivity.class);
		// Position 5 opens FRIENDS.
		MainActivity.mDrawerList.performItemClick(null, 5, 5);
		shadowOf(Looper.getMainLooper()).idle();
		MainActivity.mDrawerList.performItemClick(null, 6, 6); // CIRCLES at once
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Switching away before the delayed load must leave CIRCLES in the content frame.
		assertTrue(main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentCircle);
	}

	@Test
	public void invitesOnlyAValidEmailAndTheInviteeGetsARequest() throws Exception {
		String[] eve = user("Eve", 0, 0, false);
		open();
		shadowOf(main).clickMenuItem(R.id.action_add);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TextView email = (TextView) dialog.findViewById(R.id.friendemailAddress);
		TextView response = (TextView) dialog.findViewById(R.id.responseMsg);

		// An address like this one fails the dialog's email check, and the message shows in the
		// dialog itself.
		email.setText("eve@mail");
		dialog.findViewById(R.id.btnInviteFriend).performClick();
		assertEquals("ENTER A VALID EMAIL", response.getText().toString());

		// The upper-cased address still reaches the account, and the toast shows it lower-cased,
		// as it was created.
		email.setText(eve[0].toUpperCase());
		dialog.findViewById(R.id.btnInviteFriend).performClick();
		assertTrue(Host.until(() -> !dialog.isShowing()));
		assertEquals("Friend request sent to " + eve[0], ShadowToast.getTextOfLatestToast());
		// The invitee, asking with its own token, has exactly one pending request.
		assertEquals(1, Backend.post("/api/friends/requests", new JSONObject().put("token", eve[1])).getJSONObject("data").getInt("count"));
	}

	@Test
	public void sortsLinkedFriendsByDistanceMostFirstAndByCaloriesNumerically() throws Exception {
		// Distances 900, 5000, 300 and calories 100, 9, 20: by distance, most first, gives Cal Bea
		// Dan; by calories, ascending as numbers, gives Cal Dan Bea, where a text sort of "100",
		// "20", "9" would give Bea Dan Cal.
		befriend(user("Bea", 900, 100, false));
		befriend(user("Cal", 5000, 9, false));
		befriend(user("Dan", 300, 20, false));
		open();

		shadowOf(main).clickMenuItem(R.id.sortByDuration);
		assertEquals("Cal Bea Dan", names());
		shadowOf(main).clickMenuItem(R.id.sortByCalories);
		assertEquals("Cal Dan Bea", names());
	}

	@Test
	public void sortingBeforeTheListHasLoadedLetsItLoad() throws Exception {
		befriend(user("Bea", 900, 100, false));
		main = (MainActivity) Host.launch(MainActivity.class);
		MainActivity.mDrawerList.performItemClick(null, 5, 5);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(main).clickMenuItem(R.id.sortByCalories); // before the delayed load

		// After the delayed load the list must still fill in despite the early sort.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		friends = (FragmentFriends) main.getFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(Host.until(() -> friends.unlinkedFriendsAdapter != null));
		assertEquals("Bea Stone", row(R.id.linkedFriends, 0).friendName.getText().toString());
	}

	/** Opens the drawer's FRIENDS and waits for both lists. */
	void open() {
		main = (MainActivity) Host.launch(MainActivity.class);
		MainActivity.mDrawerList.performItemClick(null, 5, 5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list loads 800 ms after the screen shows
		friends = (FragmentFriends) main.getFragmentManager().findFragmentById(R.id.content_frame);
		// the request list loads once the friend list has come
		assertTrue(Host.until(() -> friends.linkedFriendsAdapter != null && friends.currentTask.getStatus() == AsyncTask.Status.FINISHED));
	}

	FriendView row(int list, int position) {
		ListView view = (ListView) main.findViewById(list);
		// A null convertView makes getView build a new row on each call, not the one on screen.
		return (FriendView) view.getAdapter().getView(position, null, view);
	}

	TextView badge() {
		// The badge sits in the action bar's views, so it is found through the window's decor
		// view.
		return (TextView) main.getWindow().getDecorView().findViewById(R.id.hotlist_hot);
	}

	Dialog requests(TextView badge) {
		((View) badge.getParent()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Every caller sets up exactly two requests, so this also checks that both rows are laid
		// out.
		assertEquals(2, ((ListView) dialog.findViewById(R.id.friendRequestListView)).getChildCount());
		return dialog;
	}

	String names() {
		StringBuilder s = new StringBuilder();
		// Reads the first three linked rows and keeps the first word of each name.
		for (int i = 0; i < 3; i++)
			s.append(i > 0 ? " " : "").append(row(R.id.linkedFriends, i).friendName.getText().toString().split(" ")[0]);
		return s.toString();
	}

	/** A new account named first + " Stone" in Lyon, France, with today's distance and calories; returns {email, token}. */
	static String[] user(String first, int metres, int calories, boolean photo) throws Exception {
		// A random suffix keeps each account's email unique across runs.
		String email = first.toLowerCase() + UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
		Backend.post("/api/oauth/signup", new JSONObject().put("email", email));
		// Logs in with the password the server mailed at sign-up, read back through Backend.
		String token = Backend.post("/api/oauth/login", new JSONObject().put("email", email).put("password", Backend.mailedPassword(email)))
				.getJSONObject("data").getString("token");
		// Parts are split by the boundary b; each text field is a header, a blank line, the value
		// and CRLF.
		String b = "--b\r\nContent-Disposition: form-data; name=\"";
		StringBuilder form = new StringBuilder();
		String[] fields = { "token", token, "first_name", first, "last_name", "Stone", "city", "Lyon", "country", "France" };
		for (int i = 0; i < fields.length; i += 2)
			form.append(b).append(fields[i]).append("\"\r\n\r\n").append(fields[i + 1]).append("\r\n");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		if (photo) {
			// The photo part's header goes into the form text, and the PNG bytes of a 4 by 4
			// bitmap follow it, then CRLF before the closing boundary.
			form.append(b).append("profile_photo\"; filename=\"p.png\"\r\n\r\n");
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		HttpURLConnection c = (HttpURLConnection) new URL(Backend.SERVER + "/api/user/profile").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
		try (OutputStream o = c.getOutputStream()) {
			o.write(form.toString().getBytes(StandardCharsets.UTF_8));
			o.write(png.toByteArray());
			// Without a photo the last text field already ends in CRLF, so only the closing --b--
			// is written.
			o.write((photo ? "\r\n" : "").concat("--b--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		// Reading the response body completes the profile request before the activity is posted.
		c.getInputStream().readAllBytes();
		// The activity is dated today in dd/MM/yyyy, so it is today's distance and calories that
		// the rows are expected to show.
		String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		Backend.post("/api/track/load", new JSONObject().put("token", token).put("activity[0][date]", today)
				.put("activity[0][steps]", "100").put("activity[0][distance]", "" + metres).put("activity[0][calories_burnt]", "" + calories));
		return new String[] { email, token };
	}

	/** The friend sends the signed-in user a request. */
	void request(String[] friend) throws Exception {
		// Sent with the friend's token to the signed-in user's email.
		Backend.post("/api/friends/invite", new JSONObject().put("token", friend[1]).put("email", email));
	}

	/** The friend sends a request and the signed-in user accepts it. */
	void befriend(String[] friend) throws Exception {
		request(friend);
		JSONObject requests = Backend.post("/api/friends/requests", new JSONObject().put("token", token)).getJSONObject("data");
		// Each earlier request has already been accepted, so index 0 is the one just sent.
		String id = requests.getJSONArray("users").getJSONObject(0).getString("friend_id");
		// Status A accepts, where R rejects.
		Backend.post("/api/friends/update_request", new JSONObject().put("token", token).put("friend_id", id).put("status", "A"));
	}
}
