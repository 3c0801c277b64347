/*
 * Exercises the band search screen: with the band in range the scan lists it, and tapping it
 * stores its address and starts the next screen, chosen by the screen extra the search was opened
 * with. Opened from FirstViewActivity the pick leads to DeviceFound; opened from
 * BandProfileFragment it goes back to MainActivity. With the band out of range, ten seconds of
 * looper time end the scan on DeviceNotFound.
 */
package com.solbevex.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.solbevex.account.SessionManager;
import com.solbevex.band.Band;
import com.torbenix.numafitversiontwo.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Find a band: the scan lists the bands in range, the pick is stored and the flow goes on. */
@RunWith(RobolectricTestRunner.class)
public class SearchDeviceTest {

	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void thePickedBandIsStoredAndSignInFollows() {
		SearchDevice screen = Robolectric.buildActivity(SearchDevice.class,
				new Intent(app, SearchDevice.class).putExtra("screen", "FirstViewActivity")).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.deviceList);
		// populateItems lays out the list's rows so getChildAt(0) returns the first scanned band.
		shadowOf(list).populateItems();
		assertEquals(Band.NAME, ((TextView) list.getChildAt(0).findViewById(R.id.devicename)).getText().toString());

		// The tap both stores the address and starts the next activity, checked in that order
		// below.
		shadowOf(list).performItemClick(0);

		assertEquals(Band.ADDRESS, new SessionManager(app).getWristBandDetails().get("wristbandAddress"));
		assertEquals(DeviceFound.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void fromTheBandPageThePickGoesBackToTheMainScreen() {
		SearchDevice screen = Robolectric.buildActivity(SearchDevice.class,
				new Intent(app, SearchDevice.class).putExtra("screen", "BandProfileFragment")).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.deviceList);
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);

		assertEquals("com.solbevex.ui.MainActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withNoBandInRangeTheScanEndsOnNoBandFound() {
		// Taking the band out of range leaves the scan with nothing to list.
		Band.get().leave();
		Robolectric.buildActivity(SearchDevice.class).setup();
		// Ten seconds of looper time lets the scan run out and route on by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

		assertEquals(DeviceNotFound.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
