package com.solbevex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solbevex.account.SessionManager;
import com.solbevex.band.Band;
import com.solbevex.device.BLEDBHelper;
import com.solbevex.device.BLEDataProcessor;
import com.solbevex.device.SearchDevice;
import com.solbevex.harness.Host;
import com.torbenix.numafitversiontwo.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** TODAY, the first screen of MainActivity: the band's figures against the goals, and the band's state. */
@RunWith(RobolectricTestRunner.class)
public class ActTodayFragmentTest {

	Application app = RuntimeEnvironment.getApplication();
	SessionManager manager = new SessionManager(app);

	@Test
	public void showsTheBandsFiguresAgainstTheGoalsAndFollowsItsRealTimeFrames() {
		shadowOf(Looper.getMainLooper()).idle(); // the app has started with no band stored
		manager.setWristBandDetails(Band.NAME, Band.ADDRESS);
		// The first three goals become the ring maxima: 12000 steps, 9000 distance, 500 calories.
		manager.setDailyGoalUpdate("12000", "9000", "500", null, "0", "2", "2200");
		manager.setLastSyncInfo("15/06/2024", "10:05 AM");
		Band band = Band.get();
		band.log.clear();
		band.log.add(new Band.Slot(System.currentTimeMillis(), 3000, 120, 21000, 0)); // 2100 m
		Activity main = Host.launch(MainActivity.class);
		assertEquals("LAST SYNC : 15/06/2024 10:05 AM", text(main, R.id.txtlastsync));

		main.findViewById(R.id.btnconnectband).performClick();
		// The status changes on the click itself, before the looper runs the connection.
		assertEquals("CONNECTING ...", text(main, R.id.txtbandstatus));
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog connecting = ShadowAlertDialog.getLatestAlertDialog(); // closed once the band is ready
		assertEquals("Please press  button visible on band 2 times", text(connecting, R.id.hint1));
		assertEquals("BAND CONNECTED", text(main, R.id.txtbandstatus));
		assertEquals("BATTERY : 85 %", text(main, R.id.txtbattery));
		// Each ring holds the band total as progress, the goal as max, and the total as text.
		assertRing(main, R.id.circlesteps, 3000, 12000, "3000");
		assertRing(main, R.id.circledistance, 2100, 9000, "2100");
		assertRing(main, R.id.circlecalories, 120, 500, "120");

		// A second slot adds 1000 steps, 40 calories and 700 m, so the totals become 4000 and 2100
		// + 700 = 2800.
		band.log.add(new Band.Slot(System.currentTimeMillis(), 1000, 40, 7000, 0));
		BLEDataProcessor.getInstance().startRealtimeStep(); // the band answers with its new totals
		shadowOf(Looper.getMainLooper()).idle();

		assertRing(main, R.id.circlesteps, 4000, 12000, "4000");
		assertRing(main, R.id.circledistance, 2800, 9000, "2800");
		// The step total is also written to the database under today's date.
		assertEquals(4000, BLEDBHelper.getInstance().getLastSyncStep(new SimpleDateFormat("dd/MM/yyyy").format(new Date())));
	}

	@Test
	public void withNoBandRegisteredConnectOffersASearch() {
		shadowOf(Looper.getMainLooper()).idle();
		Activity main = Host.launch(MainActivity.class);
		assertEquals("BAND NOT CONNECTED", text(main, R.id.txtbandstatus));
		assertEquals("BATTERY : - -", text(main, R.id.txtbattery));
		assertEquals("LAST SYNC : NEVER", text(main, R.id.txtlastsync));

		main.findViewById(R.id.btnconnectband).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("NO DEVICE REGISTERED", shadowOf(dialog).getTitle().toString());
		assertEquals("BAND NOT CONNECTED", text(main, R.id.txtbandstatus));
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnconnectband).getVisibility());

		// Accepting the offer opens SearchDevice, tells it which screen asked, and finishes
		// MainActivity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity search = Host.follow();

		assertEquals(SearchDevice.class, search.getClass());
		assertEquals("MainActivity", search.getIntent().getStringExtra("screen"));
		assertTrue(main.isFinishing());
	}

	private static void assertRing(Activity main, int id, int progress, int max, String title) {
		CircularProgressBar ring = (CircularProgressBar) main.findViewById(id);
		assertEquals(progress, ring.getProgress());
		assertEquals(max, ring.getMax());
		assertEquals(title, ring.getTitle());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads views inside the dialog's own layout.
	 */
	private static String text(AlertDialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}
}
