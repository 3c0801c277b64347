/*
 * Checks what the app sends to and reads from the Band test double once a stored band is
 * connected: the details the band reports show in ActSettings' BAND VERSION dialog, and alerts
 * switched on in settings produce band commands. An incoming SMS is faked by swapping the cursor
 * behind the SMS inbox URI and notifying its observers, and a call by setting the TelephonyManager
 * call state. After each step the main looper is idled and Band.count is read for the command
 * code.
 */
package com.solbevex.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.solbevex.account.SessionManager;
import com.solbevex.band.Band;
import com.solbevex.profile.ActSettings;
import com.solbevex.ui.NumaForceApplication;
import com.torbenix.numafitversiontwo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BandDetailsAndAlertsTest {

	Application app = RuntimeEnvironment.getApplication();

	/** The app connects the stored band when it starts; the band's details show under BAND VERSION. */
	@Test
	public void settingsShowTheVersionTheBandReportedOnConnecting() {
		// Stored before idling, so start-up finds the band and connects it.
		new SessionManager(app).setWristBandDetails(Band.NAME, Band.ADDRESS);
		shadowOf(Looper.getMainLooper()).idle();

		ActSettings settings = Robolectric.setupActivity(ActSettings.class);
		settings.findViewById(R.id.bandVersion).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();

		// Each field of the dialog is compared with what the test band reports.
		assertEquals("102", text(dialog, R.id.txtversioncheckValue));
		assertEquals("HW1", text(dialog, R.id.txthardwareversioncheckvalue));
		assertEquals("BANDWORKS", text(dialog, R.id.txtmanufacturerValue));
		assertEquals("KY0001234", text(dialog, R.id.txtuniqueIdValue));
	}

	/** Anti-lost is set on the band when it connects; a new SMS (not an older one) and a ringing call make it vibrate. */
	@Test
	public void theAlertsSwitchedOnInSettingsReachTheBand() {
		// Idled before the band is stored, so start-up connects nothing; the connection comes only
		// after the toggles are set.
		shadowOf(Looper.getMainLooper()).idle();
		new SessionManager(app).setWristBandDetails(Band.NAME, Band.ADDRESS);
		ActSettings settings = Robolectric.setupActivity(ActSettings.class);
		// All three toggles are switched on before connecting, so the settings are in place when
		// the band connects.
		settings.findViewById(R.id.togglesmsnotify).performClick();
		settings.findViewById(R.id.togglecallnotify).performClick();
		settings.findViewById(R.id.toggleantilostnotify).performClick();
		((NumaForceApplication) app).connectLeService();
		shadowOf(Looper.getMainLooper()).idle();
		Band band = Band.get();
		// Connecting sends one command of code 0x83.
		assertEquals(1, band.count(0x83));

		RoboCursor inbox = new RoboCursor();
		inbox.setColumnNames(java.util.Arrays.asList("address", "date"));
		// The inbox row is dated an hour back.
		inbox.setResults(new Object[][] { { "5550100", System.currentTimeMillis() - 3600000 } });
		Uri uri = Uri.parse(BleSmsReceiveNotify.SMS_URI_INBOX);
		shadowOf(app.getContentResolver()).setCursor(uri, inbox);
		app.getContentResolver().notifyChange(uri, null); // an hour-old text marked read: nothing new
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, band.count(0x85));

		inbox = new RoboCursor();
		inbox.setColumnNames(java.util.Arrays.asList("address", "date"));
		// Dated now, this row counts as new: the count for code 0x85 goes from 0 to 2.
		inbox.setResults(new Object[][] { { "5550100", System.currentTimeMillis() } });
		shadowOf(app.getContentResolver()).setCursor(uri, inbox);
		app.getContentResolver().notifyChange(uri, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, band.count(0x85));

		// The ringing state adds two more (2 to 4), and the return to idle adds one (4 to 5).
		TelephonyManager phone = (TelephonyManager) app.getSystemService(TelephonyManager.class);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, band.count(0x85));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, band.count(0x85));
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
