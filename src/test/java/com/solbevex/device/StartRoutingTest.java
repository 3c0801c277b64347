package com.solbevex.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import com.solbevex.account.AuthenticatorActivity;
import com.solbevex.account.SessionManager;
import com.solbevex.band.Band;
import com.solbevex.harness.Host;
import com.solbevex.ui.MainActivity;
import com.torbenix.numafitversiontwo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The launcher routes by the stored band and token; ActDeviceSelect's login opens the sign-in. */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {

	Application app = RuntimeEnvironment.getApplication();
	SessionManager session = new SessionManager(app);

	@Test
	public void loginGoesToSearchThenToSignInThenToTheMainScreen() {
		assertTrue(login() instanceof SearchDevice);

		session.setWristBandDetails(Band.NAME, Band.ADDRESS);
		assertTrue(login() instanceof DeviceFound);

		session.setUserAccountDetails("a-token", "a-user");
		assertTrue(login() instanceof MainActivity);
	}

	@Test
	public void withoutBluetoothLeItSaysSoAndCloses() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		Activity first = Host.launch(FirstViewActivity.class);
		first.findViewById(R.id.login).performClick();

		assertEquals("NO BLE SUPPORT", ShadowToast.getTextOfLatestToast());
		assertTrue(first.isFinishing());
	}

	@Test
	public void deviceSelectLoginOpensTheSignIn() {
		Host.launch(ActDeviceSelect.class).findViewById(R.id.loginbtn).performClick();
		assertTrue(Host.until(() -> Host.follow() instanceof AuthenticatorActivity));
	}

	private Activity login() {
		Host.launch(FirstViewActivity.class).findViewById(R.id.login).performClick();
		return Host.follow();
	}
}
