// Stand-in for the Facebook SDK 3.x com.facebook.Session: a sign-in session with no network. Opening
// starts LoginActivity for a result; the caller passes that result to onActivityResult, which opens the
// session. The token is kept (in memory) until closeAndClearTokenInformation, so a session built while
// it is kept opens at once.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Date;
import java.util.List;

public class Session {
	/** Request code LoginActivity is started with. */
	public static final int LOGIN_REQUEST_CODE = 0xFB;
	private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

	private static Session activeSession;
	// Expiry of the kept token; null when no token is kept.
	private static Date keptTokenExpiry;

	private SessionState state;
	private Date expirationDate;
	private StatusCallback callback;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {
		public Builder(Context context) {
		}

		public Session build() {
			return new Session();
		}
	}

	public static class OpenRequest {
		private final Activity activity;
		private StatusCallback callback;
		private SessionLoginBehavior loginBehavior;
		private List<String> permissions;

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			this.loginBehavior = loginBehavior;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}
	}

	private Session() {
		state = keptTokenExpiry != null ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/** Opens a new active session, logging in only if no token is kept and allowLoginUI is set. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session();
		if (session.state != SessionState.CREATED_TOKEN_LOADED && !allowLoginUI)
			return null;
		setActiveSession(session);
		session.open(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public void openForPublish(OpenRequest request) {
		open(request);
	}

	private void open(OpenRequest request) {
		callback = request.callback;
		if (state == SessionState.CREATED_TOKEN_LOADED) {
			finishOpen(true);
		} else {
			state = SessionState.OPENING;
			request.activity.startActivityForResult(new Intent(request.activity, LoginActivity.class),
					LOGIN_REQUEST_CODE);
		}
	}

	/** Completes an opening session from LoginActivity's result; false if the result is not for it. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != LOGIN_REQUEST_CODE || state != SessionState.OPENING)
			return false;
		if (resultCode == Activity.RESULT_OK)
			keptTokenExpiry = new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS);
		finishOpen(resultCode == Activity.RESULT_OK);
		return true;
	}

	private void finishOpen(boolean loggedIn) {
		state = loggedIn ? SessionState.OPENED : SessionState.CLOSED;
		expirationDate = loggedIn ? keptTokenExpiry : null;
		if (callback != null)
			callback.call(this, state, loggedIn ? null : new Exception("Log in canceled"));
	}

	public void closeAndClearTokenInformation() {
		keptTokenExpiry = null;
		expirationDate = null;
		state = SessionState.CLOSED;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public Date getExpirationDate() {
		return expirationDate;
	}
}
