// Stand-in for the Facebook SDK 3.x com.facebook.Request: the "/me" request answers, with no network,
// with the user written in stubs/facebook/user.properties (relative to the working directory).
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Request {
	static final String USER_FILE = "stubs/facebook/user.properties";

	private final Session session;
	private final GraphUserCallback callback;

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	/** Answers on the main thread: the user when the session is open and the file reads, otherwise null. */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(session.isOpened() ? readUser() : null, new Response());
			}
		});
	}

	private static GraphUser readUser() {
		Properties fields = new Properties();
		try {
			InputStream in = new FileInputStream(USER_FILE);
			try {
				fields.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
		return new GraphUser(fields);
	}
}
