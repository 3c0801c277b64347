/*
 * Lets the user log one water intake (an amount, a unit from a spinner, and an hour with AM/PM)
 * and posts it to the server. The save button runs validateFields, checks connectivity and calls
 * UploadData. UploadData builds the JSON body, keeps a TrackWater copy in globalWater and starts
 * an HttpTask. The task's outcome goes to WaterTrackHandler, which saves globalWater to the local
 * BLEDBHelper database only when the server status is 200. The spinner listener and
 * TimeSetListener fill water_unit and the time labels that both validation and upload read.
 */
package com.solbevex.track;

import android.app.ActionBar;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.torbenix.numafitversiontwo.R;
import com.solbevex.account.SessionManager;
import com.solbevex.device.BLEDBHelper;
import com.solbevex.http.ApiURL;
import com.solbevex.http.HttpResponseHandler;
import com.solbevex.http.HttpTask;
import com.solbevex.ui.TypefaceSpan;
import com.solbevex.ui.UnAuthorizeUser;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ActWaterTrackFragment extends Activity{

	RelativeLayout layout;
	TextView titleUnit,dateTitle,titleQuantity,titleTime,timeTextView,timeDetailTextView;
	EditText quantityEditText;
	Spinner spQuanity;
	SpinnerAdapter quantityAdapter;
	/**
	 * Set only by the spinner listener when a real unit is chosen, and null until then.
	 * validateFields rejects the placeholder row before UploadData reads this field.
	 */
	String water_unit;
	static final int TIME_DIALOG_ID = 1111;
	/**
	 * Kept so that a new upload can cancel one that has not finished.
	 */
	private HttpTask currentTask;
	Button saveWaterButton,cancelWaterButton;
	private CustomDialog ringProgressDialog;

	/**
	 * Built in UploadData just before the request starts and read by WaterTrackHandler when the
	 * response arrives, so the stored local record matches what was sent.
	 */
	TrackWater globalWater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_track_water);

		ActionBar bar=getActionBar();
		bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_actionbar));
		bar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		
		SpannableString sTitle = new SpannableString("WATER TRACK");
		sTitle.setSpan(new TypefaceSpan(this, "Oswald-Bold.ttf"), 0, sTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		bar.setTitle(sTitle);
		
		Typeface myFont =Typeface.createFromAsset(getAssets(),"fonts/Oswald-Regular.ttf");

		layout=(RelativeLayout)findViewById(R.id.mainlayout);
		titleQuantity=(TextView)findViewById(R.id.titlequantity);
		dateTitle  = (TextView)findViewById(R.id.dateTitle);
		titleUnit  = (TextView)findViewById(R.id.titleunit);
		titleTime = (TextView)findViewById(R.id.titletime);
		spQuanity=(Spinner)findViewById(R.id.quantitySpinner);
		timeTextView = (TextView)findViewById(R.id.timeTextView);
		quantityEditText = (EditText)findViewById(R.id.quantityEditText);
		timeDetailTextView = (TextView)findViewById(R.id.timeDetailTextView);
		saveWaterButton = (Button)findViewById(R.id.saveWaterButton);
		cancelWaterButton = (Button)findViewById(R.id.cancelwater);

		// These casts need each button's background to be a GradientDrawable; setColor then fills
		// it with the save or cancel color.
		GradientDrawable sd1 = (GradientDrawable) saveWaterButton.getBackground();
		sd1.setColor(Color.parseColor("#31d4fd"));

		GradientDrawable sd11 = (GradientDrawable) cancelWaterButton.getBackground();
		sd11.setColor(Color.parseColor("#fb5e93"));

		titleQuantity.setTypeface(myFont);
		titleUnit.setTypeface(myFont);
		titleTime.setTypeface(myFont);
		timeTextView.setTypeface(myFont);
		timeDetailTextView.setTypeface(myFont);
		dateTitle.setTypeface(myFont);
		quantityEditText.setTypeface(myFont);
		titleUnit.setTypeface(myFont);
		saveWaterButton.setTypeface(myFont);
		cancelWaterButton.setTypeface(myFont);

		cancelWaterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		// The raw input type only switches the keyboard to a phone keypad and does not limit what
		// can be typed, so validateFields still checks for digits.
		quantityEditText.setRawInputType(InputType.TYPE_CLASS_PHONE);
		// Tapping the background hides the soft keyboard from the currently focused view.
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
				 inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		});
		List<String> quantityList = new ArrayList<String>();
		// Position 0 is a placeholder: the spinner listener ignores it and validateFields refuses
		// it.
		quantityList.add("Select");
		quantityList.add("ml");
		quantityList.add("litre");

		quantityAdapter=new SpinnerAdapter(ActWaterTrackFragment.this, quantityList);

		// Adding items to the spinner using adapter
		 spQuanity.setAdapter(quantityAdapter);

		addListenerOnSpinnerItemSelection();

		timeTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar mcurrentTime = Calendar.getInstance();
				int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
				int minute = mcurrentTime.get(Calendar.MINUTE);
				
				// The picker opens at the current hour and minute in 12-hour mode and reports its
				// result to TimeSetListener.
				TimePickerDialog mTimePicker = new TimePickerDialog(ActWaterTrackFragment.this, new TimeSetListener(),hour,minute,false);

				// Hide the minute spinner so that only hours can be picked
					try {
						// Reflection scans the dialog class's own declared fields for one named
						// mTimePicker, then scans that picker's fields for mMinuteSpinner and
						// hides that view. getDeclaredFields covers only fields declared by that
						// exact class.
						Field[] timePickerDialogFields = mTimePicker.getClass().getDeclaredFields();
						for (Field timePickerDialogField : timePickerDialogFields) {
							if (timePickerDialogField.getName().equals("mTimePicker")) {
								System.out.println("In IF"+timePickerDialogField.getName());
								timePickerDialogField.setAccessible(true);
								TimePicker timePicker = (TimePicker) timePickerDialogField.get(mTimePicker);
								Field timePickerFields[] = timePickerDialogField.getType().getDeclaredFields();
								for (Field timePickerField : timePickerFields) {
									Log.i("test", timePickerField.getName());
												if ("mMinuteSpinner".equals(timePickerField
															.getName())) {
														timePickerField.setAccessible(true);
														Object mMinuteSpinner = new Object();
														mMinuteSpinner = timePickerField
																		.get(timePicker);
														((View) mMinuteSpinner)
																		.setVisibility(View.GONE);	
													}
													
									 }
								}
							}
						} catch(Exception e) {	}
								
						// Any reflection failure is swallowed above, so the dialog still shows,
						// with the minute spinner visible if it could not be hidden.
						mTimePicker.setTitle("Select Hours");
						mTimePicker.show();
				
			}
		});
		
		saveWaterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The upload starts only when every field passes and a connection is present.
				// Otherwise a toast or a no-connectivity dialog is shown and nothing is sent.
				boolean res=validateFields();
				if(res)
				{
					if(UploadData.checkConnectivity(ActWaterTrackFragment.this))
					{
						UploadData(new WaterTrackHandler());
					}
					else{

						UploadData.noConnectivityDialog(ActWaterTrackFragment.this);
					}
				}
			}
		});
	}

	class TimeSetListener implements TimePickerDialog.OnTimeSetListener {

		@Override
		public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
			
// The selected minute goes into the parsed time but is dropped from the labels; only the hour and
// the AM/PM marker are kept.
SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
  SimpleDateFormat _12HourSDF = new SimpleDateFormat("h:mm a", Locale.US);
  // Example: hour 14, minute 5 gives "14:5". That parses as 14:05 and formats as "2:05 PM" in
  // English whatever the device's language, so the labels become "2" and "PM". Hour 0 becomes
  // "12" and "AM".
  String time = String.valueOf(selectedHour) + ":" + 
    String.valueOf(selectedMinute);
  Date _24HourDt = null;
  try {
   _24HourDt = _24HourSDF.parse(time);
  } catch (ParseException e) {
   e.printStackTrace();
  }
  System.out.println(_24HourDt);
  System.out.println(_12HourSDF.format(_24HourDt));
  
  // Splitting on the space separates the clock part from the marker, and splitting the clock part
  // on the colon leaves the hour first.
  String[] timeDetails =  _12HourSDF.format(_24HourDt).split(" ");
  String[] HrsMinsDetails =  timeDetails[0].split(":");
  
  timeTextView.setText(HrsMinsDetails[0]);
  timeDetailTextView.setText(timeDetails[1]);
		}
	}
	
	public void addListenerOnSpinnerItemSelection() {
		spQuanity.setOnItemSelectedListener(new CustomOnItemSelectedListener());
	}

	/**
	 * Shows a progress dialog that WaterTrackHandler closes on either outcome. It then reads
	 * user_ID and token_ID from the session for the request body.
	 */
	public void UploadData(final WaterTrackHandler handler)
	{
		SpannableString sMessage = new SpannableString("Please Wait"); 
		sMessage.setSpan(new TypefaceSpan(this, "Oswald-Bold.ttf"), 0, sMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ringProgressDialog = CustomDialog.show(ActWaterTrackFragment.this, sMessage, true, false);
		SessionManager manager=new SessionManager(ActWaterTrackFragment.this);
		HashMap<String, String> userAccountDetails =new HashMap<String, String>();
		userAccountDetails=manager.getUserAccountDetails();
		
		HttpPost httpPost = new HttpPost(ApiURL.TRACKFOOD);
		JSONObject json_user = new JSONObject();
		
		try {
			json_user.put("user_id", userAccountDetails.get("user_ID"));
			json_user.put("track_type","Water");
			json_user.put("unit",water_unit);
			json_user.put("consumed_value",quantityEditText.getText().toString());
			json_user.put("token",userAccountDetails.get("token_ID"));
			// consumed_time carries only the hour label, while consumed_time_unit carries the
			// upper-cased AM/PM label.
			json_user.put("consumed_time",timeTextView.getText().toString());
			json_user.put("consumed_time_unit",timeDetailTextView.getText().toString().toUpperCase());
			
			
			// The local copy joins hour and marker, for example "2 PM", and stamps today's date as
			// dd/MM/yyyy in the default locale.
			globalWater = new TrackWater(quantityEditText.getText().toString(),
					water_unit, timeTextView.getText().toString()+" "+timeDetailTextView.getText().toString(), 
					new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date()));

			
			StringEntity se = new StringEntity(json_user.toString());  

			httpPost.setEntity(se);	
			
			// A previous request that is still pending or running is cancelled before the new task
			// replaces it in currentTask.
			if(currentTask != null && !(currentTask.getStatus() == AsyncTask.Status.FINISHED))
				currentTask.cancel(true);
			// This inner handler only logs each outcome and forwards it to the WaterTrackHandler
			// passed in.
			currentTask = new HttpTask(ApiURL.HTTP_HOST, new HttpResponseHandler() {
					
					@Override
					public void handleException(Exception paramException) {
						Log.e("Exception:",  "" + paramException);
						handler.handleException(paramException);
					}
					
					@Override
					public void handleResponse(JSONObject paramJSONObject) throws IOException {
						Log.d("response",  "" + paramJSONObject);
						handler.handleResponse(paramJSONObject);
					}
			});
			currentTask.execute(httpPost);
			
		} catch (Exception e) {
			// Errors while building the body or the entity, such as a JSONException, are only
			// logged here.
			Log.e("",""+e);
		}
		
	}
	
	class WaterTrackHandler implements HttpResponseHandler {

		@Override
		public void handleException(Exception paramException) {
			// Closes the progress dialog before the exception dialog shows the message.
			ringProgressDialog.dismiss();
			Log.d("Exception",""+paramException.getLocalizedMessage());
			Log.d("Exception",""+paramException.getMessage());
			UploadData.showExceptionDialog(ActWaterTrackFragment.this, paramException.getMessage(), "Exception");
		}

		@Override
		public void handleResponse(JSONObject paramJSONObject)
				throws IOException {
			ringProgressDialog.cancel();
			try {
				// status is read as a string inside data and compared ignoring case. A "200", for
				// example, saves the record and shows data.message.
				JSONObject data = paramJSONObject.getJSONObject("data");
				String dataMessage = data.getString("message");
				String status = data.getString("status");

				if(status.equalsIgnoreCase("200"))
				{	
					// init runs before getInstance on each success, and the local save happens
					// only after the server has accepted the record.
					BLEDBHelper.init(ActWaterTrackFragment.this);
					BLEDBHelper.getInstance().saveTrackWater(globalWater);
					
					UploadData.showSuccessDialog(ActWaterTrackFragment.this, dataMessage);
				}
				else if(status.equalsIgnoreCase("401"))
				{
					// For 401 and other statuses, the message is read from the top-level object,
					// not from data.
					String message = paramJSONObject.getString("message");
					// Only these four exact texts, ignoring case, invalidate the token; any other
					// 401 message is shown as an error.
					if(message.equalsIgnoreCase("Token Not found") || message.equalsIgnoreCase("Access token has expired. Please login again")
							|| message.equalsIgnoreCase("Access token has expired") || message.equalsIgnoreCase("Access token has expired.") )
					{
						UnAuthorizeUser r=new UnAuthorizeUser();
						r.InvalidateToken();
					}
					else
					{
						UploadData.showErrorDialog(ActWaterTrackFragment.this, message);
					}
				}
				else
				{
					String message = paramJSONObject.getString("message");
					UploadData.showErrorDialog(ActWaterTrackFragment.this, message);
				}
			} catch (JSONException e1) {
				// A missing key or wrong type ends here after the progress dialog was already
				// cancelled, so no dialog is shown.
				e1.printStackTrace();
			}

		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		boolean flag= false;
		switch (item.getItemId())
		{
		// The home-as-up arrow enabled in onCreate closes this screen.
		case android.R.id.home:
			finish();
			flag =true;
			break;
		default:
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

	/**
	 * Checks run in order and only the first failure shows a toast; true is returned only when all
	 * of them pass.
	 */
	public boolean validateFields()
	{
		boolean flag=false;
		if(quantityEditText.getText().toString().equalsIgnoreCase(""))
		{
			makeToast("Water Quantity cannot be Empty");
		}
		else if(!(quantityEditText.getText().toString().matches("[0-9]*")))
		{
			makeToast("Please Enter Valid Water Quanity");
		}
		else if(spQuanity.getSelectedItemPosition() == 0)
		{
			makeToast("Please Select Water Quanity Unit");
		}
		else if(timeTextView.getText().toString().equalsIgnoreCase(""))
		{
			makeToast("Time Hours For Water Cannot Be Empty");
		}
		else if(timeDetailTextView.getText().toString().equalsIgnoreCase(""))
		{
			makeToast("Time Interval (AM/PM) Canoot be Empty ");
		}
		else
		{
			flag=true;
		}
		return flag;
	}

	public void makeToast(String text)
	{
		// Each message shows as a long toast centred on the screen.
		Toast toast =Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {

			// Selecting the placeholder leaves water_unit unchanged, so a prior choice is kept.
			if(pos != 0)
			{
				// The row view is cast to ViewSpinner, and its tag becomes the unit sent in the
				// request.
				ViewSpinner v = (ViewSpinner)(view);
				Toast.makeText(parent.getContext(), "You Selected" + v.getTag(), Toast.LENGTH_SHORT).show();

				water_unit=v.getTag().toString();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}

}
