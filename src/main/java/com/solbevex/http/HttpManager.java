package com.solbevex.http;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a request against a host and returns the reply body as a JSONObject. The body is parsed
 * whatever the HTTP status, since replies carry their own "status" and "message". A transport
 * failure or a body that is not a JSON object ends in an IOException.
 */
public final class HttpManager {

	private HttpManager() {
	}

	public static JSONObject execute(HttpHost host, HttpUriRequest request) throws IOException {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(host, request);
			HttpEntity entity = response.getEntity();
			String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
			try {
				return new JSONObject(body);
			} catch (JSONException e) {
				throw new IOException("Invalid response from server (HTTP " + response.getStatusLine().getStatusCode() + ")", e);
			}
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
