/*
 * Combines one AsyncTask with static helpers. As a task, onPreExecute can show a spinner, and
 * doInBackground posts params as a URL-encoded form and reduces the JSON reply to a map with
 * "status" and "message". onPostExecute then dismisses the spinner and sends that map to the
 * handler as msg.obj. The static methods check network state, probe the API host with a socket,
 * classify link speed, convert distances, and show OK dialogs, all of which go through showDialog
 * on the main thread.
 */
package com.solbevex.track;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.torbenix.numafitversiontwo.R;
import com.solbevex.http.ApiURL;
import com.solbevex.ui.TypefaceSpan;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Connectivity checks and the app's common dialogs (all static), and a task that posts a form to
 * a url off the main thread and hands the handler a HashMap with "status" and "message".
 */
public class UploadData extends AsyncTask<Void, Void, HashMap<String, String>> {

	/**
	 * Milliseconds allowed for the socket connect; isOnline waits 500 ms longer than this for the
	 * result.
	 */
	private static final int REACH_TIMEOUT = 3000;

	Context context;
	ArrayList<NameValuePair> params;
	String url;
	Handler handler;
	boolean showProgress;
	/**
	 * Stays null unless showProgress is true, which is why onPostExecute checks it before
	 * dismissing.
	 */
	ProgressDialog progressDialog;

	public UploadData(Context context, ArrayList<NameValuePair> params, String url, Handler handler, boolean showProgress) {
		this.context = context;
		this.params = params;
		this.url = url;
		this.handler = handler;
		this.showProgress = showProgress;
	}

	@Override
	protected void onPreExecute() {
		if (showProgress) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Please Wait...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	@Override
	protected HashMap<String, String> doInBackground(Void... arg0) {
		HashMap<String, String> result = new HashMap<String, String>();
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			InputStream in = httpResponse.getEntity().getContent();
			StringBuffer sb = new StringBuffer();
			int chr;
			// Reads the body one byte at a time until read returns -1 at the end of the stream.
			while ((chr = in.read()) != -1) {
				sb.append((char) chr);
			}
			in.close();
			Log.d("Response", "" + sb.toString());
			JSONObject jObject = new JSONObject(sb.toString());
			// The JSON "status" is used when present; otherwise the HTTP code as text. For
			// example, {"message":"ok"} returned with HTTP 200 gives status "200" and message
			// "ok".
			result.put("status", jObject.optString("status", "" + httpResponse.getStatusLine().getStatusCode()));
			result.put("message", jObject.optString("message", ""));
		} catch (Exception e) {
			// Any failure (network error, missing entity, body that is not JSON) gives status ""
			// and the exception text as the message, which reads "null" when the exception has no
			// message.
			result.put("status", "");
			result.put("message", "" + e.getMessage());
		} finally {
			// Runs on both success and failure, so the client's connections are always released.
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	@Override
	protected void onPostExecute(HashMap<String, String> result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// The handler gets a message on every run, whether it succeeded or failed; callers tell
		// the two apart by the status entry.
		Message msg = handler.obtainMessage();
		msg.obj = result;
		handler.sendMessage(msg);
	}

	/** Whether a network is connected. */
	public static boolean checkConnectivity(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so that case answers false.
		return info != null && info.isConnected();
	}

	/**
	 * Whether the app's server can be reached: a connection to its host is tried on a worker
	 * thread, and the caller waits for the answer at most a few seconds.
	 */
	public static boolean isOnline() {
		// Returns true only when connect completes. A refused or timed-out connect throws, get
		// turns that into an ExecutionException, and the catch below returns false.
		FutureTask<Boolean> reach = new FutureTask<Boolean>(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				Socket socket = new Socket();
				try {
					socket.connect(new InetSocketAddress(ApiURL.HTTP_HOST.getHostName(), ApiURL.HTTP_HOST.getPort()), REACH_TIMEOUT);
					return true;
				} finally {
					socket.close();
				}
			}
		});
		Thread worker = new Thread(reach, "isOnline");
		// A daemon thread, so a connect that hangs does not keep the process from exiting.
		worker.setDaemon(true);
		worker.start();
		try {
			// Blocks the caller for up to 3500 ms, which is 500 ms beyond the connect timeout, so
			// the socket's own timeout normally ends first. It must not be called on the main
			// thread.
			return reach.get(REACH_TIMEOUT + 500, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			// Interrupts the worker when the wait timed out or was interrupted. In every failure
			// case the answer is false.
			reach.cancel(true);
			return false;
		}
	}

	public static boolean isConnectedMobile(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// True only for a connected cellular link; Wi-Fi and no network both give false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static int getNetWorkSubType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network this returns NETWORK_TYPE_UNKNOWN, which isConnectionFast treats
		// as slow.
		return info == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : info.getSubtype();
	}

	/** Whether a link of this type and subtype is fast enough (Wi-Fi, or 3G and better). */
	public static boolean isConnectionFast(int type, int subType) {
		if (type == ConnectivityManager.TYPE_WIFI) {
			return true;
		} else if (type == ConnectivityManager.TYPE_MOBILE) {
			switch (subType) {
			// These listed 2G-era types and UNKNOWN count as slow. Any other mobile subtype,
			// including ones not listed here, counts as fast.
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				return false;
			default:
				return true;
			}
		}
		// Any type that is neither Wi-Fi nor mobile counts as slow.
		return false;
	}

	/** Metres to kilometres ("Km") or miles ("mi"), rounded to two decimals. */
	public static Double DistanceConversion(String unit, int metres) {
		// A unit other than "Km" or "mi" leaves the value in metres, though it is still rounded. A
		// null unit throws.
		double value = metres;
		if (unit.equalsIgnoreCase("Km")) {
			value = metres / 1000.0;
		} else if (unit.equalsIgnoreCase("mi")) {
			value = metres / 1609.344;
		}
		// Rounds to hundredths. For example, 2500 m with "mi" gives 1.55343, then 155.343, which
		// rounds to 155, giving 1.55.
		return Math.round(value * 100) / 100.0;
	}

	public static void noConnectivityDialog(Context context) {
		showDialog(context, "NO CONNECTIVITY", "No Network Connection, Kindly check your network settings");
	}

	public static void noInternetAccessDialog(Context context) {
		showDialog(context, "NO INTERNET ACCESS", "No Internet Access, Kindly check your internet Connection");
	}

	public static void showErrorDialog(Context context, String message) {
		showDialog(context, "ERROR", message);
	}

	/**
	 * The message comes before the title here, the reverse of showCustomDialog's order.
	 */
	public static void showExceptionDialog(Context context, String message, String title) {
		showDialog(context, title, message);
	}

	public static void showSuccessDialog(Context context, String message) {
		showDialog(context, "SUCCESS", message);
	}

	public static void showCustomDialog(Context context, String title, String message) {
		showDialog(context, title, message);
	}

	/** An OK dialog with the title and message in the app's fonts, shown on the main thread. */
	static void showDialog(final Context context, String title, String message) {
		final SpannableString sTitle = new SpannableString(title);
		// A null message becomes "" so that setSpan has a valid range. The title must not be null.
		final SpannableString sMessage = new SpannableString(message == null ? "" : message);
		sTitle.setSpan(new TypefaceSpan(context, "Oswald-Bold.ttf"), 0, sTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sMessage.setSpan(new TypefaceSpan(context, "Oswald-Regular.ttf"), 0, sMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		Runnable show = new Runnable() {
			@Override
			public void run() {
				// ContextThemeWrapper applies R.style.MyTheme to the dialog without changing the
				// caller's context.
				new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MyTheme))
						.setTitle(sTitle)
						.setMessage(sMessage)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.show();
			}
		};
		// Dialogs must be built on the main thread. On that thread the dialog is shown at once;
		// from any other thread it is posted to the main looper and shown later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}
}
