/*
 * Robolectric tests for the PROFILE screens: personal details, contact details, the band tab
 * (alarm, find, remove) and the settings screen. Each test signs in through Backend, then open()
 * launches the profile either directly or, with a band, through MainActivity after connecting it,
 * and selects a tab (0 personal, 1 contact, 2 band). The click, type, ok and select helpers idle
 * the main looper after each action, so listeners, dialogs and toasts exist before the assertions
 * run. Saved results are checked in SessionManager, in the Band object's recorded state and,
 * through stored(), in the profile the server returns.
 */
package com.solbevex.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.solbevex.Backend;
import com.solbevex.account.SessionManager;
import com.solbevex.band.Band;
import com.solbevex.device.SearchDevice;
import com.solbevex.harness.Host;
import com.solbevex.ui.MainActivity;
import com.torbenix.numafitversiontwo.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** PROFILE from the drawer: personal and contact details saved to the server, the band page and its settings. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * JUnit creates a new instance per test, so these are fresh for every test; profile is
	 * replaced by open() and by Host.follow().
	 */
	Application app = RuntimeEnvironment.getApplication();
	SessionManager manager = new SessionManager(app);
	Activity profile;

	@Test
	public void personalDetailsAreSavedWithThePickedPhoto() throws Exception {
		JSONObject account = Backend.signIn(app);
		open(false, 0);
		click(R.id.personaldob);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based, so 2 is March; the page shows "05/03/1990 " with a trailing
		// space, and the server receives 1990-03-05.
		picker.updateDate(1990, 2, 5);
		ok(picker);
		assertEquals("05/03/1990 ", text(R.id.personaldob));
		type(R.id.heightedittext, "180");
		type(R.id.weightedittext, "75");
		pickPhoto();

		click(R.id.btnsavepersonalprofile);

		// The upload clears the picture-changed flag set by pickPhoto(), so polling for false
		// waits for the save to finish.
		assertTrue(Host.until(() -> !manager.isProfilePictureChanged()));
		HashMap<String, String> saved = manager.getUserPersonalDetails();
		assertEquals("180", saved.get("user_height"));
		assertEquals("kgs", saved.get("user_weight_type"));
		assertEquals("05/03/1990 ", saved.get("user_dob"));
		assertFalse(manager.getPhysic()); // no band connected: written to it later
		JSONObject server = stored(account);
		assertEquals("1990-03-05T00:00:00.000Z", server.getString("date_of_birth"));
		assertEquals("75", server.getString("weight"));
		assertPhoto(server.getString("profile_picture"));
	}

	@Test
	public void heightAndWeightAreCheckedForTheirUnit() throws Exception {
		Backend.signIn(app);
		open(false, 0);
		click(R.id.personalprofilelayout); // no field has focus: no keyboard to hide
		type(R.id.heightedittext, "");
		click(R.id.btnsavepersonalprofile);
		assertNull(ShadowToast.getTextOfLatestToast()); // an empty field: nothing said, nothing sent

		type(R.id.personaldob, "01/01/1980");
		type(R.id.weightedittext, "75");
		// 250 exceeds the centimetre range.
		saveExpecting("250", "Height must be  between 120-240 CMS");
		// An eleven-digit height gives the same range message rather than failing.
		saveExpecting("99999999999", "Height must be  between 120-240 CMS");
		// Spinner position 1 switches height to inches, so 100 now breaks the 30-94 range.
		select(R.id.spheight, 1);
		saveExpecting("100", "Height must be  between 30-94  inches");
		// 70 is a valid height in inches, so the following messages come from the weight check.
		type(R.id.heightedittext, "70");
		type(R.id.weightedittext, "150");
		saveExpecting("70", "Weight must be  between 30-150 KGS");
		select(R.id.spweight, 1);
		type(R.id.weightedittext, "66");
		saveExpecting("70", "Weight must be  between 66-330 LBS");

		// The invalid character raises the dialog straight from the text watcher; OK restores the
		// field to "66".
		type(R.id.weightedittext, "66x");
		AlertDialog invalid = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("INVALID INPUT", shadowOf(invalid).getTitle().toString());
		ok(invalid);
		assertEquals("66", text(R.id.weightedittext));
	}

	@Test
	public void savingWithTheBandConnectedWritesThePhysicalDataToIt() throws Exception {
		Backend.signIn(app);
		open(true, 0);
		// The count is taken first, so the wait below looks for exactly one more.
		int person = Band.get().count(0xB0);
		type(R.id.personaldob, "01/01/1980");
		type(R.id.heightedittext, "180");
		type(R.id.weightedittext, "75");

		click(R.id.btnsavepersonalprofile);

		assertTrue(Host.until(() -> Band.get().count(0xB0) == person + 1));
		assertTrue(manager.getPhysic());
	}

	@Test
	public void contactDetailsAreSavedAndLocked() throws Exception {
		JSONObject account = Backend.signIn(app);
		HashMap<String, String> personal = new HashMap<String, String>();
		personal.put("user_dob", "05/03/1990 "); // as the personal page saves it
		manager.setPersonalDetails(personal);
		open(false, 1);
		click(R.id.contactlayout); // no field has focus: no keyboard to hide
		type(R.id.contactaddress, "12 Harbour Road");
		type(R.id.contactzipcode, "40210");
		type(R.id.contactphoneNo, "5550100");
		// The original network info is kept so it can be restored for the second save.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network makes the page treat the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(R.id.btnsavecontactprofile);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // no connection: told, nothing sent
		assertNull(manager.getContactDetails().get("user_address"));

		shadowOf(cm).setActiveNetworkInfo(network);
		click(R.id.btnsavecontactprofile);

		assertTrue(Host.until(() -> "40210".equals(manager.getContactDetails().get("user_zipcode"))));
		// After a successful save the contact fields and button are disabled.
		assertFalse(profile.findViewById(R.id.contactaddress).isEnabled());
		assertFalse(profile.findViewById(R.id.btnsavecontactprofile).isEnabled());
		JSONObject server = stored(account);
		assertEquals("12 Harbour Road", server.getString("address"));
		assertEquals("5550100", server.getString("mobile"));
		assertEquals("1990-03-05T00:00:00.000Z", server.getString("date_of_birth"));
	}

	@Test
	public void theBandPageSetsAndClearsTheAlarmAndFindsTheBand() throws Exception {
		Backend.signIn(app);
		open(true, 2);
		Band band = Band.get();
		click(R.id.togglealarmnotify);
		AlertDialog setAlarm = ShadowAlertDialog.getLatestAlertDialog();
		// Position 7 in the dialog's day spinner is the choice stored as "MON-FRI".
		select(setAlarm, R.id.spinnerAlarmDay, 7);
		setAlarm.findViewById(R.id.btnFixAlarm).performClick(); // no time chosen yet: the dialog stays
		assertEquals("CHOOSE A TIME FIRST", ShadowToast.getTextOfLatestToast());
		assertTrue(setAlarm.isShowing());
		setAlarm.findViewById(R.id.textTimeValue).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(7, 5);
		ok(time);
		setAlarm.findViewById(R.id.btnFixAlarm).performClick();

		assertTrue(Host.until(() -> !band.alarms.isEmpty()));
		// The first alarm entry ends with the picked hour 7 and minute 5.
		assertArrayEquals(new int[] { 1, 0x3E, 7, 5 }, band.alarms.get(0));
		assertEquals("MON-FRI,7:05 AM", manager.get_Alarm_Info());
		assertEquals("7:05 AM", text(R.id.txtalarmInfoTime));

		// Toggling off is checked on the band, where the same entry's second value drops to 0, and
		// in the session flag.
		click(R.id.togglealarmnotify);
		assertTrue(Host.until(() -> band.alarms.get(0)[1] == 0));
		assertFalse(manager.is_Alarm_Notify());

		// Start and stop each add one to this count, hence the wait for two more.
		int find = band.count(0x83);
		click(R.id.btnseach);
		assertEquals("STOP", text(R.id.btnseach));
		click(R.id.btnseach);
		assertEquals("START", text(R.id.btnseach));
		assertTrue(Host.until(() -> band.count(0x83) == find + 2));

		click(R.id.btnremovedevice);
		assertEquals("BAND CONNECTED,DISCONNECT FIRST", ShadowToast.getTextOfLatestToast());
		// Disconnecting the band lets removal go ahead; idling delivers the disconnect first.
		band.leave();
		shadowOf(Looper.getMainLooper()).idle();
		click(R.id.btnremovedevice);
		// Removal clears the stored wristband name, and the button becomes SEARCH BAND.
		assertNull(manager.getWristBandDetails().get("wristbandName"));
		assertEquals("SEARCH BAND", text(R.id.btnremovedevice));
	}

	@Test
	public void withoutABandTheAlarmAsksForOneAndSearchBandOpensTheSearch() throws Exception {
		Backend.signIn(app);
		manager.setAlarmNotify(true); // saved on while no alarm was set
		open(false, 2);
		click(R.id.togglealarmnotify);
		AlertDialog notConnected = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("DEVICE NOT CONNECTED", shadowOf(notConnected).getTitle().toString());
		ok(notConnected);
		// Dismissing the dialog leaves the toggle off, even though the session had it on.
		assertFalse(((android.widget.ToggleButton) profile.findViewById(R.id.togglealarmnotify)).isChecked());

		// Without a band the button starts SearchDevice, tagged with the calling screen, and
		// finishes the profile.
		click(R.id.btnremovedevice);
		Intent search = shadowOf(app).getNextStartedActivity();
		assertEquals(SearchDevice.class.getName(), search.getComponent().getClassName());
		assertEquals("BandProfileFragment", search.getStringExtra("screen"));
		assertTrue(profile.isFinishing());
	}

	@Test
	public void settingsKeepTheAlertsAndUnitAndResetTheBand() throws Exception {
		Backend.signIn(app);
		open(true, 2);
		shadowOf(profile).clickMenuItem(R.id.action_settings);
		// Host.follow() returns the activity started by the menu item.
		profile = Host.follow();
		assertTrue(profile instanceof ActSettings);
		click(R.id.togglesmsnotify);
		click(R.id.toggleantilostnotify);
		// Position 2 of the distance spinner stores "mi"; the call alert is not touched and stays
		// off.
		select(profile.getWindow().getDecorView(), R.id.distanceSpinner, 2);
		assertTrue(manager.is_sms_Notify());
		assertFalse(manager.is_call_Notify());
		assertTrue(manager.is_antiLost_Notify());
		assertEquals("mi", manager.getDistanceUnit());

		click(R.id.buttonreset);
		AlertDialog reset = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("RESET BAND", shadowOf(reset).getTitle().toString());
		int person = Band.get().count(0xB0);
		ok(reset);
		// Confirming the reset adds one to the same count that a profile save raises.
		assertTrue(Host.until(() -> Band.get().count(0xB0) == person + 1));

		Band.get().leave();
		shadowOf(Looper.getMainLooper()).idle();
		// Once the band has left, reset only shows a toast asking to connect.
		click(R.id.buttonreset);
		assertEquals("CONNECT BAND", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsWithoutABandShowOnlyTheDistanceUnit() throws Exception {
		Backend.signIn(app);
		open(false, 2);
		shadowOf(profile).clickMenuItem(R.id.action_settings);
		profile = Host.follow();
		// Without a band the SMS and reset rows are hidden, and only the distance row shows.
		assertFalse(profile.findViewById(R.id.smsnotifyrow).isShown());
		assertFalse(profile.findViewById(R.id.bandresetrow).isShown());
		assertTrue(profile.findViewById(R.id.viewDistancerow).isShown());
	}

	/* PROFILE as the drawer starts it; with a band, first connected from TODAY, then the drawer's PROFILE */
	private void open(boolean withBand, int tab) {
		// Work already posted runs before the launch.
		shadowOf(Looper.getMainLooper()).idle();
		if (withBand) {
			// Stored band details give the TODAY connect button a device to connect to.
			manager.setWristBandDetails(Band.NAME, Band.ADDRESS);
			Activity main = Host.launch(MainActivity.class);
			main.findViewById(R.id.btnconnectband).performClick();
			assertTrue(Host.until(() -> manager.isBandConnected()));
			// Position 3 of the drawer list opens PROFILE, which Host.follow() returns.
			shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(3);
			profile = Host.follow();
		} else {
			profile = Host.launch(ActProfileFragment.class);
		}
		((TabHost) profile.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/* The gallery answers the pick with a PNG */
	private void pickPhoto() throws Exception {
		click(R.id.editInfo);
		Intent pick = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8 × 8 bitmap compressed to PNG gives a small, valid image body.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri photo = Uri.parse("content://media/external/images/media/7");
		// The shadow content resolver returns these bytes when the page opens the URI.
		shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
		// Delivering the result to the profile activity runs its picture handling as if the
		// gallery had answered.
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		assertTrue(manager.isProfilePictureChanged());
	}

	private void assertPhoto(String address) throws Exception {
		// The server's profile_picture has no scheme, so one is added to download it and confirm
		// it is not empty.
		try (InputStream in = new URL("http://" + address).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}
		assertEquals("http://" + address, manager.getImagePath());
	}

	private JSONObject stored(JSONObject account) throws Exception {
		// The stored profile is read by the account's email, using its token.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(Backend.SERVER + "/api/user/profile/"
				+ account.getString("email") + "?token=" + account.getString("token")).openConnection();
		try (InputStream in = c.getInputStream()) {
			// Only the "data" object is returned, which holds the saved fields.
			return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("data");
		}
	}

	/**
	 * Each call changes the height, saves, and checks the latest toast, so earlier fields keep
	 * their values.
	 */
	private void saveExpecting(String height, String toast) {
		type(R.id.heightedittext, height);
		click(R.id.btnsavepersonalprofile);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private void ok(AlertDialog dialog) {
		// Pressing the positive button runs the dialog's listener, which idling then completes.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id) {
		profile.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void type(int id, String value) {
		((EditText) profile.findViewById(id)).setText(value);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) profile.findViewById(id)).getText().toString();
	}

	private void select(int id, int position) {
		select(profile.getWindow().getDecorView(), id, position);
	}

	private void select(Dialog dialog, int id, int position) {
		select(dialog.getWindow().getDecorView(), id, position);
	}

	private void select(android.view.View root, int id, int position) {
		((Spinner) root.findViewById(id)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
