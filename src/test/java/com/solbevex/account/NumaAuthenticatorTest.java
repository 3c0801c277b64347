/*
 * Checks the three answers the app's authenticator gives to AccountManager.getAuthToken for
 * accounts stored like AuthenticatorActivity stores them. If the account holds a token, that token
 * is returned. If it holds none, the stored password signs in again. If that sign-in is refused,
 * the answer is an intent for the sign-in screen.
 */
package com.solbevex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import com.solbevex.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The authenticator's answer to getAuthToken: the stored token, else a sign-in with the stored password, else the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class NumaAuthenticatorTest {

	AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());

	@Test
	public void theStoredTokenIsGiven() throws Exception {
		Account account = add(Backend.signUp(), "stored-token");
		assertEquals("stored-token", token(account).getString(AccountManager.KEY_AUTHTOKEN));
	}

	@Test
	public void withoutATokenTheStoredPasswordSignsInAgain() throws Exception {
		Account account = add(Backend.signUp(), null);
		String token = token(account).getString(AccountManager.KEY_AUTHTOKEN);

		// The new token is also stored back on the account, and logging it out with status 200
		// shows it is live on the server.
		assertEquals(token, accounts.peekAuthToken(account, "Full access"));
		assertEquals("200", Backend.post("/api/oauth/logout", new JSONObject().put("token", token)).getString("status"));
	}

	@Test
	public void whenNeitherWorksItAnswersWithTheSignInScreen() throws Exception {
		String[] refused = Backend.signUp();
		// Replacing the password makes the server refuse the sign-in with the stored credentials.
		refused[1] = "changed-since";
		Account account = add(refused, null);

		Intent signIn = token(account).getParcelable(AccountManager.KEY_INTENT);
		assertEquals(AuthenticatorActivity.class.getName(), signIn.getComponent().getClassName());
		assertEquals(account.name, signIn.getStringExtra(AuthenticatorActivity.ARG_ACCOUNT_NAME));
		assertNotEquals(null, signIn.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE));
	}

	/* An account as AuthenticatorActivity stores it. */
	private Account add(String[] credentials, String token) {
		Account account = new Account(credentials[0], AccountGeneral.ACCOUNT_TYPE);
		accounts.addAccountExplicitly(account, credentials[1], null);
		// A null token leaves the account with no token of type "Full access", which makes the
		// authenticator fall back to the stored password.
		accounts.setAuthToken(account, "Full access", token);
		return account;
	}

	private Bundle token(Account account) throws Exception {
		// getResult blocks until the authenticator answers; false means the user is not notified
		// when authentication fails.
		return accounts.getAuthToken(account, "Full access", null, false, null, null).getResult();
	}
}
