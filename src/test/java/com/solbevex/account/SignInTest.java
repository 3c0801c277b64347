/*
 * Robolectric tests of email sign-in through the app's authenticator, sign-up, forgotten password,
 * logout and token expiry. Each flow starts on the first screen and taps Skip to reach
 * AuthenticatorActivity. Host.until waits for the screen or state under test to appear, and the
 * test asserts that it does. Outcomes are read from AccountManager and SessionManager, from the
 * latest toast or alert dialog, and from the server's log and replies through Backend.
 */
package com.solbevex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.solbevex.Backend;
import com.solbevex.device.FirstViewActivity;
import com.solbevex.harness.Host;
import com.solbevex.ui.MainActivity;
import com.torbenix.numafitversiontwo.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in from DeviceFound through the app's authenticator, sign up, forgotten password, logout, token expiry. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	Application app = RuntimeEnvironment.getApplication();
	AccountManager accounts = AccountManager.get(app);

	@Test
	public void signInStoresTheAccountAndItsDataThenOpensTheMainScreen() throws Exception {
		String[] account = Backend.signUp();
		signIn(signInScreen(), account);
		assertTrue(Backend.logged("POST https://www.tracker.example/api/oauth/login"));

		SessionManager session = new SessionManager(app);
		// The account list is expected to hold only the account this test just signed in.
		Account added = accounts.getAccountsByType(AccountGeneral.ACCOUNT_TYPE)[0];
		assertEquals(account[0], added.name);
		assertEquals(accounts.peekAuthToken(added, "Full access"), session.getUserAccountDetails().get("token_ID"));
		assertEquals(account[0], session.getAllUserDetails().get("user_emailid"));
		// Signing in stamps the daily goal with today's date in dd/MM/yyyy.
		assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date()),
				session.getDailyGoal().get("dailygoallastupdated"));
	}

	@Test
	public void signInSaysWhatIsWrong() throws Exception {
		Activity screen = signInScreen();
		// With both fields empty, the check happens before any request and is told in a toast.
		screen.findViewById(R.id.signinRegisterbtn).performClick();
		assertEquals("EMAIL/PASSWORD CANNOT BE EMPTY", ShadowToast.getTextOfLatestToast());

		type(screen, Backend.signUp()[0], "wrong-password");
		assertTrue(Host.until(() -> told("Invalid email or password")));

		// a reply that lacks the token is told, and the loading box stops
		((AuthenticatorActivity) screen).incrementalHorizontalLoading();
		((AuthenticatorActivity) screen).new SignInHandler().handleResponse(new JSONObject("{\"status\":\"200\",\"data\":{}}"));
		// "No value for token" is what org.json says when getString is asked for a missing key.
		// Seeing it shows the handler turns that exception into a dialog and hides the loading
		// box.
		assertTrue(told("No value for token"));
		assertEquals(View.GONE, screen.findViewById(R.id.incrementingBoxView).getVisibility());

		// Clearing the active network makes the sign-in tap fail with a toast before it sends
		// anything.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		screen.findViewById(R.id.signinRegisterbtn).performClick();
		assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
		// None of the attempts above left an account behind.
		assertEquals(0, accounts.getAccountsByType(AccountGeneral.ACCOUNT_TYPE).length);
	}

	@Test
	public void signUpMailsAPassword() throws Exception {
		signInScreen().findViewById(R.id.textsigninnewuser).performClick();
		Activity signUp = Host.follow();
		EditText email = (EditText) signUp.findViewById(R.id.signupEmailAddress);
		email.setText("not-an-address");
		signUp.findViewById(R.id.btnSignUpDone).performClick();
		assertEquals("Enter a Valid Email Address", ShadowToast.getTextOfLatestToast());

		String address = "n" + System.nanoTime() + "@mail.example"; // a top-level domain of more than 4 letters
		email.setText(address);
		signUp.findViewById(R.id.btnSignUpDone).performClick();
		assertTrue(Host.until(() -> told("Your account has been created. Your password has been sent to " + address)));
		assertTrue(Backend.mailedPassword(address) != null);
		// The confirmation dialog is kept here because the handler call below opens a newer
		// dialog. Its button is pressed afterwards.
		AlertDialog created = ShadowAlertDialog.getLatestAlertDialog();
		((SignUpActivity) signUp).new SignUpHandler().handleResponse(new JSONObject().put("status", "500")); // without its message
		assertTrue(told("No value for message"));
		created.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The confirmation's positive button leads back to the sign-in screen.
		assertTrue(Host.follow() instanceof AuthenticatorActivity);
	}

	@Test
	public void forgotPasswordMailsANewOne() throws Exception {
		String[] account = { "f" + System.nanoTime() + "@mail.example", null };
		// The account is made directly on the server, and its first mailed password is kept to
		// compare against the reset.
		Backend.post("/api/oauth/signup", new JSONObject().put("email", account[0]));
		account[1] = Backend.mailedPassword(account[0]);
		signInScreen().findViewById(R.id.textForgotPassword).performClick();
		Activity forgot = Host.follow();
		EditText email = (EditText) forgot.findViewById(R.id.forgetPasswordEmailAddress);
		email.setText("nobody at mail");
		forgot.findViewById(R.id.btnForgetPasswordDone).performClick();
		assertEquals("Enter a Valid Email Address", ShadowToast.getTextOfLatestToast());

		email.setText(account[0]);
		forgot.findViewById(R.id.btnForgetPasswordDone).performClick();
		assertTrue(Host.until(() -> told("A new password has been sent to " + account[0])));
		// After the reset, the last password mailed to that address differs from the first one.
		assertNotEquals(account[1], Backend.mailedPassword(account[0]));
	}

	@Test
	public void logoutEndsTheSessionHereAndOnTheServer() throws Exception {
		MainActivity main = signIn(signInScreen(), Backend.signUp());
		String token = new SessionManager(app).getUserAccountDetails().get("token_ID");

		shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(8);
		assertTrue(Host.until(() -> Host.follow() instanceof FirstViewActivity));

		assertNull(new SessionManager(app).getUserAccountDetails().get("token_ID"));
		// Logout clears the account's auth token as well as the session token.
		assertNull(accounts.peekAuthToken(accounts.getAccountsByType(AccountGeneral.ACCOUNT_TYPE)[0], "Full access"));
		assertEquals("Token Not found", Backend.post("/api/oauth/logout", new JSONObject().put("token", token)).getString("message"));
	}

	@Test
	public void logoutEndsTheSessionWhenTheAccountsPromptIsCancelled() throws Exception {
		MainActivity main = signIn(signInScreen(), Backend.signUp());
		Account account = accounts.getAccountsByType(AccountGeneral.ACCOUNT_TYPE)[0];
		// With both the token and the password gone, logging out needs a fresh sign-in through the
		// account's prompt.
		accounts.invalidateAuthToken(account.type, accounts.peekAuthToken(account, "Full access"));
		accounts.setPassword(account, null); // nothing kept: the account asks for its password

		shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(8);
		assertTrue(Host.until(() -> Host.follow() instanceof AuthenticatorActivity));
		Host.follow().finish(); // closed without signing in: the account's prompt is cancelled
		// Cancelling that prompt still ends the session and returns to the first screen.
		assertTrue(Host.until(() -> Host.follow() instanceof FirstViewActivity));
		assertNull(new SessionManager(app).getUserAccountDetails().get("token_ID"));
	}

	@Test
	public void anExpiredTokenSendsBackToSignInWhichGivesANewOne() throws Exception {
		MainActivity main = signIn(signInScreen(), Backend.signUp());
		final SessionManager session = new SessionManager(app);
		final String old = session.getUserAccountDetails().get("token_ID");
		// Logging the token out on the server makes the app's stored token stale.
		Backend.post("/api/oauth/logout", new JSONObject().put("token", old)); // the server no longer knows it

		// Drawer row 6 makes a server request with the stale token, which brings the "TOKEN
		// EXPIRED,PLEASE LOGIN AGAIN" toast.
		shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(6); // CIRCLES asks the server
		assertTrue(Host.until(() -> Host.follow() != null && "TOKEN EXPIRED,PLEASE LOGIN AGAIN".equals(ShadowToast.getTextOfLatestToast())));
		// DeviceFound signs in again with the stored password
		assertTrue(Host.until(() -> Host.follow() instanceof MainActivity && session.getUserAccountDetails().get("token_ID") != null));

		String renewed = session.getUserAccountDetails().get("token_ID");
		assertNotEquals(old, renewed);
		// The renewed token is live, because the server accepts its logout with status 200.
		assertEquals(200, Backend.post("/api/oauth/logout", new JSONObject().put("token", renewed)).getInt("status"));
	}

	/* The sign-in DeviceFound starts after Skip on the launcher screen: the authenticator's screen. */
	private Activity signInScreen() {
		Host.launch(FirstViewActivity.class).findViewById(R.id.Skip).performClick();
		assertTrue(Host.until(() -> Host.follow() instanceof AuthenticatorActivity));
		return Host.follow();
	}

	private MainActivity signIn(Activity screen, String[] account) {
		type(screen, account[0], account[1]);
		assertTrue(Host.until(() -> Host.follow() instanceof MainActivity));
		return (MainActivity) Host.follow();
	}

	/**
	 * Matches only the message of the latest alert dialog; an older dialog with the same text does
	 * not count.
	 */
	private static boolean told(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && message.equals(shadowOf(dialog).getMessage().toString());
	}

	private void type(Activity screen, String email, String password) {
		((EditText) screen.findViewById(R.id.signinEmailAddress)).setText(email);
		((EditText) screen.findViewById(R.id.signinPassword)).setText(password);
		// The tap sends whatever the two fields hold, so an empty or invalid value reaches the
		// screen's own checks.
		screen.findViewById(R.id.signinRegisterbtn).performClick();
	}
}
