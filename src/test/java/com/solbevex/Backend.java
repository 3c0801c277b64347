package com.solbevex;

import android.content.Context;

import com.solbevex.account.SessionManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Test fixture: a fresh account on the stand-in server (the password read from its mail log,
 * target/server.log), signed in and stored in the app's session the way DeviceFound stores it.
 */
public final class Backend {

	public static final String SERVER = "http://www.tracker.example";

	private Backend() {
	}

	/** Signs up a new account and returns {email, password}. */
	public static String[] signUp() throws Exception {
		String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
		post("/api/oauth/signup", new JSONObject().put("email", email));
		return new String[] { email, mailedPassword(email) };
	}

	/** The last password the server mailed to this address. */
	public static String mailedPassword(String email) throws Exception {
		String password = null;
		for (int i = 0; i < 50 && password == null; i++) {
			List<String> log = Files.readAllLines(Paths.get("target/server.log"));
			for (String line : log)
				if (line.startsWith("MAIL to " + email + ": ") && line.contains("password is "))
					password = line.substring(line.indexOf("password is ") + 12).trim();
			if (password == null)
				Thread.sleep(100);
		}
		return password;
	}

	/** Signs up and signs in a new account, stores its token and id in the session; returns the login's data. */
	public static JSONObject signIn(Context context) throws Exception {
		String[] account = signUp();
		JSONObject data = post("/api/oauth/login", new JSONObject().put("email", account[0]).put("password", account[1]))
				.getJSONObject("data");
		SessionManager session = new SessionManager(context);
		session.setUserAccountDetails(data.getString("token"), data.getString("_id"));
		session.setNUMALoginStatus(true);
		return data.put("password", account[1]);
	}

	/** Whether the server logged a request that starts so, e.g. "POST https://www.tracker.example/api/oauth/login". */
	public static boolean logged(String request) throws Exception {
		for (String line : Files.readAllLines(Paths.get("target/server.log")))
			if (line.startsWith(request))
				return true;
		return false;
	}

	public static JSONObject post(String path, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
