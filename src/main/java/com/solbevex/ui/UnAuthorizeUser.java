/*
 * onCreate runs InvalidateToken, which either relaunches the activity through the application
 * context or looks for the signed-in account. The match is made by comparing the session's email
 * with account names, ignoring case. On a match, the session's account data is cleared, the token
 * is fetched and invalidated on a background thread, and then a toast shows and DeviceFound opens.
 * With no matching account, the activity finishes at once, without a toast.
 */
package com.solbevex.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.solbevex.account.SessionManager;
import com.solbevex.device.DeviceFound;

import java.io.IOException;
import java.util.HashMap;

/**
 * Clears the cached auth token of the logged-in account, then sends the user to DeviceFound.
 * Callers create it with new, so it has no Context: InvalidateToken then starts it as the
 * activity it is, and onCreate does the work.
 */
public class UnAuthorizeUser extends Activity {
	private AccountManager mAccountManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InvalidateToken();
	}

	public void InvalidateToken() {
		// The base context is null only on an instance never attached as an activity. This path
		// relies on NumaForceApplication.onCreate having set its static context.
		if (getBaseContext() == null) {
			Intent intent = new Intent(NumaForceApplication.context, UnAuthorizeUser.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			NumaForceApplication.context.startActivity(intent);
			return;
		}
		mAccountManager = AccountManager.get(this);

		SessionManager sessionManager;
		sessionManager = new SessionManager(this);
		// An empty array skips the loop and goes straight to finish.
		Account[] accounts =mAccountManager.getAccountsByType("com.numaforceversiontwo"); 
		HashMap<String, String> user = sessionManager.getAllUserDetails();
		for (int i = 0; i < accounts.length; i++) {
			Log.d("userEmailId","" + user.get("user_emailid"));
			Log.d("AccountEmailId",accounts[i].name.toString());
			System.out.println("Accountss are" + accounts[i].name);
			// A missing email yields null, and equalsIgnoreCase(null) is false, so no account
			// matches.
			if (accounts[i].name.toString().equalsIgnoreCase(
					user.get("user_emailid"))) {
				// The next sign-in must store its new token and the account's data again.
				sessionManager.setUserAccountDetails(null, null);
				sessionManager.setFirstLoginStatusForParticularAccount(null, false);
				invalidateAuthToken(accounts[i], "Full access");
				return;
			}
		}
		finish();
	}
	private void invalidateAuthToken(final Account account, final String authTokenType) {
	    // getAuthToken returns a future at once, and passing this activity lets the authenticator
	    // show its own screen if needed.
	    final AccountManagerFuture<Bundle> future = 
	            this.mAccountManager.getAuthToken(account, authTokenType, null, this, null, null);

	    new AsyncTask<Void, Void, Void>() {

	        @Override
	        protected Void doInBackground(Void... params) {
	            Bundle bnd = null;
	            try {
	                // getResult blocks, so it runs off the main thread. Any of these exceptions
	                // leaves bnd null, skips the invalidation, and onPostExecute still runs.
	                bnd = future.getResult();
	            } catch (OperationCanceledException e) {
	                e.printStackTrace();
	            } catch (AuthenticatorException e) {
	                e.printStackTrace();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	            if (bnd != null) {
	                final String authtoken = bnd.getString(AccountManager.KEY_AUTHTOKEN);
	                // Removes this token from the AccountManager cache, so the next getAuthToken
	                // must fetch a new one.
	                mAccountManager.invalidateAuthToken(account.type, authtoken);
	            }
	            return null;
	        }
	        @Override
	        protected void onPostExecute(Void result) {
	            // onPostExecute runs on the main thread, where toasts and starting activities are
	            // allowed.
	            makeToast("TOKEN EXPIRED,PLEASE LOGIN AGAIN");
	            // launch next activity
	            Intent i = new Intent(UnAuthorizeUser.this, DeviceFound.class);
				startActivity(i);
				finish();
	        }
	    }.execute();

	}

	public void makeToast(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		// Centred, so the message does not appear in the default position near the bottom.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

}
