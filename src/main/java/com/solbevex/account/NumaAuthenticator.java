/*
 * Signs users in for the account framework. addAccount always answers with an intent for
 * AuthenticatorActivity. getAuthToken first tries the cached token, then a fresh sign-in with the
 * stored password through signIn, and only then falls back to that same screen. signIn posts the
 * email and password as JSON and reads the token from the reply's data object. The remaining
 * callbacks report no features or return nothing.
 */
package com.solbevex.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.solbevex.http.ApiURL;
import com.solbevex.http.HttpManager;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * The authenticator of AccountGeneral.ACCOUNT_TYPE accounts: adding an account and a missing
 * token both lead to AuthenticatorActivity; a stored password signs in again without it.
 */
public class NumaAuthenticator extends AbstractAccountAuthenticator {

	/**
	 * Used to build the AuthenticatorActivity intents and to get the AccountManager.
	 */
	private final Context mContext;

	public NumaAuthenticator(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * No sign-in happens here: the KEY_INTENT bundle makes AccountManager launch the screen, and
	 * the response carried in the intent lets that screen report the new account back.
	 */
	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
			String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {
		Intent intent = new Intent(mContext, AuthenticatorActivity.class);
		intent.putExtra(AuthenticatorActivity.ARG_ACCOUNT_TYPE, accountType);
		intent.putExtra(AuthenticatorActivity.ARG_AUTH_TYPE, authTokenType);
		intent.putExtra(AuthenticatorActivity.ARG_IS_ADDING_NEW_ACCOUNT, true);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}

	/**
	 * The stored token; else a new one from signing in with the stored password; else the sign-in
	 * screen for this account.
	 */
	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
			String authTokenType, Bundle options) throws NetworkErrorException {
		AccountManager am = AccountManager.get(mContext);
		// peekAuthToken only reads the cache; it makes no network call, and TextUtils.isEmpty
		// treats a null token and an empty one alike.
		String authToken = am.peekAuthToken(account, authTokenType);
		if (TextUtils.isEmpty(authToken)) {
			String password = am.getPassword(account);
			// Without a stored password there is nothing to retry with, so control falls through
			// to the sign-in screen.
			if (password != null)
				authToken = signIn(account.name, password);
		}
		Bundle result = new Bundle();
		// A token from the cache or from signIn is returned together with the account's name and
		// type.
		if (!TextUtils.isEmpty(authToken)) {
			result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
			result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
			result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
			return result;
		}
		// The intent carries the account name as well as the type, so the screen works on this
		// existing account rather than adding one.
		Intent intent = new Intent(mContext, AuthenticatorActivity.class);
		intent.putExtra(AuthenticatorActivity.ARG_ACCOUNT_NAME, account.name);
		intent.putExtra(AuthenticatorActivity.ARG_ACCOUNT_TYPE, account.type);
		intent.putExtra(AuthenticatorActivity.ARG_AUTH_TYPE, authTokenType);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		result.putParcelable(AccountManager.KEY_INTENT, intent);
		return result;
	}

	/* POST /api/oauth/login as AuthenticatorActivity sends it; the token, or null when refused */
	private String signIn(String email, String password) throws NetworkErrorException {
		try {
			JSONObject user = new JSONObject();
			user.put("email", email);
			user.put("password", password);
			// The body is a JSON string such as {"email":"...","password":"..."}.
			HttpPost httpPost = new HttpPost(ApiURL.USERSIGNIN);
			httpPost.setEntity(new StringEntity(user.toString()));
			JSONObject json = HttpManager.execute(ApiURL.HTTP_HOST, httpPost);
			// status is compared as text, ignoring case. A missing status makes getString throw,
			// which ends in the catch below.
			if (json.getString("status").equalsIgnoreCase("200") && json.has("data"))
				return json.getJSONObject("data").getString("token");
			Log.d("NumaAuthenticator", "sign-in refused: " + json.optString("message"));
			return null;
		} catch (Exception e) {
			// Transport and parse failures become NetworkErrorException, which getAuthToken passes
			// on instead of opening the sign-in screen; only a refusal returns null.
			throw new NetworkErrorException(e);
		}
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		// Unknown token types get a null label.
		if (AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS.equals(authTokenType))
			return AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS_LABEL;
		else if (AccountGeneral.AUTHTOKEN_TYPE_READ_ONLY.equals(authTokenType))
			return AccountGeneral.AUTHTOKEN_TYPE_READ_ONLY_LABEL;
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
			String[] features) throws NetworkErrorException {
		// Every feature query is answered false.
		Bundle result = new Bundle();
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return result;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
			Bundle options) throws NetworkErrorException {
		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
			String authTokenType, Bundle options) throws NetworkErrorException {
		return null;
	}
}
