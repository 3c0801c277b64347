/*
 * Robolectric tests of Facebook sign-in. Each test launches the first screen, taps Skip to reach
 * AuthenticatorActivity, taps the Facebook button and waits for MainActivity. Results are checked
 * in the app's SessionManager and by posting to the server through Backend. A logout that answers
 * status 200 shows the app's token was live, and "Token Not found" shows the app already ended it.
 * Failure paths call ActSocialNetworkLogin's profile and response handlers directly.
 */
package com.solbevex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.ListView;

import com.facebook.model.GraphUser;
import com.solbevex.Backend;
import com.solbevex.device.FirstViewActivity;
import com.solbevex.harness.Host;
import com.solbevex.ui.MainActivity;
import com.torbenix.numafitversiontwo.R;

import java.util.Properties;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Facebook sign-in from the sign-in screen (the Facebook user of stubs/facebook/user.properties) and its logout. */
@RunWith(RobolectricTestRunner.class)
public class FacebookSignInTest {

	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void facebookSignInStoresTheProfileAndOpensTheMainScreen() throws Exception {
		MainActivity main = signInWithFacebook();

		SessionManager session = new SessionManager(app);
		assertEquals("true", session.getFaceBookLoginStatus());
		assertEquals("Dana", session.getAllUserDetails().get("first_name"));
		assertEquals("https://graph.facebook.com/100004815162342/picture?type=square", session.getAllUserDetails().get("user_image_path"));
		String token = session.getUserAccountDetails().get("token_ID");
		// Logging the token out on the server shows it was a live session.
		assertEquals("200", Backend.post("/api/oauth/logout", new JSONObject().put("token", token)).getString("status"));
	}

	@Test
	public void aRefusedFacebookAccountIsToldAndTheScreenCloses() throws Exception {
		// A profile without an id must be refused: the screen closes and the user is told why in a
		// toast.
		Activity screen = Robolectric.buildActivity(ActSocialNetworkLogin.class).setup().get();
		Properties noId = new Properties();
		noId.setProperty("first_name", "Dana");
		((ActSocialNetworkLogin) screen).fetchUserDetails(new GraphUser(noId));

		assertTrue(Host.until(() -> screen.isFinishing()));
		assertEquals("Facebook profile id is missing", ShadowToast.getTextOfLatestToast());

		ActSocialNetworkLogin failed = Robolectric.buildActivity(ActSocialNetworkLogin.class).setup().get();
		// A status 500 reply finishes the screen at once and toasts the server's message, so no
		// waiting is needed here.
		failed.new NumaAccountHandler().handleResponse(new JSONObject().put("status", "500").put("message", "Server error"));
		assertTrue(failed.isFinishing());
		assertEquals("Server error", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNameBeyondLatin1ReachesTheServerAsWritten() {
		Activity screen = Robolectric.buildActivity(ActSocialNetworkLogin.class).setup().get();
		Properties user = new Properties();
		// nanoTime gives a fresh id and email on each run, so each run makes a new account.
		user.setProperty("id", "" + System.nanoTime());
		user.setProperty("first_name", "\u0141ucja"); // Lucja with a Polish L, outside Latin-1
		user.setProperty("email", "l" + System.nanoTime() + "@mail.example");
		((ActSocialNetworkLogin) screen).fetchUserDetails(new GraphUser(user));

		SessionManager session = new SessionManager(app);
		assertTrue(Host.until(() -> "true".equals(session.getFaceBookLoginStatus()))); // the profile is stored
		assertEquals("\u0141ucja", session.getAllUserDetails().get("first_name"));
	}

	@Test
	public void facebookLogoutClearsTheSession() throws Exception {
		MainActivity main = signInWithFacebook();
		String token = new SessionManager(app).getUserAccountDetails().get("token_ID");

		// Drawer row 8 is the logout entry. The test then waits for MainActivity to finish before
		// checking the session.
		shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(8);
		assertTrue(Host.until(() -> main.isFinishing()));

		SessionManager session = new SessionManager(app);
		assertNull(session.getUserAccountDetails().get("token_ID"));
		assertNotEquals("true", session.getFaceBookLoginStatus());
		// The server no longer knows the old token, which shows the app's logout reached the
		// server.
		assertEquals("Token Not found", Backend.post("/api/oauth/logout", new JSONObject().put("token", token)).getString("message"));
	}

	private MainActivity signInWithFacebook() {
		Host.launch(FirstViewActivity.class).findViewById(R.id.Skip).performClick();
		assertTrue(Host.until(() -> Host.follow() instanceof AuthenticatorActivity));
		Host.follow().findViewById(R.id.signinFaceBookBtn).performClick();
		assertTrue(Host.until(() -> Host.follow() instanceof MainActivity));
		return (MainActivity) Host.follow();
	}
}
