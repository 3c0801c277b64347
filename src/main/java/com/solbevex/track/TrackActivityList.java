/*
 * Shows the signed-in user's activity list for the current weekday and sends the activities the
 * user selects to two server endpoints. onCreate wires the views and starts a fetch, which shows
 * the progress dialog. JSONGetActivityListHandler turns the response into rows of activityLists,
 * the list shared with ActivityListAdapter. The done button runs MyThread, which posts each
 * selected row in the background and keeps any IOException in uploadFailure for the UI thread to
 * report. onStop cancels a fetch that is still running, and onRestart starts it again.
 */
package com.solbevex.track;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.torbenix.numafitversiontwo.R;
import com.solbevex.account.SessionManager;
import com.solbevex.http.ApiURL;
import com.solbevex.http.HttpResponseHandler;
import com.solbevex.http.HttpTask;
import com.solbevex.ui.TypefaceSpan;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackActivityList extends Activity {
	ListView listActivity;
	Button addDietcancel, addDietdone;
	/**
	 * When true, onCreateOptionsMenu replaces the refresh item with an indeterminate progress
	 * view. The error handler and onStop set it back to false.
	 */
	private boolean mConnecting = false;
	/**
	 * One dialog field serves both the list fetch and the upload task. Each path dismisses
	 * whichever dialog was shown last.
	 */
	CustomDialog progressDialog;
	ActivityListAdapter activityListAdapter;
	/**
	 * The adapter holds this same instance. The fetch handler appends to it, the success dialog
	 * clears it, and MyThread reads isSelected from it on a background thread.
	 */
	ArrayList<ActivityList> activityLists = new ArrayList<ActivityList>();
	AlertDialog addActivityDialog;
	/**
	 * Filled in onCreate before the adapter is built, so the adapter receives both colors.
	 */
	ArrayList<Integer> colorCodes = new ArrayList<Integer>();
	/**
	 * The only fetch tracked. Starting a new fetch cancels this one if it has not finished.
	 */
	HttpTask currentTask;
	/**
	 * Set by onStop and read by onRestart. It changes only when currentTask is non-null.
	 */
	boolean reloadOnRestart;
	/**
	 * Reset at the start of each upload run. A later failure in the same run overwrites an earlier
	 * one.
	 */
	IOException uploadFailure;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_activity_list);

		// Must come first: everything below uses listActivity and the two buttons, which init
		// looks up.
		init();

		ActionBar bar = getActionBar();
		bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_actionbar));
		bar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);

		SpannableString sTitle = new SpannableString("ACTIVITY LIST");
		sTitle.setSpan(new TypefaceSpan(this, "Oswald-Bold.ttf"), 0, sTitle.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		bar.setTitle(sTitle);

		colorCodes.add(Color.parseColor("#66bb6a"));
		colorCodes.add(Color.parseColor("#8781be"));

		// The fetch starts before the adapter exists. The handler calls notifyDataSetChanged on
		// activityListAdapter, so it relies on the response arriving after the adapter is set
		// below.
		getActivitiesFromServer();

		// The adapter wraps the same activityLists instance, so rows the handler adds appear once
		// notifyDataSetChanged is called.
		activityListAdapter = new ActivityListAdapter(this, activityLists, colorCodes);
		listActivity.setAdapter(activityListAdapter);
		activityListAdapter.notifyDataSetChanged();
		addDietcancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		addDietdone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The uploads make blocking HttpClient calls, so they run in MyThread's background
				// method. A new task is created on every click because an AsyncTask instance can
				// run only once.
				MyThread myThread = new MyThread();
				myThread.execute();
			}
		});
	}

	@SuppressLint("InflateParams")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_activity_list, menu);

		// Passing null removes any progress view and restores the refresh item's normal look.
		if (!mConnecting) {
			menu.findItem(R.id.action_referesh).setActionView(null);
		} else {
			menu.findItem(R.id.action_referesh).setActionView(R.layout.actionbar_indeterminate_progress);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		boolean status = true;
		switch (item.getItemId()) {
		// Refresh consumes the click (status stays true) but triggers no action.
		case R.id.action_referesh:
			break;
		case android.R.id.home:
			finish();
			break;
		case R.id.action_open:
			Intent intent = new Intent(TrackActivityList.this, ActActivityTrackFragment.class);
			startActivity(intent);
			break;
		default:
			status = super.onOptionsItemSelected(item);
			break;
		}
		return status;
	}

	/**
	 * The casts require both button backgrounds to be GradientDrawable shapes. Any other drawable
	 * throws ClassCastException here.
	 */
	public void init() {
		listActivity = (ListView) findViewById(R.id.listActivity);
		addDietdone = (Button) findViewById(R.id.addDietdone);
		addDietcancel = (Button) findViewById(R.id.addDietcancel);
		GradientDrawable doneBackground = (GradientDrawable) addDietdone.getBackground();
		doneBackground.setColor(Color.parseColor("#ef5350"));
		GradientDrawable cancelBackground = (GradientDrawable) addDietcancel.getBackground();
		cancelBackground.setColor(Color.parseColor("#00bff3"));
	}

	/**
	 * Receives the activity-list response. Both callbacks dismiss the progress dialog shown by
	 * getActivitiesFromServer.
	 */
	public class JSONGetActivityListHandler implements HttpResponseHandler {
		@SuppressLint("SimpleDateFormat")
		@Override
		public void handleException(Exception exception) {
			progressDialog.dismiss();
			UploadData.showExceptionDialog(TrackActivityList.this, exception.getMessage(), "Exception");
			mConnecting = false;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public void handleResponse(JSONObject json) throws IOException {
			Log.d("JSONOBJECT ActivityList",""+json);
			progressDialog.dismiss();

			try {
				JSONArray info = json.getJSONArray("info");
				for (int i = 0; i < info.length(); i++) {

					JSONObject activityObject = info.getJSONObject(i);

					String activity_id = activityObject.getString("Activity_id");
					String activity_name = activityObject.getString("Activity_name");
					String start_time = activityObject.getString("Start Time");
					String end_time = activityObject.getString("End Time");
					String calorie_burned = activityObject.getString("Calorie Burn");

					// Times arrive as "<value> <unit>"
					String[] parts = start_time.split(" ");
					// For example, "10 am" splits into startTime "10" and unit "AM". A value with
					// no space has only one part, so parts[1] throws
					// ArrayIndexOutOfBoundsException, which this catch does not handle.
					String startTime = parts[0];
					String startTimeUnit = parts[1].toUpperCase();

					String[] parts1 = end_time.split(" ");
					String endTime = parts1[0];
					String endTimeUnit = parts1[1].toUpperCase();

					ActivityList activityList = new ActivityList(activity_name, startTime, endTime, calorie_burned,
							activity_id, startTimeUnit, endTimeUnit);
					// Rows are appended, not replaced, so a refetch needs the list cleared first,
					// as the success dialog does.
					activityLists.add(activityList);
				}

				activityListAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Connectivity is checked first, then internet access. Each failed check shows its own dialog
	 * and starts no fetch and no progress dialog.
	 */
	public void getActivitiesFromServer() {
		SessionManager manager = new SessionManager(TrackActivityList.this);
		HashMap<String, String> userDetails = manager.getUserAccountDetails();
		boolean res = UploadData.checkConnectivity(TrackActivityList.this);
		if (res) {
			if (UploadData.isOnline()) {
				SpannableString sMessage = new SpannableString("Please Wait");
				sMessage.setSpan(new TypefaceSpan(TrackActivityList.this, "Oswald-Bold.ttf"), 0, sMessage.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				progressDialog = CustomDialog.show(TrackActivityList.this, sMessage, true, false);
				// "EEEE" gives the full weekday name in the default locale, for example "Monday"
				// on an English device. That name is the fday parameter.
				SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
				Date d = new Date();
				String dayOfTheWeek = sdf.format(d);
				getActivitiesFromServerForSelectedPlan(userDetails.get("user_ID"), dayOfTheWeek,
						new JSONGetActivityListHandler());
			} else {
				UploadData.noInternetAccessDialog(TrackActivityList.this);
			}
		} else {
			UploadData.noConnectivityDialog(TrackActivityList.this);
		}
	}

	@SuppressLint("SimpleDateFormat")
	public void getActivitiesFromServerForSelectedPlan(String userid, String weekDay, final JSONGetActivityListHandler handler) {

		// The query is built by plain concatenation, without URL encoding. For example, uid "42"
		// and "Monday" give "/get_activitylist.php?uid=42&fday=Monday", which HttpTask sends to
		// the host it is given.
		String GetActivityListURL = "/get_activitylist.php?uid=" + userid + "&fday=" + weekDay;
		HttpGet httpGet = new HttpGet(GetActivityListURL);
		try {
			// Cancels an unfinished earlier fetch, so only the newest request is tracked in
			// currentTask.
			if (currentTask != null && currentTask.getStatus() != AsyncTask.Status.FINISHED) {
				currentTask.cancel(true);
			}

			// The wrapper only logs, then forwards each callback to the handler that was passed
			// in.
			currentTask = new HttpTask(ApiURL.HTTP_NUMAV1_HOST, new HttpResponseHandler() {

				@Override
				public void handleException(Exception exception) {
					Log.e("Exception:", "" + exception);
					handler.handleException(exception);

				}

				@Override
				public void handleResponse(JSONObject json) throws IOException {
					Log.d("response", "" + json);
					handler.handleResponse(json);

				}

			});
			currentTask.execute(httpGet);
		} catch (Exception e) {
			Log.e("", "" + e);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (currentTask != null) {
			// a list still loading is cancelled: its dialog goes, and onRestart loads the list again
			reloadOnRestart = currentTask.getStatus() != AsyncTask.Status.FINISHED;
			if (reloadOnRestart)
				progressDialog.dismiss();
			currentTask.cancel(true);
		}
		// Cleared so the menu does not keep showing the progress view after the screen returns.
		mConnecting = false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// True only when onStop found a fetch still running, so a completed list is not fetched
		// twice.
		if (reloadOnRestart)
			getActivitiesFromServer();
	}

	/**
	 * Posts the user id and activity id as a form-encoded body and reads the whole response. The
	 * call blocks, so it runs from MyThread's background method. An IOException is stored in
	 * uploadFailure rather than thrown.
	 */
	public void UploadData(String activityId) {

		SessionManager sessionManager1 = new SessionManager(TrackActivityList.this);
		HashMap<String, String> params = new HashMap<String, String>();
		params = sessionManager1.getUserAccountDetails();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.format(new Date());

		String url = "https://tracker-one.example/add_activity.php";
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("user_id", params.get("user_ID")));
		nameValuePairs.add(new BasicNameValuePair("activity_id", activityId));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(httpPost);
			InputStream in = new BufferedInputStream(response.getEntity().getContent());

			byte[] contents = new byte[1024];
			int bytesRead = 0;
			StringBuffer b = new StringBuffer();
			// Reads the body in 1024-byte chunks until read returns -1 at end of stream.
			while ((bytesRead = in.read(contents)) != -1) {
				b.append(new String(contents, 0, bytesRead));
			}

			in.close();

			try {
				// A body that is not a JSON object throws JSONException, which is only printed. It
				// does not count as an upload failure.
				JSONObject obj = new JSONObject(b.toString());
				obj.getString("status");
				if (obj.has("msg"))
					obj.getString("msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Log.e("return data", b.toString());
			System.out.println(b.toString());

		} catch (IOException e) {
			e.printStackTrace();
			uploadFailure = e;
		}

	}

	/**
	 * Sends a full row (calories, start and end times with units, activity name, and the session
	 * token) with track_type fixed to "Activity". Uses the same blocking post and failure capture
	 * as UploadData.
	 */
	public void UploadDataToOldServer(ActivityList activityList) {
		SessionManager sessionManager1 = new SessionManager(TrackActivityList.this);
		HashMap<String, String> params = new HashMap<String, String>();
		params = sessionManager1.getUserAccountDetails();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.format(new Date());

		String url = "https://tracker-two.example/api/track/create";
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("user_id", params.get("user_ID")));
		nameValuePairs.add(new BasicNameValuePair("track_type", "Activity"));
		nameValuePairs.add(new BasicNameValuePair("calories_burnt", activityList.getCaloriesBurned()));
		nameValuePairs.add(new BasicNameValuePair("activity_start_time", activityList.getStartTime()));
		nameValuePairs.add(new BasicNameValuePair("activity_start_time_unit", activityList.getStartTimeUnit()));
		nameValuePairs.add(new BasicNameValuePair("activity_end_time", activityList.getEndTime()));
		nameValuePairs.add(new BasicNameValuePair("activity_end_time_unit", activityList.getEndTimeUnit()));
		nameValuePairs.add(new BasicNameValuePair("activity_type", activityList.getActivityName()));
		nameValuePairs.add(new BasicNameValuePair("token", params.get("token_ID")));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(httpPost);
			InputStream in = new BufferedInputStream(response.getEntity().getContent());

			byte[] contents = new byte[1024];
			int bytesRead = 0;
			StringBuffer b = new StringBuffer();
			while ((bytesRead = in.read(contents)) != -1) {
				b.append(new String(contents, 0, bytesRead));
			}

			in.close();
			Log.e("return data", b.toString());
			System.out.println(b.toString());

		} catch (IOException e) {
			e.printStackTrace();
			uploadFailure = e;
		}

	}

	/**
	 * onPreExecute shows the progress dialog on the UI thread, doInBackground sends the rows, and
	 * onPostExecute reports the outcome.
	 */
	public class MyThread extends AsyncTask<Object, Object, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			SpannableString sMessage = new SpannableString("Please Wait");
			sMessage.setSpan(new TypefaceSpan(TrackActivityList.this, "Oswald-Bold.ttf"), 0, sMessage.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			progressDialog = CustomDialog.show(TrackActivityList.this, sMessage, true, false);
		}

		@Override
		protected String doInBackground(Object... params) {
			String status = "status";
			// Cleared so the result shows only failures from this run.
			uploadFailure = null;
			// Each selected row is sent to both endpoints in turn. A failure does not stop the
			// loop. For example, if the second of three selected rows fails, the third is still
			// sent, and uploadFailure holds the second row's error.
			for (ActivityList activityList : activityLists) {
				if (activityList.isSelected) {
					UploadData(activityList.getActivityId());
					UploadDataToOldServer(activityList);
				}
			}
			return status;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// a selected activity that could not be sent stays in the list, to be sent again
			if (uploadFailure != null) {
				UploadData.showExceptionDialog(TrackActivityList.this, uploadFailure.getMessage(), "Exception");
				return;
			}

			// Shown only when no IOException was recorded in this run.
			AlertDialog alertDialog = new AlertDialog.Builder(TrackActivityList.this).create();
			alertDialog.setTitle("Success");
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The list is cleared before refetching because the handler appends. The
					// reloaded list then matches the server.
					activityLists.clear();
					getActivitiesFromServer();
				}
			});
			alertDialog.show();
		}

	}
}
