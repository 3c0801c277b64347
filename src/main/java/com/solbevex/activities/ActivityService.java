/*
 * Provides two static helpers that fetch JSON from a URI and pass it to a Handler as Message.obj.
 * UploadAcitivty posts form-encoded pairs on the calling thread. On any failure it shows an
 * exception dialog and sends no message. getAcitivty runs a GET in an AsyncTask whose onPreExecute
 * cancels the task when offline. doInBackground reads and parses the body, and onPostExecute sends
 * the result, which is null when the request or parsing failed.
 */
package com.solbevex.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solbevex.track.UploadData;

import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class ActivityService {

	public static void UploadAcitivty(final Context context,
			final List<NameValuePair> nameValuePairs, final String uri,
			final Handler handler, final boolean dialogFlag) {

		// A new client is created for each call, and no connection state is kept between calls.
		final HttpClient httpClient = new DefaultHttpClient();

		final HttpPost httpPost = new HttpPost(uri);
		try {
			// The pairs are sent as an application/x-www-form-urlencoded body.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse httpResponse = httpClient.execute(httpPost);

			final InputStream in = httpResponse.getEntity().getContent();

			StringBuffer sb = new StringBuffer();
			int ch;
			
			while ((ch = in.read()) != -1) {

				// Each byte read is appended as one char to build the response text.
				sb.append((char) ch);
			}
			Log.d("REsponse", sb.toString() + "");
			
			// A body that is not a JSON object throws here, so the catch shows the dialog and no
			// message is sent.
			final JSONObject jObject = new JSONObject(sb.toString());
			Message msg = new Message();
			msg.obj = jObject;
			// The handler receives the parsed object on the thread its looper belongs to.
			handler.sendMessage(msg);

		} catch (Exception exception) {
			// The exception dialog is the only signal of failure, and the handler is never told.
			UploadData.showExceptionDialog(context,
					exception.getMessage(), "EXCEPTION");

		}

	}

	public static void getAcitivty(final Context context, final String uri,
			final Handler handler, final boolean dialogFlag) {
		new AsyncTask<String, JSONObject, JSONObject>() {

			@Override
			protected void onPreExecute() {

				// Runs on the UI thread before any network work, so the offline dialog can be
				// shown directly.
				boolean is_connected = UploadData.checkConnectivity(context);

				if (is_connected) {

					if (dialogFlag) {
						
					}
				} else {
					UploadData.noConnectivityDialog(context);
					// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the
					// handler gets no message when offline.
					cancel(true);
				}
			}

			@Override
			protected JSONObject doInBackground(String... params) {

				if (isCancelled()) {
					System.out.println("No Internet Connection Available");
				} else {
					final HttpClient httpClient = new DefaultHttpClient();

					final HttpGet httpGet = new HttpGet(uri);

					try {
						HttpResponse httpResponse = httpClient.execute(httpGet);

						final InputStream in = httpResponse.getEntity()
								.getContent();

						StringBuffer sb = new StringBuffer();
						int ch;
						while ((ch = in.read()) != -1) {
							sb.append((char) ch);
						}
						Log.d("REsponse", sb.toString() + "");

						// On success the parsed object is passed to onPostExecute.
						return new JSONObject(sb.toString());

					} catch (Exception e) {
					}
				}

				// Reached when the task was cancelled or when the request, read or parse threw,
				// since the catch swallows the exception.
				return null;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				// The message is sent even when result is null, so the handler must accept a null
				// obj.
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);

			}
		}.execute();
	}
}
