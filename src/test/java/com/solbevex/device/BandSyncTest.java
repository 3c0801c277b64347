/*
 * Drives a full band sync through the weekly activities screen and checks its outcomes: the band's
 * logged steps stored as today's total, an older day table dropped, and the pending records
 * uploaded and then cleared. Each test calls syncNow, which stores the band and an old last-sync
 * stamp, launches the screen and clicks SYNC NOW; the result is read back from the notification
 * with id 0 through text. call posts form data straight to the server, to create a session first
 * and to read the uploaded stats back at the end.
 */
package com.solbevex.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.widget.Button;

import com.solbevex.account.SessionManager;
import com.solbevex.activities.ActivitiesTabAct;
import com.solbevex.band.Band;
import com.solbevex.harness.Host;
import com.torbenix.numafitversiontwo.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sync from the weekly screen's SYNC NOW, against the band and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BandSyncTest {

	Application app = RuntimeEnvironment.getApplication();
	SessionManager manager = new SessionManager(app);

	@Test
	public void syncStoresTheBandsStepsUploadsThemAndMarksThemSynced() throws Exception {
		// A profile id built from nanoTime gives each run its own account, so the stats read back
		// at the end hold only this run's upload.
		JSONObject session = call("/api/oauth/fb_login", "profile_id=band" + System.nanoTime()).getJSONObject("data");
		manager.setUserAccountDetails(session.getString("token"), session.getString("_id"));
		// The expected figure is the sum over every slot in the band's log; it is checked against
		// both the local day total and the server's stats.
		int steps = 0;
		for (Band.Slot slot : Band.get().log)
			steps += slot.steps;
		BLEDBHelper.init(app);
		Calendar twoDaysAgo = Calendar.getInstance();
		twoDaysAgo.add(Calendar.DATE, -2);
		// A day table two days old, which the sync is expected to drop.
		String oldTable = BLEDBHelper.getInstance().createDayRecordTable(twoDaysAgo.getTime());

		syncNow();

		assertEquals("SYNC SUCCESSFULL", text(0));
		BLEDBHelper db = BLEDBHelper.getInstance();
		assertEquals(steps, db.getDayTotalStep(new Date()));
		assertFalse(db.checkTableExsist(oldTable));
		// The upload completes asynchronously, so the test polls up to 100 times at 100 ms, about
		// ten seconds, for the pending records to empty before asserting.
		for (int i = 0; i < 100 && !db.getAllNumaRecords("").isEmpty(); i++)
			Thread.sleep(100);
		assertTrue(db.getAllNumaRecords("").isEmpty());
		// The activity table must still hold records after the pending list has emptied.
		assertTrue(!db.getAllNumaRecordsFromNumaActivityTable().isEmpty());
		JSONArray stats = call("/api/activities/stats", "user_id=" + session.getString("_id") + "&token="
				+ session.getString("token")).getJSONObject("data").getJSONArray("stats");
		// Summed over every stats entry; the total must equal the band's logged steps.
		int uploaded = 0;
		for (int i = 0; i < stats.length(); i++)
			uploaded += stats.getJSONObject(i).getInt("steps");
		assertEquals(steps, uploaded);
	}

	@Test
	public void aBandWithNothingNewSaysSo() {
		// An empty log leaves the band nothing to report, so the sync must end on NO DATA TO SYNC
		// and store no pending records.
		Band.get().log.clear();

		syncNow();

		assertEquals("NO DATA TO SYNC", text(0));
		assertTrue(BLEDBHelper.getInstance().getAllNumaRecords("").isEmpty());
	}

	/** The app connects the stored band at start; the weekly screen offers SYNC NOW after a month without one. */
	private void syncNow() {
		manager.setWristBandDetails(Band.NAME, Band.ADDRESS);
		manager.setLastSyncInfo("01/01/2020", "10:00 AM");
		Activity weekly = Host.launch(ActivitiesTabAct.class);
		Button sync = (Button) weekly.findViewById(R.id.btnreviewoperation);
		assertEquals("SYNC NOW", sync.getText().toString());
		sync.performClick();
		// Idling the main looper lets the connection, the band reads and the result notification
		// run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		// Reads the text of the notification posted with the given id; if none was posted, n is
		// null and the call fails with a NullPointerException.
		Notification n = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(id);
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private static JSONObject call(String path, String form) throws Exception {
		// setDoOutput makes the connection send the form as a POST body.
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.tracker.example" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes Scanner return the whole body as one token, parsed as a
			// single JSON object; an empty body makes next throw.
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}
}
