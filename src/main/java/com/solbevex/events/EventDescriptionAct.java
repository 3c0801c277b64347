/*
 * Shows one event passed in the intent extra "event": its text fields, a map with start and end
 * markers and a route, and a button that opens turn-by-turn directions. Map setup runs 400 ms
 * after each resume, and UpdateDetails resolves both addresses, places markers, centres the camera
 * and asks MapService for the route. The participation toggle posts a "Participated" track, and
 * the share menu item fetches the user's circles, lists them in a dialog and posts a share for the
 * circle tapped. All three server calls go through the one currentTask field, and a new call
 * cancels an unfinished one. They also share ringProgressDialog, and mConnecting drives the
 * refresh item's spinner through invalidateOptionsMenu.
 */
package com.solbevex.events;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.torbenix.numafitversiontwo.R;
import com.solbevex.account.SessionManager;
import com.solbevex.circles.Circle;
import com.solbevex.circles.CircleBaseAdapter;
import com.solbevex.circles.ViewCircle;
import com.solbevex.friends.Friend;
import com.solbevex.http.ApiURL;
import com.solbevex.http.HttpResponseHandler;
import com.solbevex.http.HttpTask;
import com.solbevex.track.CustomDialog;
import com.solbevex.track.UploadData;
import com.solbevex.ui.TypefaceSpan;
import com.solbevex.ui.UnAuthorizeUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDescriptionAct extends Activity {
	private GoogleMap googleMap;
	RelativeLayout descriptionLayout;
	RelativeLayout mapLayout;
	/**
	 * The event read from the intent on every onResume; it stays null when the extra is absent,
	 * while participatedCall and shareEventWithCircle read its id without a check, so they assume
	 * the extra was present.
	 */
	Event e;
	ImageView imgNavigation;
	TextView valeventTitle;
	TextView valeventTitleDescription;
	TextView valeventDate;
	TextView valeventStartingTime;
	TextView valeventEndingTime;
	ToggleButton participatedToggleButton;
	TextView eventTitle;
	TextView eventDescription;
	TextView eventDate;
	TextView eventStartTime;
	TextView eventEndTime;
	/**
	 * One wait dialog shared by the network calls; each CustomDialog.show replaces the reference,
	 * and the response handlers close whichever dialog it holds at that time.
	 */
	private CustomDialog ringProgressDialog;
	TextView textParticipated;
	ListView mapDetailsListView;
	Polyline line;
	/**
	 * Only the most recent request is tracked here, which lets each new call cancel an unfinished
	 * one and lets onStop cancel the last one.
	 */
	HttpTask currentTask;
	CustomScrollView scrollView;
	/**
	 * Rebuilt on each circle fetch and handed to the share dialog's adapter together with
	 * colorCodes.
	 */
	ArrayList<Circle> circleList;
	ArrayList<Integer> colorCodes;
	CircleBaseAdapter adapter;
	/**
	 * Kept so the OK button of the success dialog can close the circle list it was opened from.
	 */
	AlertDialog finalalertDialog;
	/**
	 * Maps a marker id to the address resolved for it, which may be null, and is given to the info
	 * window adapter created in initilizeMap.
	 */
	HashMap<String, String> markers = new HashMap<String, String>();
	/**
	 * True while map data or circles are loading; onCreateOptionsMenu shows a progress view on the
	 * refresh item while it is set.
	 */
	boolean mConnecting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_event_description);
		circleList = new ArrayList<Circle>();
		colorCodes = new ArrayList<Integer>();
		// colorCodes must exist before init because init appends to it, and init must run before
		// the listeners below because it looks up the views they use.
		init();
		participatedToggleButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only switching the toggle on sends a request; switching it off sends
						// nothing.
						if (participatedToggleButton.isChecked()) {
							Participated();
						}
					}
				});
		imgNavigation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Starting an intent for Google Maps application
				String uri = String
						.format(Locale.ENGLISH,
								"http://maps.google.com/maps?saddr=%f,%f(%s)&daddr=%f,%f (%s)",
								e.start_latitude, e.start_longitude,
								e.getSourceName(), e.end_latitude,
								e.end_longitude, e.getDestinationName());
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse(uri));
				// Targets the Maps app first; if it is missing, the catch below retries with an
				// intent any handler may take, and a toast is the last resort.
				intent.setClassName("com.google.android.apps.maps",
						"com.google.android.maps.MapsActivity");
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					try {
						// Google Maps is not installed, let any app that
						// handles the URI open it
						Intent unrestrictedIntent = new Intent(
								Intent.ACTION_VIEW, Uri.parse(uri));
						startActivity(unrestrictedIntent);
					} catch (ActivityNotFoundException innerEx) {
						Toast.makeText(EventDescriptionAct.this,
								"Please install a maps application",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	// Reports participation in the event to the server
	public void Participated() {

		// A device that is connected but cannot reach the internet gets a different dialog than
		// one with no connection at all.
		if (UploadData.checkConnectivity(this)) {
			if (UploadData.isOnline()) {
				participatedCall(new EventParticipatedHandler());
			} else {
				UploadData.noInternetAccessDialog(this);
			}
		} else {
			UploadData.noConnectivityDialog(this);
		}
	}

	/**
	 * Opens the wait dialog, builds a JSON POST from the session's user id and token plus the
	 * event id, and runs it on currentTask; the result goes to the given handler, which closes the
	 * dialog.
	 */
	public void participatedCall(final EventParticipatedHandler handler) {
		SpannableString sMessage = new SpannableString("Please Wait");
		sMessage.setSpan(new TypefaceSpan(this, "Oswald-Bold.ttf"), 0,
				sMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ringProgressDialog = CustomDialog.show(this, sMessage, true, false);
		SessionManager manager = new SessionManager(this);
		HashMap<String, String> userAccountDetails = new HashMap<String, String>();
		userAccountDetails = manager.getUserAccountDetails();
		// A relative path, sent to the host given to HttpTask below.
		HttpPost httpPost = new HttpPost("/api/track/create");
		JSONObject json_user = new JSONObject();
		try {
			json_user.put("user_id", userAccountDetails.get("user_ID"));
			json_user.put("track_type", "Event");
			json_user.put("event_id", e.get_id());
			json_user.put("token", userAccountDetails.get("token_ID"));
			json_user.put("status", "Participated");

			StringEntity se = new StringEntity(json_user.toString());
			httpPost.setEntity(se);
			// Cancels a still-running request so that only one call is in flight and its handler
			// is the one that fires.
			if (currentTask != null
					&& currentTask.getStatus() != AsyncTask.Status.FINISHED) {
				currentTask.cancel(true);
			}
			// The wrapper only logs before passing each outcome on to the caller's handler.
			currentTask = new HttpTask(ApiURL.HTTP_HOST,
					new HttpResponseHandler() {

						@Override
						public void handleException(Exception paramException) {
							Log.e("Exception:", "" + paramException);
							handler.handleException(paramException);

						}

						@Override
						public void handleResponse(JSONObject json)
								throws IOException {
							Log.d("response", "" + json);
							handler.handleResponse(json);

						}
					});
			currentTask.execute(new HttpUriRequest[] { httpPost });

		} catch (Exception exception) {
			Log.e("", "" + exception);
		}
	}

	public void init() {
		ActionBar bar = getActionBar();
		bar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.gradient_actionbar));
		bar.setIcon(new ColorDrawable(getResources().getColor(
				android.R.color.transparent)));
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);

		imgNavigation = (ImageView) findViewById(R.id.navigationimg);
		// Five row colours, passed to CircleBaseAdapter when the share list is built.
		colorCodes.add(Color.parseColor("#00b1b1"));
		colorCodes.add(Color.parseColor("#06c175"));
		colorCodes.add(Color.parseColor("#bfc100"));
		colorCodes.add(Color.parseColor("#339595"));
		colorCodes.add(Color.parseColor("#076bbf"));
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/Oswald-Regular.ttf");
		Typeface boldTF = Typeface.createFromAsset(getAssets(),
				"fonts/Oswald-Bold.ttf");
		scrollView = (CustomScrollView) findViewById(R.id.scrollMapDescriptionView);
		mapLayout = (RelativeLayout) findViewById(R.id.eventmapdesclayout);
		scrollView.addInterceptScrollView(mapLayout);
		textParticipated = (TextView) findViewById(R.id.textparticipatedTitle);
		textParticipated.setTypeface(boldTF);
		participatedToggleButton = (ToggleButton) findViewById(R.id.toggleparticipatednotify);
		valeventTitle = (TextView) findViewById(R.id.eventTitleDescription);
		valeventTitleDescription = (TextView) findViewById(R.id.eventDescTextView);
		valeventDate = (TextView) findViewById(R.id.eventDateTextView);
		valeventStartingTime = (TextView) findViewById(R.id.eventStartTimeTextView);
		valeventEndingTime = (TextView) findViewById(R.id.eventEndTimeTextView);

		eventTitle = (TextView) findViewById(R.id.textEventMainTitle);
		eventDescription = (TextView) findViewById(R.id.textEventDescriptionTitle);
		eventDate = (TextView) findViewById(R.id.textEventDateTitle);
		eventStartTime = (TextView) findViewById(R.id.texteventstarttimeTitle);
		eventEndTime = (TextView) findViewById(R.id.texteventendtimeTitle);
		descriptionLayout = (RelativeLayout) findViewById(R.id.descriptionlayout);
		eventTitle.setTypeface(boldTF);
		eventDescription.setTypeface(boldTF);
		eventEndTime.setTypeface(boldTF);
		eventStartTime.setTypeface(boldTF);
		eventDate.setTypeface(boldTF);
		valeventTitle.setTypeface(tf);
		valeventTitleDescription.setTypeface(tf);
		valeventDate.setTypeface(tf);
		valeventStartingTime.setTypeface(tf);
		valeventEndingTime.setTypeface(tf);
		scrollView.addInterceptScrollView(descriptionLayout);

		// To make the textview scrollable
		valeventTitleDescription.setMovementMethod(new ScrollingMovementMethod());

	}

	/**
	 * Fetches the map from the fragment only once; if getMap returns null the field stays null, so
	 * the next call tries again, and the info window adapter is set only on a map that exists.
	 */
	private void initilizeMap() {
		if (googleMap == null) {
			googleMap = ((MapFragment) getFragmentManager().findFragmentById(
					R.id.eventMapDescription)).getMap();
			if (googleMap != null)
				googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(markers,
						this));
			// check if map is created successfully or not
			if (googleMap == null) {
				Toast.makeText(getApplicationContext(),
						"Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Created on the main thread during onResume, so the delayed runnable below runs on that
		// thread.
		Handler handler = new Handler();
		// Re-read on each resume, so the fields are filled again every time the activity returns
		// to the front.
		e = (Event) getIntent().getSerializableExtra("event");

		if (e != null) {
			valeventTitle.setText(e.getName());
			valeventTitleDescription.setText(e.getDescription());
			// Keeps the part before "T", so a timestamp of the form yyyy-MM-ddThh:mm:ss shows as
			// yyyy-MM-dd; with no "T" the whole string is shown.
			String[] formattedDate = e.getEvent_date().split("T");
			valeventDate.setText(formattedDate[0]);
			valeventEndingTime.setText(e.getEnd_time() + " "
					+ e.getEnd_time_unit());
			valeventStartingTime.setText(e.getStart_time() + " "
					+ e.getStat_time_unit());

			SpannableString sTitle = new SpannableString("EVENT  -   "
					+ e.getName().toUpperCase());
			sTitle.setSpan(new TypefaceSpan(this, "Oswald-Bold.ttf"), 0,
					sTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			getActionBar().setTitle(sTitle);
		}
		// Map setup and the address, marker and route work run 400 ms after resume, on the main
		// thread where this Handler was created. The runnable checks e again because the extra may
		// have been absent, and draws nothing when no map could be created.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (e != null) {
					initilizeMap();
					if (googleMap != null)
						UpdateDetails(e);
				}
			}

		}, 400);

	}

	/**
	 * Resolves both addresses, stores them on the event for the directions intent, adds the two
	 * markers and records their titles in markers, centres on the start point and starts the route
	 * fetch, whose outcome arrives in MapRouteResponseHandler. The parameter hides the field of
	 * the same name.
	 */
	public void UpdateDetails(Event e) {
		// Sets the flag and rebuilds the menu so the refresh item shows progress until the route
		// result arrives.
		mConnecting = true;
		invalidateOptionsMenu();
		if (UploadData.checkConnectivity(this)) {
			if (UploadData.isOnline()) {
				// resolve addresses of the start and end points
				String source = MapService.getAddress(e.getStart_latitude(),
						e.getStart_longitude(), this);
				String destination = MapService.getAddress(e.getEnd_latitude(),
						e.getEnd_longitude(), this);
				e.setSourceName(source);
				e.setDestinationName(destination);
				imgNavigation.setVisibility(View.VISIBLE);
				MarkerOptions originMarker, destinationMarker;
				// Titles are set only when both addresses resolved; if either is null, both
				// markers are placed without titles.
				if (source != null && destination != null) {
					originMarker = new MarkerOptions().position(
							new LatLng(e.getStart_latitude(), e
									.getStart_longitude())).title(source);
					destinationMarker = new MarkerOptions().position(
							new LatLng(e.getEnd_latitude(), e.getEnd_longitude()))
							.title(destination);
				} else {
					originMarker = new MarkerOptions().position(new LatLng(e
							.getStart_latitude(), e.getStart_longitude()));
					destinationMarker = new MarkerOptions().position(new LatLng(e
							.getEnd_latitude(), e.getEnd_longitude()));
				}

				Marker sMarker = googleMap.addMarker(originMarker);
				Marker eMarker = googleMap.addMarker(destinationMarker);
				// Null addresses are stored as well, so the info window adapter can find an entry
				// for every marker added here.
				markers.put(sMarker.getId(), source);
				markers.put(eMarker.getId(), destination);

				// Centres on the start point at zoom 12 rather than fitting both points.
				CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(new LatLng(e.getStart_latitude(), e
								.getStart_longitude())).zoom(12).build();
				googleMap.animateCamera(CameraUpdateFactory
						.newCameraPosition(cameraPosition));
				String urlTopass = MapService.makeURL(e.getStart_latitude(),
						e.getStart_longitude(), e.getEnd_latitude(),
						e.getEnd_longitude());
				// The route is drawn by MapService on this map, and success or failure is posted
				// to a new MapRouteResponseHandler.
				MapService.FetchRoute(urlTopass, this, googleMap, line,
						new MapRouteResponseHandler(), false);
			} else {
				UploadData.noInternetAccessDialog(this);
			}
		} else {
			// Only this branch clears the flag itself; the online branch waits for the route
			// handler to clear it.
			UploadData.noConnectivityDialog(this);
			mConnecting = false;
			invalidateOptionsMenu();
		}
	}

	/**
	 * Receives the route outcome from MapService; either result clears the spinner, and a failure
	 * also shows an error dialog.
	 */
	class MapRouteResponseHandler extends Handler {
		public void handleMessage(Message msg) {

			// Expects msg.obj to be a Boolean; unboxing throws if it is null or of another type.
			boolean res = (Boolean) msg.obj;
			Log.d("result", "" + res);
			if (res) {
				mConnecting = false;
				invalidateOptionsMenu();

			} else {
				mConnecting = false;
				invalidateOptionsMenu();
				UploadData.showErrorDialog(EventDescriptionAct.this,
						"Unable to fetch Route");
			}
		}

	}

	/**
	 * Closes the wait dialog opened by participatedCall. An exception is shown in a dialog.
	 */
	class EventParticipatedHandler implements HttpResponseHandler {

		@Override
		public void handleException(Exception paramException) {
			// The error path closes the dialog with dismiss and the success path with cancel;
			// either way it closes.
			ringProgressDialog.dismiss();
			UploadData.showExceptionDialog(EventDescriptionAct.this,
					paramException.getMessage(), "EXCEPTION");
		}

		@Override
		public void handleResponse(JSONObject json) throws IOException {
			ringProgressDialog.cancel();
			Log.d("str", "" + json);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Runs again after each invalidateOptionsMenu, which is how changes to mConnecting reach
		// the refresh item.
		getMenuInflater().inflate(R.menu.menu_share_event, menu);
		if (!mConnecting) {
			menu.findItem(R.id.action_referesh).setActionView(null);
		} else {
			menu.findItem(R.id.action_referesh).setActionView(
					R.layout.actionbar_indeterminate_progress);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handled items report true; anything else is left to the framework's result.
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_referesh:
			// Clears the existing markers and route before UpdateDetails draws them again. Before
			// the delayed map setup has run (or with no event) there is nothing to refresh yet.
			if (googleMap != null) {
				// Clearing first keeps the markers and route from being drawn twice when
				// UpdateDetails adds them again.
				googleMap.clear();
				UpdateDetails(e);
			}
			break;
		case R.id.action_share:
			shareEvent();
			break;
		default: {
			result = super.onOptionsItemSelected(item);
		}
		}

		return result;
	}

	public void shareEvent() {

		// With a connection it goes straight to fetching circles; the share dialog appears only
		// once that response arrives.
		if (UploadData.checkConnectivity(this)) {
			getCircles();
		} else {
			UploadData.noConnectivityDialog(this);
		}

	}

	public void getCircles() {
		SessionManager manager = new SessionManager(this);
		HashMap<String, String> userDetails = manager.getUserAccountDetails();
		fetchUserCircle(userDetails.get("user_ID"), userDetails.get("token_ID"),
				new JSONGetCircleHandler());
	}

	public void fetchUserCircle(String userID, String tokenID,
			final JSONGetCircleHandler handler) {
		// Emptied first so the dialog lists only the circles from this response.
		circleList.clear();
		mConnecting = true;
		SpannableString sMessage = new SpannableString("Please Wait");
		sMessage.setSpan(new TypefaceSpan(this, "Oswald-Bold.ttf"), 0,
				sMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ringProgressDialog = CustomDialog.show(this, sMessage, true, false);
		// The user id is appended directly to ApiURL.GETCIRCLES, so that prefix is expected to end
		// where the user id value goes, followed by the token parameter.
		String GetCircleURL = ApiURL.GETCIRCLES + userID + "&token=" + tokenID;
		HttpGet httpGet = new HttpGet(GetCircleURL);

		try {
			if (currentTask != null
					&& currentTask.getStatus() != AsyncTask.Status.FINISHED) {
				currentTask.cancel(true);
			}
			currentTask = new HttpTask(ApiURL.HTTP_HOST,
					new HttpResponseHandler() {

						@Override
						public void handleException(Exception paramException) {
							Log.e("Exception:", "" + paramException);
							handler.handleException(paramException);

						}

						@Override
						public void handleResponse(JSONObject json)
								throws IOException {
							Log.d("response", "" + json);
							handler.handleResponse(json);

						}
					});
			currentTask.execute(new HttpUriRequest[] { httpGet });

		} catch (Exception exception) {
			Log.e("", "" + exception);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels whatever request is still tracked when the activity is no longer visible.
		if (currentTask != null) {
			currentTask.cancel(true);
		}
	}

	/**
	 * Closes the wait dialog, turns the response into Circle objects, then builds the share dialog
	 * from circleList and shows it.
	 */
	public class JSONGetCircleHandler implements HttpResponseHandler {

		@Override
		public void handleException(Exception paramException) {
			ringProgressDialog.dismiss();
			UploadData.showExceptionDialog(EventDescriptionAct.this,
					paramException.getMessage(), "Exception");

		}

		@Override
		public void handleResponse(JSONObject json) throws IOException {
			Log.d("JSONOBJECT", "" + json);
			ringProgressDialog.dismiss();

			try {
				// The status is read as a string and compared as text, such as "200".
				String status = json.getString("status");
				if (status.equalsIgnoreCase("200")) {
					JSONObject dataObject = json.getJSONObject("data");
					JSONArray circleArray = dataObject.getJSONArray("circles");
					// Only circles that have a "friends" key are added. For example, circles
					// [{name:"A",_id:"1",friends:["f1","f2"]},{name:"B",_id:"2"}] produce one
					// Circle "A" holding two Friend objects, and "B" is skipped.
					for (int i = 0; i < circleArray.length(); i++) {
						Log.d("circleArrayLength", "" + circleArray.length());
						JSONObject jcircle = circleArray.getJSONObject(i);
						if (jcircle.has("friends")) {
							JSONArray friendsInCircleArray = jcircle
									.getJSONArray("friends");
							ArrayList<Friend> friendList = new ArrayList<Friend>();
							for (int j = 0; j < friendsInCircleArray.length(); j++) {
								Log.d("friendInCircleArrayLength", ""
										+ friendsInCircleArray.length());
								if (friendsInCircleArray.length() > -1) {
									String friend_id = friendsInCircleArray
											.getString(j);
									// Only friend ids come from this response, so each Friend is
									// created with an empty user id.
									String user_id = "";
									Friend f = new Friend(friend_id, user_id);
									friendList.add(f);
								}
							}
							String circleName = jcircle.getString("name");
							String circleID = jcircle.getString("_id");
							Circle c = new Circle(circleName, circleID,
									friendList);
							circleList.add(c);
						}
					}
				} else if (status.equalsIgnoreCase("401")) {
					String message = json.getString("message");
					if (message.equalsIgnoreCase("Token Not found")
							|| message
									.equalsIgnoreCase("Access token has expired. Please login again")
							|| message.equalsIgnoreCase("Access token has expired")
							|| message
									.equalsIgnoreCase("Access token has expired.")) {
						UnAuthorizeUser user = new UnAuthorizeUser();
						user.InvalidateToken();
					} else {
						UploadData.showErrorDialog(EventDescriptionAct.this,
								message);
					}
				} else {
					String message = json.getString("message");
					UploadData.showErrorDialog(EventDescriptionAct.this,
							message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Inflate our AlertDialog Layout with our listview
			AlertDialog.Builder tempAlertDialog = new AlertDialog.Builder(
					EventDescriptionAct.this);
			LayoutInflater inflater = getLayoutInflater();
			View convertView = inflater
					.inflate(R.layout.event_share_circle_listview, null);
			tempAlertDialog.setView(convertView);
			SpannableString sTitle = new SpannableString("SHARE WITH");
			sTitle.setSpan(new TypefaceSpan(EventDescriptionAct.this,
					"Oswald-Bold.ttf"), 0, sTitle.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tempAlertDialog.setTitle(sTitle);
			ListView circleListView = (ListView) convertView
					.findViewById(R.id.circleListView);
			adapter = new CircleBaseAdapter(EventDescriptionAct.this,
					circleList, colorCodes);
			circleListView.setAdapter(adapter);
			// The row view is cast to ViewCircle, so the adapter has to return ViewCircle rows;
			// the circle it holds supplies the id sent in the share request.
			circleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterview, View view,
						int pos, long id) {
					ViewCircle circleView = (ViewCircle) view;
					Circle c = circleView.getCirlce();
					shareEventWithCircle(c.getId(), new EventShareHandler());

				}
			});
			// Stored so showCustomDialog can close this list after a successful share.
			finalalertDialog = tempAlertDialog.create();
			finalalertDialog.show();
		}

	}

	/**
	 * Shows the server's success message in a dialog styled with MyTheme; its OK button closes
	 * both the wait dialog and the circle list.
	 */
	public void showCustomDialog(String message) {
		SpannableString sTitle = new SpannableString("SUCCESS");
		SpannableString sMessage = new SpannableString(message);
		sTitle.setSpan(new TypefaceSpan(this, "Oswald-Bold.ttf"), 0,
				sTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sMessage.setSpan(new TypefaceSpan(this, "Oswald-Regular.ttf"), 0,
				sMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ContextThemeWrapper ctw = new ContextThemeWrapper(this,
				R.style.MyTheme);
		AlertDialog.Builder adb = new AlertDialog.Builder(ctw)
				.setTitle(sTitle)
				.setMessage(sMessage)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								ringProgressDialog.dismiss();
								finalalertDialog.cancel();
							}
						}).setIcon(android.R.drawable.ic_dialog_info);
		adb.show();
	}

	/**
	 * On status 200 it shows data.message through showCustomDialog, whose OK button closes the
	 * wait dialog. On 401 and other statuses it closes the wait dialog here and shows an error or
	 * invalidates the token.
	 */
	public class EventShareHandler implements HttpResponseHandler {
		@Override
		public void handleException(Exception paramException) {
			ringProgressDialog.dismiss();
			UploadData.showExceptionDialog(EventDescriptionAct.this,
					paramException.getMessage(), "Exception");
		}

		@Override
		public void handleResponse(JSONObject json) throws IOException {
			Log.d("response", "" + json);
			try {
				String status = json.getString("status");
				String message;
				if (status.equalsIgnoreCase("200")) {
					JSONObject dataObject = json.getJSONObject("data");
					message = dataObject.getString("message");
					showCustomDialog(message);
				} else if (status.equalsIgnoreCase("401")) {
					ringProgressDialog.dismiss();
					message = json.getString("message");
					// Only these two messages invalidate the token here; any other 401 message is
					// shown in an error dialog.
					if (message.equalsIgnoreCase("Token Not found")
							|| message
									.equalsIgnoreCase("Access token has expired. Please login again")) {
						UnAuthorizeUser user = new UnAuthorizeUser();
						user.InvalidateToken();
					} else {
						UploadData.showErrorDialog(EventDescriptionAct.this,
								message);
					}

				} else {
					ringProgressDialog.dismiss();
					message = json.getString("message");
					UploadData
							.showErrorDialog(EventDescriptionAct.this, message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Shows ringProgressDialog again instead of creating one; this relies on the dialog left by
	 * fetchUserCircle, which has always run before the circle list that calls this exists.
	 */
	public void shareEventWithCircle(String circleID,
			final EventShareHandler handler) {
		ringProgressDialog.show();
		SessionManager manager = new SessionManager(this);
		HashMap<String, String> userDetails = manager.getUserAccountDetails();
		// The POST body carries the user id, token, event id and the chosen circle id.
		HttpPost httpPost = new HttpPost(ApiURL.SHAREEVENTWITHCIRCLE);
		JSONObject json_user = new JSONObject();
		try {
			json_user.put("user_id", userDetails.get("user_ID"));
			json_user.put("event_id", e.get_id());
			json_user.put("circle_id", circleID);
			json_user.put("token", userDetails.get("token_ID"));
			StringEntity se = new StringEntity(json_user.toString());
			httpPost.setEntity(se);

			// Same rule as the other calls: an unfinished request is cancelled before this one
			// starts.
			if (currentTask != null
					&& currentTask.getStatus() != AsyncTask.Status.FINISHED) {
				currentTask.cancel(true);
			}
			currentTask = new HttpTask(ApiURL.HTTP_HOST,
					new HttpResponseHandler() {

						@Override
						public void handleException(Exception paramException) {
							Log.e("Exception:", "" + paramException);
							handler.handleException(paramException);
						}

						@Override
						public void handleResponse(JSONObject json)
								throws IOException {
							Log.d("response", "" + json);
							handler.handleResponse(json);

						}
					});
			currentTask.execute(new HttpUriRequest[] { httpPost });

		} catch (Exception exception) {
			Log.e("", "" + exception);
		}
	}

}
