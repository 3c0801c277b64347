/*
 * Runs a form for creating an event: name, description, date, start and end times, and a start and
 * end place found through the Android Geocoder, shown on a map with a route between them, then
 * posts the form to the server. onCreate calls init to bind the views, then attaches the
 * listeners. Typing in a place field starts a one-second timer whose task geocodes on the timer
 * thread and posts the suggestions back to the main thread. Picking a suggestion sets sourceLoc or
 * destinationLoc and marks the map; once both are set, a route is requested. The submit button
 * validates the form, builds the request parameters and runs UploadData, whose reply reaches
 * AddNewEventHandler. googleMap is only set after onResume's delayed initilizeMap.
 */
package com.solbevex.events;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.torbenix.numafitversiontwo.R;
import com.solbevex.account.SessionManager;
import com.solbevex.http.ApiURL;
import com.solbevex.track.UploadData;
import com.solbevex.ui.TypefaceSpan;
import com.solbevex.ui.UnAuthorizeUser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fields hold view references assigned in init, so anything that touches them must run after init
 * in onCreate.
 */
public class AddNewEvent extends FragmentActivity {

	// UI field

	RelativeLayout locationlayout;
	/**
	 * Caption labels: init only sets their typeface.
	 */
	TextView txtEventName;
	TextView txtEventDescription;
	TextView txtEventDate;
	TextView txtStartTime;
	TextView txtEndTime;

	/**
	 * The date and time fields are TextViews filled by picker dialogs rather than typing, and the
	 * submit handler splits their text in the exact formats those pickers write.
	 */
	EditText editEventName;
	TextView editEventDate;
	EditText editEventDescription;
	TextView editEventStartTime;
	TextView editEventEndTime;
	Button btnAddNewEvent;
	/**
	 * Time of the latest keystroke. Both place fields' text watchers write it and both fields'
	 * pending timer tasks read it, so a keystroke in either field holds back a search started from
	 * the other.
	 */
	private Date _lastTypeTime = null;
	ProgressBar sourceProgressBar, destinationProgressBar;
	/**
	 * Replaced by a new adapter each time geocoder results arrive.
	 */
	ArrayAdapter<String> adapter;

	// location search fields

	AutoCompleteTextView sourceLocationTextView;
	/**
	 * The start field is paired with sourceAddress and sourceLoc, and this one with
	 * destinationAddress and destinationLoc.
	 */
	AutoCompleteTextView destinationLocationTextView;
	RelativeLayout layout;

	// UI field ended

	// to hold the current source and destination geocoded location

	Address sourceLoc = null, destinationLoc = null;

	// to hold the entire list of place fetched

	List<Address> globalAddress;
	/**
	 * Per-field copies of the latest geocoder list, in the same order as the suggestion rows built
	 * from it, so a clicked row position indexes straight into the matching list.
	 */
	List<Address> sourceAddress, destinationAddress;

	// scrol view

	CustomScrollView scrollView;

	// map variable

	Polyline line;
	/**
	 * The route line is handed to MapService.FetchRoute along with the map.
	 */
	ImageView transparentImage;

	RelativeLayout eventContentlayout;
	/**
	 * Stays null until initilizeMap gets it from the map fragment. LocationListener uses it
	 * directly when a suggestion is picked.
	 */
	private GoogleMap googleMap;

	static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because init looks up every view with findViewById.
		setContentView(R.layout.lay_add_new_event);

		// A missing connection only shows a dialog here; the screen is still built so the user can
		// fill the form.
		boolean is_connected = UploadData.checkConnectivity(this);

		if (!is_connected) {

			UploadData.noConnectivityDialog(this);
		}

		// Must run before the listener setup below, which dereferences the fields init assigns.
		init();

		locationlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager inputMethodManager = (InputMethodManager) AddNewEvent.this
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard of whichever view has focus when the location area is
				// tapped.
				inputMethodManager.hideSoftInputFromWindow(AddNewEvent.this
						.getCurrentFocus().getWindowToken(), 0);

			}
		});

		editEventDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The picker opens on today's date, and DateSetListener writes the chosen date
				// back as text.
				Calendar c = Calendar.getInstance();
				int mYear = c.get(Calendar.YEAR); // current year
				int mMonth = c.get(Calendar.MONTH); // current month
				int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

				System.out.println("the selected " + mDay);

				DatePickerDialog dialog = new DatePickerDialog(AddNewEvent.this,
						DatePickerDialog.THEME_HOLO_LIGHT, new DateSetListener(),
						mYear, mMonth, mDay);

				dialog.show();

			}
		});

		editEventStartTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The picker opens at the current time; the last argument, false, gives a 12-hour
				// dialog.
				Calendar mcurrentTime = Calendar.getInstance();
				int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
				int minute = mcurrentTime.get(Calendar.MINUTE);

				TimePickerDialog mTimePicker;
				mTimePicker = new TimePickerDialog(AddNewEvent.this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker timePicker,
									int selectedHour, int selectedMinute) {

								// The picker gives unpadded numbers, so 14 and 5 become "14:5".
								// "HH:mm" parses that leniently, and "h:mm a" turns it into "2:05
								// PM" in English whatever the device's language, since the marker
								// is sent to the server as the AM or PM unit.
								String time = String.valueOf(selectedHour) + ":" + String.valueOf(selectedMinute);

								SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
								SimpleDateFormat _12HourSDF = new SimpleDateFormat("h:mm a", Locale.ENGLISH);

								Date _24HourDt = null;
								try {
									// If parsing throws, the stack trace is printed and _24HourDt
									// stays null for the formatting below.
									_24HourDt = _24HourSDF.parse(time);
								} catch (ParseException e) {
									e.printStackTrace();
								}
								System.out.println(_24HourDt);
								System.out.println(_12HourSDF.format(_24HourDt));

								// The text shown, such as "2:05 PM", is exactly what the submit
								// handler later splits on ":" and " ".
								editEventStartTime.setText(_12HourSDF.format(_24HourDt));


							}
						}, hour, minute, false);// false for 12 hr clock

				mTimePicker.setTitle("Event Start Time");
				mTimePicker.show();

			}
		});

		editEventEndTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Calendar mcurrentTime = Calendar.getInstance();
				int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
				int minute = mcurrentTime.get(Calendar.MINUTE);

				TimePickerDialog mTimePicker;
				mTimePicker = new TimePickerDialog(AddNewEvent.this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker timePicker,
									int selectedHour, int selectedMinute) {

								// Same conversion as the start-time handler: for example, hour 9
								// and minute 30 give "9:30", which formats as "9:30 AM".
								String time = String.valueOf(selectedHour) + ":" + String.valueOf(selectedMinute);

								SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
								SimpleDateFormat _12HourSDF = new SimpleDateFormat("h:mm a", Locale.ENGLISH);

								Date _24HourDt = null;
								try {
									_24HourDt = _24HourSDF.parse(time);
								} catch (ParseException e) {
									e.printStackTrace();
								}
								System.out.println(_24HourDt);
								System.out.println(_12HourSDF.format(_24HourDt));

								// Writes the formatted time, which becomes the end_time and
								// end_time_unit parameters on submit.
								editEventEndTime.setText(_12HourSDF.format(_24HourDt));

							}
						}, hour, minute, false);// false for 12 hr clock

				mTimePicker.setTitle("Event End Time");
				mTimePicker.show();

			}
		});

		btnAddNewEvent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// ValidateFields has already shown a toast naming the first empty field when it
				// returns false.
				boolean res = ValidateFields();
				if (res) {

					// Two separate checks, each with its own dialog: checkConnectivity first, then
					// UploadData.isOnline.
					boolean isConnected = UploadData.checkConnectivity(AddNewEvent.this);
					if (isConnected) {

						if (UploadData.isOnline()) {

							SessionManager manager = new SessionManager(AddNewEvent.this);
							HashMap<String, String> userDetails = new HashMap<String, String>();
							// The session map supplies "user_ID" and "token_ID", sent below as
							// user_id and token.
							userDetails = manager.getUserAccountDetails();

							// Worked example for "2:05 PM": split on ":" gives ["2", "05 PM"], so
							// start_time is "2"; split on " " gives ["2:05", "PM"], so the unit is
							// "PM".
							String startTimeHrs[] = editEventStartTime.getText()
									.toString().split(":");
							String startTimeUnit[] = editEventStartTime
									.getText().toString().split(" ");
							String endTimeHrs[] = editEventEndTime.getText()
									.toString().split(":");
							String endTimeUnit[] = editEventEndTime.getText()
									.toString().split(" ");

							Log.d("startTImeHrs", startTimeHrs[0]);
							Log.d("startTImeHrsUnit", startTimeUnit[1]);

							Log.d("endTimeHrs", endTimeHrs[0]);
							Log.d("endTimeUnit", endTimeUnit[1]);

							// The keys are the server's field names. Coordinates come from the
							// Address objects picked in LocationListener, not from the text in the
							// place fields.
							ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("user_id",
									userDetails.get("user_ID")));
							params.add(new BasicNameValuePair("description",
									editEventDescription.getText().toString()));
							params.add(new BasicNameValuePair("name",
									editEventName.getText().toString()));
							params.add(new BasicNameValuePair("start_longitude",
									String.valueOf(sourceLoc.getLongitude())));
							params.add(new BasicNameValuePair("end_longitude",
									String.valueOf(destinationLoc.getLongitude())));
							params.add(new BasicNameValuePair("start_latitude",
									String.valueOf(sourceLoc.getLatitude())));
							params.add(new BasicNameValuePair("end_latitude",
									String.valueOf(destinationLoc.getLatitude())));
							// Sent in the zero-padded year-month-day form that DateSetListener
							// writes.
							params.add(new BasicNameValuePair("event_date",
									editEventDate.getText().toString()));
							params.add(new BasicNameValuePair("start_time",
									startTimeHrs[0]));
							params.add(new BasicNameValuePair(
									"start_time_unit", startTimeUnit[1]
											.toUpperCase()));
							params.add(new BasicNameValuePair("end_time",
									endTimeHrs[0]));
							params.add(new BasicNameValuePair("end_time_unit",
									endTimeUnit[1].toUpperCase()));
							params.add(new BasicNameValuePair("token",
									userDetails.get("token_ID")));

							// The request is built with AddNewEventHandler, which receives the
							// server's status and message.
							new UploadData(
									AddNewEvent.this,
									params,
									ApiURL.CREATE_EVENT,
									new AddNewEventHandler(), true).execute();

						} else
							UploadData.noInternetAccessDialog(AddNewEvent.this);

					} else
						UploadData.noConnectivityDialog(AddNewEvent.this);

				}
			}
		});

		// action to be performed on the main content layout click in
		// the add new event view

		eventContentlayout.setOnClickListener(new RelativeLayout.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Tapping the main content area hides the keyboard in the same way the location
				// area does.
				InputMethodManager inputMethodManager = (InputMethodManager) AddNewEvent.this
						.getApplicationContext().getSystemService(
								Activity.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(AddNewEvent.this
						.getCurrentFocus().getWindowToken(), 0);
			}
		});

		// Both fields share one listener class, which works out which field was clicked by
		// comparing adapters.
		sourceLocationTextView
				.setOnItemClickListener(new LocationListener());
		destinationLocationTextView
				.setOnItemClickListener(new LocationListener());

		// add the map to be intercepted when there is a touch to it

		scrollView.addInterceptScrollView(layout);

		sourceLocationTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				// Each keystroke stamps the time that the pending timer tasks compare against.
				_lastTypeTime = new Date();

			}

			@Override
			public void afterTextChanged(final Editable s) {

				// Each edit makes a new Timer and task. For keystrokes at 0 ms and 400 ms, the
				// first task runs near 1000 ms, sees 400 + 1000 > 1000 and logs "Canceled"; the
				// second runs near 1400 ms and searches.
				Timer t = new Timer();

				// search only once typing has paused for a second
				TimerTask tt = new TimerTask() {

					@Override
					public void run() {

						Date myRunTime = new Date();
						if (_lastTypeTime.getTime() + 1000L <= myRunTime
								.getTime()) {
							Log.d("Congo", "true");
							// This runs on the Timer's thread, so showDropDown must post its view
							// changes to the main looper.
							boolean res = UploadData.checkConnectivity(AddNewEvent.this);
							if (s.toString().length() > -1) {

								showDropDown(res, s.toString());

							}
						} else {
							Log.d("<tag>", "Canceled");
						}

					}

				};

				t.schedule(tt, 1000l);

			}
		});

		destinationLocationTextView
				.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

						_lastTypeTime = new Date();

					}

					@Override
					public void afterTextChanged(final Editable s) {

						Timer t = new Timer();

						// search only once typing has paused for a second
						TimerTask tt = new TimerTask() {

							@Override
							public void run() {

								Date myRunTime = new Date();
								if (_lastTypeTime.getTime() + 1000L <= myRunTime
										.getTime()) {

									// Destination counterpart of showDropDown: the same flow, with
									// the destination progress bar and field.
									Log.d("Congo", "true");

									if (s.toString().length() > -1) {

										boolean res = UploadData.checkConnectivity(AddNewEvent.this);

										if (res) {

											// The Handler is bound to the main looper so the
											// progress bar is changed on the UI thread while
											// geocoding continues here.
											Handler mainHandler = new Handler(
													getApplicationContext()
															.getMainLooper());
											Runnable r = new Runnable() {
												public void run() {
													destinationProgressBar
															.setVisibility(View.VISIBLE);
												}
											};
											mainHandler.post(r);

											// The Geocoder call blocks this timer thread, not the
											// UI thread.
											getLatLongFromPlace(
													s.toString(),
													destinationLocationTextView);

										} else {

											// Dialogs must be created on the UI thread, hence
											// runOnUiThread from the timer thread.
											runOnUiThread(new Runnable() {
												public void run() {

													UploadData.noConnectivityDialog(AddNewEvent.this);

												}

											});

										}

									}
								} else {
									Log.d("<tag>", "Canceled");
								}

							}

						};

						t.schedule(tt, 1000l);

					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Created on the main thread, so the runnable runs there 400 ms after resume.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				initilizeMap();

				// initilizeMap has told the user when no map could be created
				if (googleMap != null)
					googleMap.setMyLocationEnabled(true);
			}
		}, 400);

	}

	/**
	 * Called from the start field's timer task with its connectivity result. It posts the progress
	 * bar change to the main looper and then geocodes on the calling thread.
	 */
	public void showDropDown(boolean res, String s) {

		if (res) {

			if (UploadData.isOnline()) {

				Handler mainHandler = new Handler(getApplicationContext()
						.getMainLooper());

				Runnable r = new Runnable() {
					public void run() {
						sourceProgressBar.setVisibility(View.VISIBLE);
					}
				};

				mainHandler.post(r);

				// Results arrive through getLatLongFromPlace's posted runnable, which also hides
				// the progress bar.
				getLatLongFromPlace(s, sourceLocationTextView);

			} else {

				UploadData.noInternetAccessDialog(AddNewEvent.this);

			}

		} else {

			runOnUiThread(new Runnable() {
				public void run() {

					UploadData.noConnectivityDialog(AddNewEvent.this);

				}
			});

		}
	}

	/**
	 * Looks up the map fragment only while googleMap is null; after one success the same map is
	 * reused on every resume.
	 */
	private void initilizeMap() {

		if (googleMap == null) {
			googleMap = ((MapFragment) getFragmentManager().findFragmentById(
					R.id.newEventmap)).getMap();
		}

		if (googleMap == null) {

			Toast.makeText(getApplicationContext(),
					"Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
		}
	  }

	/**
	 * Styles the action bar, binds every view field and applies the Oswald fonts from assets.
	 */
	public void init() {

		ActionBar bar = getActionBar();
		bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_actionbar));
		bar.setIcon(new ColorDrawable(getResources().getColor(
				android.R.color.transparent)));
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);

		// The title "ADD EVENT" is drawn in Oswald-Bold through a span over its full length.
		SpannableString sTitle = new SpannableString("ADD EVENT");
		sTitle.setSpan(new TypefaceSpan(this, "Oswald-Bold.ttf"), 0,
				sTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		bar.setTitle(sTitle);

		// One regular typeface is loaded once and shared by all labels, fields and the button.
		Typeface myFont = Typeface.createFromAsset(getAssets(),
				"fonts/Oswald-Regular.ttf");

		locationlayout = (RelativeLayout) findViewById(R.id.contentsearchlocation);
		txtEventName = (TextView) findViewById(R.id.eventNameText);
		txtEventDescription = (TextView) findViewById(R.id.eventDescriptionText);
		txtEventDate = (TextView) findViewById(R.id.eventDateText);
		txtStartTime = (TextView) findViewById(R.id.eventstartTimeText);
		txtEndTime = (TextView) findViewById(R.id.eventendTimeText);

		editEventName = (EditText) findViewById(R.id.eventNameEditText);
		editEventDate = (TextView) findViewById(R.id.eventDateEditText);
		editEventDescription = (EditText) findViewById(R.id.eventDescriptionEditText);
		editEventStartTime = (TextView) findViewById(R.id.eventeditTextStartTime);
		editEventEndTime = (TextView) findViewById(R.id.eventeditTextEndTime);
		btnAddNewEvent = (Button) findViewById(R.id.btnaddnewevent);

		// textviews in the location search fields

		sourceLocationTextView = (AutoCompleteTextView) findViewById(R.id.sourcelocation);
		destinationLocationTextView = (AutoCompleteTextView) findViewById(R.id.destinationlocation);
		layout = (RelativeLayout) findViewById(R.id.contentmap);
		scrollView = (CustomScrollView) findViewById(R.id.scroll);

		sourceProgressBar = (ProgressBar) findViewById(R.id.sourceProgressBar);
		destinationProgressBar = (ProgressBar) findViewById(R.id.destinationProgressBar);

		eventContentlayout = (RelativeLayout) findViewById(R.id.eventcontentlayout);

		txtEventName.setTypeface(myFont);
		txtEventDescription.setTypeface(myFont);
		txtEventDate.setTypeface(myFont);
		txtStartTime.setTypeface(myFont);
		txtEndTime.setTypeface(myFont);

		editEventName.setTypeface(myFont);
		editEventDescription.setTypeface(myFont);
		editEventStartTime.setTypeface(myFont);
		editEventEndTime.setTypeface(myFont);
		btnAddNewEvent.setTypeface(myFont);
		sourceLocationTextView.setTypeface(myFont);
		destinationLocationTextView.setTypeface(myFont);
		editEventDate.setTypeface(myFont);

	}

	/**
	 * Writes the picked date as year-month-day with two-digit month and day. monthOfYear starts at
	 * 0, so month index 2 and day 7 become "03" and "07".
	 */
	class DateSetListener implements DatePickerDialog.OnDateSetListener {

		/**
		 * Runs on the UI thread when the user confirms the picker dialog.
		 */
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			String mYear, mMonth, mDay;
			mYear = String.valueOf(year);
			mMonth = String.valueOf(monthOfYear + 1);
			mDay = String.valueOf(dayOfMonth);

			if (dayOfMonth < 10)
				mDay = "0" + mDay;

			if (monthOfYear + 1 < 10)
				mMonth = "0" + mMonth;

			editEventDate.setText("");
			editEventDate.setText(new StringBuilder().append(mYear).append("-")
					.append(mMonth).append("-").append(mDay));

		}
	}

	/**
	 * Asks the Geocoder for up to 5 matches and turns them into suggestion rows on the main
	 * thread. Any exception, including an empty result list reaching address.get(0), goes to the
	 * catch block, which hands the place text to MapService after the connection checks.
	 */
	public void getLatLongFromPlace(String place,
			AutoCompleteTextView locationView) {
		try {
			final List<Address> address = new Geocoder(getApplicationContext())
					.getFromLocationName(place, 5);

			if (address != null) {

				Handler mainHandler = new Handler(getApplicationContext()
						.getMainLooper());
				Runnable runnable = new Runnable() {
					public void run() {

						// One row per Address, so row positions match list indices. A match with
						// no first line leaves a null row.
						String placesName[] = new String[address.size()];
						for (int i = 0; i < address.size(); i++) {
							if (address.get(i) != null) {
								// Joins up to three address lines with ", ". For example, lines
								// "A", "B" and null give "A, B".
								if (address.get(i).getAddressLine(0) != null
										&& address.get(i).getAddressLine(1) != null
										&& address.get(i).getAddressLine(2) != null) {
									System.out.println(address.get(i)
											.getAddressLine(0)
											+ ", "
											+ address.get(i).getAddressLine(1)
											+ address.get(i).getAddressLine(2));
									placesName[i] = address.get(i)
											.getAddressLine(0)
											+ ", "
											+ address.get(i).getAddressLine(1)
											+ ", "
											+ address.get(i).getAddressLine(2);
								} else if (address.get(i).getAddressLine(0) != null
										&& address.get(i).getAddressLine(1) != null) {

									System.out.println(address.get(i)
											.getAddressLine(0)
											+ address.get(i).getAddressLine(1));
									placesName[i] = address.get(i)
											.getAddressLine(0)
											+ ", "
											+ address.get(i).getAddressLine(1);
								} else if (address.get(i).getAddressLine(0) != null) {

									System.out.println(""
											+ address.get(i).getAddressLine(0));
									placesName[i] = address.get(i)
											.getAddressLine(0);
								}

							}
						}

						// A new adapter is built on every result and attached to the field that
						// typed, which shows the rows as its drop-down.
						adapter = new ArrayAdapter<String>(AddNewEvent.this,
								R.layout.list_item, R.id.item, placesName);
						locationView.setAdapter(adapter);
						adapter.notifyDataSetChanged();

						// populate global address so that we can get who is
						// clicked
						// and display on the map

						globalAddress = address;

						// Identity comparison with the view passed in decides which per-field list
						// the result replaces.
						if (locationView == sourceLocationTextView)
							sourceAddress = address;
						else
							destinationAddress = address;

						// Both bars are hidden whichever field searched.
						sourceProgressBar.setVisibility(View.INVISIBLE);
						destinationProgressBar.setVisibility(View.INVISIBLE);
					}

				};

				mainHandler.post(runnable);

				// The first match's coordinates are only logged.
				Address sourceLocation = address.get(0);
				double lat = sourceLocation.getLatitude();
				double lng = sourceLocation.getLongitude();

				Log.d("source lat", "" + lat);
				Log.d("source long", "" + lng);

			}
		} catch (Exception e) {

			e.printStackTrace();

			// Fallback after a failed lookup: the place text goes to MapService, or a dialog is
			// shown if there is no connection.
			boolean isConnected = UploadData.checkConnectivity(AddNewEvent.this);
			if (isConnected) {

				if (UploadData.isOnline()) {

					MapService.geLatLongFromGoogleServer(place);
				} else
					UploadData.noInternetAccessDialog(AddNewEvent.this);

			} else
				UploadData.noConnectivityDialog(AddNewEvent.this);

		}

	}

	/**
	 * Checks fields in a fixed order and stops at the first failure, so only one toast appears.
	 * Both places must have been picked from suggestions; the description is not checked.
	 */
	public boolean ValidateFields() {

		boolean result = true;

		if (sourceLoc == null) {
			result = false;
			makeToast("Source Location Cannot Be Empty");
		}

		else if (destinationLoc == null) {
			result = false;
			makeToast("Destination Location Cannot Be Empty");
		}

		else if (editEventName.getText().toString().equalsIgnoreCase("")) {
			result = false;
			makeToast("Event Name Cannot Be Empty");
		}

		else if (editEventDate.getText().toString().equalsIgnoreCase("")) {
			result = false;
			makeToast("Event Date Cannot Be Empty");
		} else if (editEventStartTime.getText().toString()
				.equalsIgnoreCase("")) {
			result = false;
			makeToast("Event Start Time Cannot Be Empty");
		} else if (editEventEndTime.getText().toString().equalsIgnoreCase("")) {
			result = false;
			makeToast("Event End Time Cannot Be Empty");
		}

		return result;
	}

	public void makeToast(String text) {

		// Short toast shown from the UI thread by ValidateFields.
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;
		// The action bar's home button hides the keyboard and closes the screen; every other item
		// goes to the superclass.
		switch (item.getItemId()) {

		case android.R.id.home:
			InputMethodManager inputMethodManager = (InputMethodManager) AddNewEvent.this
					.getApplicationContext().getSystemService(
							Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(AddNewEvent.this
					.getCurrentFocus().getWindowToken(), 0);
			finish();
			res = true;
			break;

		default:
			res = super.onOptionsItemSelected(item);
			break;

		}

		return res;
	}

	/**
	 * Receives a Boolean in msg.obj from MapService.FetchRoute and only logs it.
	 */
	class RouteFetchHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			boolean res = (Boolean) msg.obj;
			Log.d("result of fetch route", "" + res);
		}
	}

	/**
	 * Handles a click on a suggestion in either place field: it maps the row back to its Address,
	 * marks and centres the map, stores the endpoint, and requests a route once both endpoints
	 * exist.
	 */
	class LocationListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {

			// show the selected item on the screen

			String text = (String) parent.getItemAtPosition(pos);
			Toast.makeText(AddNewEvent.this, "" + text, Toast.LENGTH_LONG)
					.show();

			if (globalAddress.size() > 0) {

				// hide thekeyboard

				InputMethodManager inputMethodManager = (InputMethodManager) AddNewEvent.this
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(AddNewEvent.this
						.getCurrentFocus().getWindowToken(), 0);

				// The picked row of the field whose suggestions were clicked
				List<Address> picked = parent.getAdapter() == sourceLocationTextView.getAdapter() ? sourceAddress : destinationAddress;
				// pos indexes the per-field list because placesName was built in the same order.
				Address newlocation = picked.get(pos);
				MarkerOptions marker = new MarkerOptions().position(new LatLng(
						newlocation.getLatitude(), newlocation.getLongitude()));
				System.out.println("" + newlocation.getLatitude()
						+ newlocation.getLongitude());
				marker.title(text);
				// Each pick adds a new marker titled with the row text.
				googleMap.addMarker(marker);

				// The camera moves to the picked place at zoom level 12.
				CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(new LatLng(newlocation.getLatitude(),
								newlocation.getLongitude())).zoom(12).build();

				googleMap.animateCamera(CameraUpdateFactory
						.newCameraPosition(cameraPosition));

				// set the source loc and destination loc when the location
				// is clicked

				if (picked == sourceAddress)
					sourceLoc = newlocation;
				else
					destinationLoc = newlocation;

				if (sourceLoc != null && destinationLoc != null) {
					// The route is drawn once both endpoints have been picked. Until then
					// ValidateFields keeps rejecting the form.

					System.out.println("sourceLoc"
							+ sourceLoc.getLatitude());

					// once we have the source and destination, generate
					// routes

					String url = MapService.makeURL(
							sourceLoc.getLatitude(),
							sourceLoc.getLongitude(),
							destinationLoc.getLatitude(),
							destinationLoc.getLongitude());


					// here we are going to fetch the google directions for this user

					MapService.FetchRoute(url, AddNewEvent.this, googleMap,
							line, new RouteFetchHandler(), true);

				}

			}

		}
	}

	/**
	 * Reads a map of "status" and "message" from msg.obj. Status 200 closes the screen; status 401
	 * with one of the listed token messages invalidates the token; any other reply shows the
	 * message.
	 */
	class AddNewEventHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			HashMap<String, String> response = new HashMap<String, String>();
			response = (HashMap<String, String>) msg.obj;

			// Status is compared as text, so "200" must arrive as a string.
			if (response.get("status").equalsIgnoreCase("200")) {

				Toast.makeText(AddNewEvent.this, response.get("message"),
						Toast.LENGTH_LONG).show();
				AddNewEvent.this.finish();
			}

			else if (response.get("status").equalsIgnoreCase("401")) {
				String message = response.get("message");
				// These exact phrases are matched regardless of case. Any other 401 message only
				// shows as a toast.
				if (message.equalsIgnoreCase("Token Not found")
						|| message
								.equalsIgnoreCase("Access token has expired. Please login again")
						|| message.equalsIgnoreCase("Access token has expired")
						|| message.equalsIgnoreCase("Access token has expired.")) {

					UnAuthorizeUser user = new UnAuthorizeUser();
					user.InvalidateToken();
				} else
					Toast.makeText(AddNewEvent.this, response.get("message"),
							Toast.LENGTH_LONG).show();

			} else
				Toast.makeText(AddNewEvent.this, response.get("message"),
						Toast.LENGTH_LONG).show();

		}

	}

}
