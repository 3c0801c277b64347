/*
 * Runs MainActivity and FirstViewActivity against the Band test double, whose stored name and
 * address let the app's service reach it. The connect button opens a connecting dialog that closes
 * once the band answers; from then on TODAY's status text and SessionManager's connected flag
 * follow the band until it leaves. The tests also check that the no-device prompt and the
 * application's own connecting dialog attach to the window of the activity on screen. Cancelling
 * the connecting dialog is checked to close it after the service has been stopped.
 */
package com.solbevex.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.solbevex.account.SessionManager;
import com.solbevex.band.Band;
import com.solbevex.harness.Host;
import com.solbevex.ui.MainActivity;
import com.solbevex.ui.NumaForceApplication;
import com.torbenix.numafitversiontwo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Connect the band from TODAY: the connecting dialog closes and TODAY follows the band's state; the app's own prompts. */
@RunWith(RobolectricTestRunner.class)
public class BandConnectionTest {

	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void connectShowsTheBandConnectedUntilItGoesOutOfRange() {
		shadowOf(Looper.getMainLooper()).idle(); // the app has started with no band stored
		SessionManager manager = new SessionManager(app);
		// Band and account are stored only after start-up, so nothing connects until the button is
		// pressed.
		manager.setWristBandDetails(Band.NAME, Band.ADDRESS);
		manager.setUserAccountDetails("token", "user");
		Activity main = Host.launch(MainActivity.class);
		TextView status = (TextView) main.findViewById(R.id.txtbandstatus);

		assertEquals("BAND NOT CONNECTED", status.getText().toString());

		main.findViewById(R.id.btnconnectband).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The latest alert is the connecting dialog: it carries the cancel button and has already
		// been dismissed.
		AlertDialog connecting = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(connecting.findViewById(R.id.btnCancelConnectivity) != null);
		assertFalse(connecting.isShowing());
		assertTrue(manager.isBandConnected());
		assertEquals("BAND CONNECTED", status.getText().toString());
		assertEquals(1, Band.get().count(0x84)); // the band's clock was set

		// The band leaving; after idling, both the flag and the status text revert.
		Band.get().leave();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(manager.isBandConnected());
		assertEquals("BAND NOT CONNECTED", status.getText().toString());
	}

	@Test
	public void atStartWithNoBandTheAppOffersASearchOverTheLauncher() {
		Activity first = Host.launch(FirstViewActivity.class);
		// Launching alone brings up the offer, since no band is stored.
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("NO DEVICE REGISTERED", shadowOf(offer).getTitle().toString());
		// in the launcher's window: Android adds no dialog window without an activity's token
		assertEquals(first.getWindow().getAttributes().token, offer.getWindow().getAttributes().token);

		// The positive button starts SearchDevice.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.follow() instanceof SearchDevice);
	}

	@Test
	public void cancelClosesTheConnectingDialogOnceTheServiceHasStopped() {
		SessionManager manager = new SessionManager(app);
		manager.setWristBandDetails("KY-0000", "00:11:22:33:44:55"); // a band that never answers
		manager.setUserAccountDetails("token", "user");
		MainActivity main = (MainActivity) Host.launch(MainActivity.class);
		main.findViewById(R.id.btnconnectband).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog connecting = ShadowAlertDialog.getLatestAlertDialog();
		// The service is stopped before cancel is pressed.
		main.stopLeService();
		connecting.findViewById(R.id.btnCancelConnectivity).performClick();
		assertFalse(connecting.isShowing());

		NumaForceApplication numa = (NumaForceApplication) app; // the app's own, over the screen that shows
		// Shown by the application rather than an activity; the token check shows it lands in
		// MainActivity's window.
		numa.showBandConnectivityDialog();
		connecting = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getWindow().getAttributes().token, connecting.getWindow().getAttributes().token);
		numa.stopLeService();
		connecting.findViewById(R.id.btnCancelConnectivity).performClick();
		assertFalse(connecting.isShowing());
	}
}
