/*
 * Checks where the launcher's login button leads and what the sign-in screen does with replies it
 * cannot use. login launches FirstViewActivity, clicks login and returns the activity started
 * next: SearchDevice with no stored band, DeviceFound with a band but no token, MainActivity with
 * both. The other tests drive DeviceFound's response handlers directly, turn off the BLE feature,
 * and follow ActDeviceSelect's login to the sign-in screen.
 */
package com.solbevex.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.solbevex.account.AuthenticatorActivity;
import com.solbevex.account.SessionManager;
import com.solbevex.band.Band;
import com.solbevex.harness.Host;
import com.solbevex.track.CustomDialog;
import com.solbevex.ui.MainActivity;
import com.torbenix.numafitversiontwo.R;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The launcher routes by the stored band and token; ActDeviceSelect's login opens the sign-in. */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {

	Application app = RuntimeEnvironment.getApplication();
	SessionManager session = new SessionManager(app);

	@Test
	public void loginGoesToSearchThenToSignInThenToTheMainScreen() {
		// A fresh session holds neither a band nor a token.
		assertTrue(login() instanceof SearchDevice);

		session.setWristBandDetails(Band.NAME, Band.ADDRESS);
		assertTrue(login() instanceof DeviceFound);

		session.setUserAccountDetails("a-token", "a-user");
		assertTrue(login() instanceof MainActivity);
	}

	/** Login drops the band's day tables from two days ago and before, and keeps yesterday's. */
	@Test
	public void loginDropsTheOldDayTables() {
		BLEDBHelper.init(app);
		BLEDBHelper db = BLEDBHelper.getInstance();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -1);
		// createDayRecordTable returns the new table's name, used to check afterwards whether
		// login kept or dropped it.
		String yesterday = db.createDayRecordTable(day.getTime());
		day.add(Calendar.DATE, -1);
		String twoDaysAgo = db.createDayRecordTable(day.getTime());

		login();

		assertTrue(db.checkTableExsist(yesterday));
		assertFalse(db.checkTableExsist(twoDaysAgo));
	}

	/** A profile, activity or goals reply the sign-in cannot use closes its dialog and says so. */
	@Test
	public void theSignInSaysWhenAReplyFails() throws Exception {
		session.setWristBandDetails(Band.NAME, Band.ADDRESS);
		DeviceFound found = (DeviceFound) Host.launch(DeviceFound.class);
		found.account = "me@mail.test";

		// Each handler gets a freshly shown progress dialog, so each assertion shows that this
		// handler, not an earlier one, dismissed it.
		found.ringProgressDialog = CustomDialog.show(found, "", true, true);
		// A date of birth in day/month/year form fails the handler's date parse, and the parse
		// exception's message is what the alert shows.
		found.new ProfileHandler().handleResponse(new JSONObject("{status:'200',data:{id:'u1',date_of_birth:'14/03/1990'}}"));
		assertFalse(found.ringProgressDialog.isShowing());
		// The alert appears only once the main looper has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Unparseable date: \"14/03/1990\"", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		found.ringProgressDialog = CustomDialog.show(found, "", true, true);
		// A non-200 status must close the dialog too.
		found.new FetchActivitiesHandler().handleResponse(new JSONObject("{status:'500',message:'Server error'}"));
		assertFalse(found.ringProgressDialog.isShowing());

		found.ringProgressDialog = CustomDialog.show(found, "", true, true);
		// A 200 status whose data is an empty array is still a reply the handler cannot use, and
		// it must close the dialog.
		found.new ChangeGoalHandler().handleResponse(new JSONObject("{status:'200',data:[]}"));
		assertFalse(found.ringProgressDialog.isShowing());
	}

	@Test
	public void withoutBluetoothLeItSaysSoAndCloses() {
		// With no BLE feature, the login click must toast NO BLE SUPPORT and finish the activity
		// instead of routing on.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		Activity first = Host.launch(FirstViewActivity.class);
		first.findViewById(R.id.login).performClick();

		assertEquals("NO BLE SUPPORT", ShadowToast.getTextOfLatestToast());
		assertTrue(first.isFinishing());
	}

	@Test
	public void deviceSelectLoginOpensTheSignIn() {
		Host.launch(ActDeviceSelect.class).findViewById(R.id.loginbtn).performClick();
		// The sign-in screen may not have started by the time the click returns, so the test polls
		// until the followed activity is AuthenticatorActivity.
		assertTrue(Host.until(() -> Host.follow() instanceof AuthenticatorActivity));
	}

	private Activity login() {
		// Each call launches a new FirstViewActivity, so the route reflects the session as it
		// stands at that moment.
		Host.launch(FirstViewActivity.class).findViewById(R.id.login).performClick();
		return Host.follow();
	}
}
