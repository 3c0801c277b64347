/*
 * Stand-in for Android's account service, the part Robolectric's ShadowAccountManager lacks: addAccount,
 * getAuthToken and getAuthTokenByFeatures go to the app's own authenticator (the service its manifest declares
 * for android.accounts.AccountAuthenticator), off the main thread as the system runs it. An Intent the
 * authenticator answers with is started from the caller's activity, and what that screen hands back
 * (AccountAuthenticatorActivity's result) goes to the caller's callback; a token the authenticator gives is kept
 * for the account, as the system keeps it. Accounts, passwords and tokens stay in ShadowAccountManager, one
 * store for the whole app as on a device.
 */
package com.solbevex.harness;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * Runs each account request on the app's authenticator service, bound once and reused, on a new
 * thread. The result completes a latch-based future whose callback is posted to the given handler,
 * or to the main looper when none is given.
 */
@Implements(AccountManager.class)
public class HostAccountManager extends ShadowAccountManager {

	private IAccountAuthenticator authenticator;

	/** The one account store of the app, whichever Context asks for it. */
	@Implementation
	protected static AccountManager get(Context context) {
		// The context is ignored, so a null one is accepted here; the real get throws
		// IllegalArgumentException for a null context.
		return (AccountManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACCOUNT_SERVICE);
	}

	@Implementation
	protected AccountManagerFuture<Bundle> addAccount(final String accountType, final String authTokenType,
			final String[] requiredFeatures, final Bundle options, Activity activity,
			AccountManagerCallback<Bundle> callback, Handler handler) {
		return ask(activity, null, new Answer(callback, handler), new Call() {
			public void on(IAccountAuthenticator a, IAccountAuthenticatorResponse r) throws RemoteException {
				a.addAccount(r, accountType, authTokenType, requiredFeatures, options);
			}
		});
	}

	@Implementation
	protected AccountManagerFuture<Bundle> getAuthToken(final Account account, final String authTokenType,
			final Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
		return ask(activity, authTokenType, new Answer(callback, handler), new Call() {
			public void on(IAccountAuthenticator a, IAccountAuthenticatorResponse r) throws RemoteException {
				a.getAuthToken(r, account, authTokenType, options);
			}
		});
	}

	@Implementation
	protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
			boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
		// notifyAuthFailure is dropped: an Intent from the authenticator only reaches the
		// callback. The system also posts a notification when the flag is true.
		return getAuthToken(account, authTokenType, options, (Activity) null, callback, handler);
	}

	/** With no account of the type the authenticator adds one, then gives its token; else the first account's. */
	@Implementation
	protected AccountManagerFuture<Bundle> getAuthTokenByFeatures(final String accountType, final String authTokenType,
			String[] features, final Activity activity, Bundle addAccountOptions, final Bundle getAuthTokenOptions,
			AccountManagerCallback<Bundle> callback, Handler handler) {
		final Answer answer = new Answer(callback, handler);
		final AccountManagerCallback<Bundle> relay = new AccountManagerCallback<Bundle>() {
			public void run(AccountManagerFuture<Bundle> future) {
				answer.take(future);
			}
		};
		// Existing accounts are matched by type alone, and features go only to addAccount. The
		// system also filters accounts by features and lets the user choose when several match.
		Account[] accounts = getAccountsByType(accountType);
		if (accounts.length > 0) {
			getAuthToken(accounts[0], authTokenType, getAuthTokenOptions, activity, relay, null);
		} else {
			addAccount(accountType, authTokenType, features, addAccountOptions, activity, new AccountManagerCallback<Bundle>() {
				public void run(AccountManagerFuture<Bundle> added) {
					try {
						Bundle b = added.getResult();
						Account account = new Account(b.getString(AccountManager.KEY_ACCOUNT_NAME), b.getString(AccountManager.KEY_ACCOUNT_TYPE));
						getAuthToken(account, authTokenType, getAuthTokenOptions, activity, relay, null);
					} catch (Exception e) {
						answer.set(null, e);
					}
				}
			}, null);
		}
		return answer;
	}

	private interface Call {
		void on(IAccountAuthenticator authenticator, IAccountAuthenticatorResponse response) throws RemoteException;
	}

	/* Runs the call on the authenticator off the main thread; its answer completes the future. */
	private Answer ask(final Activity activity, final String authTokenType, final Answer answer, final Call call) {
		final IAccountAuthenticator authenticator = authenticator();
		final IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
			public void onResult(Bundle result) {
				final Intent intent = result == null ? null : (Intent) result.getParcelable(AccountManager.KEY_INTENT);
				if (intent != null && activity != null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							activity.startActivity(intent);
						}
					});
					return;
				}
				if (result != null && result.containsKey(AccountManager.KEY_ERROR_CODE)) {
					onError(result.getInt(AccountManager.KEY_ERROR_CODE), result.getString(AccountManager.KEY_ERROR_MESSAGE));
					return;
				}
				String token = result == null ? null : result.getString(AccountManager.KEY_AUTHTOKEN);
				if (authTokenType != null && token != null)
					setAuthToken(new Account(result.getString(AccountManager.KEY_ACCOUNT_NAME),
							result.getString(AccountManager.KEY_ACCOUNT_TYPE)), authTokenType, token);
				answer.set(result, null);
			}

			public void onRequestContinued() {
			}

			public void onError(int code, String message) {
				answer.set(null, code == AccountManager.ERROR_CODE_CANCELED ? new OperationCanceledException(message)
						: code == AccountManager.ERROR_CODE_NETWORK_ERROR ? new IOException(message)
								: new AuthenticatorException(message));
			}
		};
		new Thread(new Runnable() {
			public void run() {
				try {
					call.on(authenticator, response);
				} catch (Exception e) {
					answer.set(null, new AuthenticatorException(e));
				}
			}
		}).start();
		return answer;
	}

	@SuppressWarnings("unchecked")
	private IAccountAuthenticator authenticator() {
		if (authenticator == null) {
			Application app = RuntimeEnvironment.getApplication();
			// the account service's own permission, which the authenticator checks its caller for
			Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
			Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
			try {
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(app.getPackageManager().resolveService(bind, 0).serviceInfo.name);
				authenticator = IAccountAuthenticator.Stub.asInterface(Robolectric.setupService(type).onBind(bind));
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return authenticator;
	}

	/* A future answered once; its callback runs on the caller's handler, the main thread when none is given. */
	private static class Answer implements AccountManagerFuture<Bundle> {
		private final CountDownLatch done = new CountDownLatch(1);
		private final AccountManagerCallback<Bundle> callback;
		private final Handler handler;
		private Bundle result;
		private Exception error;

		Answer(AccountManagerCallback<Bundle> callback, Handler handler) {
			this.callback = callback;
			this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
		}

		void take(AccountManagerFuture<Bundle> future) {
			try {
				set(future.getResult(), null);
			} catch (Exception e) {
				set(null, e);
			}
		}

		synchronized void set(Bundle result, Exception error) {
			if (done.getCount() == 0)
				return;
			this.result = result;
			this.error = error;
			done.countDown();
			if (callback != null)
				handler.post(new Runnable() {
					public void run() {
						callback.run(Answer.this);
					}
				});
		}

		/**
		 * No check is made for the main thread, where this simply blocks; the real future throws
		 * IllegalStateException there.
		 */
		public Bundle getResult() throws OperationCanceledException, IOException, AuthenticatorException {
			try {
				done.await();
			} catch (InterruptedException e) {
				throw new OperationCanceledException(e);
			}
			return answer();
		}

		public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException, IOException, AuthenticatorException {
			try {
				if (!done.await(timeout, unit))
					throw new OperationCanceledException("timed out");
			} catch (InterruptedException e) {
				throw new OperationCanceledException(e);
			}
			return answer();
		}

		private Bundle answer() throws OperationCanceledException, IOException, AuthenticatorException {
			if (error instanceof OperationCanceledException)
				throw (OperationCanceledException) error;
			if (error instanceof IOException)
				throw (IOException) error;
			if (error != null)
				throw error instanceof AuthenticatorException ? (AuthenticatorException) error : new AuthenticatorException(error);
			return result;
		}

		/**
		 * A request can never be cancelled here; the real future can be cancelled while it is
		 * still pending.
		 */
		public boolean cancel(boolean mayInterruptIfRunning) {
			return false;
		}

		public boolean isCancelled() {
			return false;
		}

		public boolean isDone() {
			return done.getCount() == 0;
		}
	}
}
