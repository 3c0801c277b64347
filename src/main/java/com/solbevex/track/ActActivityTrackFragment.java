/*
 * Lets the user record one exercise activity by name, start and end time, and calories burned, and
 * then sends it to the server. onCreate builds the form, fills the time spinners and immediately
 * asks the server for known activity names, which GetAllActivityHandler turns into autocomplete
 * suggestions. The spinner listeners copy each chosen value into String fields. On Save,
 * validateFields checks the form, UploadData posts the stored values, and ActivityTrackHandler
 * shows the result and stores a local copy when the server reports success. Both requests share
 * currentTask, so starting one cancels the other if it is still running.
 */
package com.solbevex.track;

import android.app.ActionBar;
import android.app.Activity;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that records an activity; it holds the form views, the values chosen in the spinners, and
 * the request in progress.
 */
public class ActActivityTrackFragment extends Activity {

	TextView CaloriesTitle,EndTimeTitle,StartTimeTitle,NameTitle, dateTitle,SpinnerTitle;
	EditText caloriesEditText;
	Button saveActivityButton,cancelActivityButton;
	AutoCompleteTextView  nameEditText;
	/**
	 * The same hours, minutes and AM/PM adapters are shared by the start and end spinners, so both
	 * offer the same entries.
	 */
	SpinnerAdapter hrsadapter,  minsadapter,ampmadapter,intensity;
	CustomDialog ringProgressDialog;
	/**
	 * The one request this screen tracks; both UploadData and getAllActivites replace it, and each
	 * cancels an unfinished earlier task first.
	 */
	HttpTask currentTask;
	Spinner spstartampm,spstarthrs, spstartmins, spendampm,spendhrs,spendmins ,spIntensity;
	/**
	 * These are filled only by the spinner listeners from the selected view's tag, and stay null
	 * until the user picks a non-placeholder entry.
	 */
	String activity_start_time_hrs,activity_end_time,activity_end_time_hrs,activity_end_time_unit,activity_start_time_mins;
	String activity_start_time_unit,activity_end_time_mins,activity_type;
	ArrayList<String> activityName;
	/**
	 * Built in UploadData and written to the local database only after the server answers with
	 * status 200.
	 */
	TrackActivity activity;
	ProgressBar progressBar;
	/**
	 * Starts true so the first menu shows the progress view while the initial fetch of activity
	 * names runs; the fetch handlers set it false when they finish.
	 */
	private boolean mConnecting = true;
	RelativeLayout layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_track_activity);
		// The fetch starts before the views are looked up, but its result is handled later, when
		// the response arrives.
		getAllActivites(new GetAllActivityHandler());
		ActionBar bar = getActionBar();
		bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_actionbar)); 
		bar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		SpannableString sTitle = new SpannableString("ACTIVITY TRACK");
		sTitle.setSpan(new TypefaceSpan(this, "Oswald-Bold.ttf"), 0, sTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		bar.setTitle(sTitle);
		layout=(RelativeLayout)findViewById(R.id.mainviewlayout);
		NameTitle=(TextView)findViewById(R.id.NameTitle);
		dateTitle=(TextView)findViewById(R.id.dateTitle);
		StartTimeTitle=(TextView)findViewById(R.id.Titletimestart);
		EndTimeTitle=(TextView)findViewById(R.id.endtimeTitle);
		CaloriesTitle=(TextView)findViewById(R.id.caloriesTitle);
		spstartampm=(Spinner)findViewById(R.id.spampm);
		spstarthrs=(Spinner)findViewById(R.id.sphours);
		spstartmins=(Spinner)findViewById(R.id.spminutes);
		spendampm=(Spinner)findViewById(R.id.spendtimeampm);
		spendmins=(Spinner)findViewById(R.id.spendtimeminutes);
		spendhrs=(Spinner)findViewById(R.id.spendtimehours);
		nameEditText=(AutoCompleteTextView)findViewById(R.id.nameEditText);
		caloriesEditText=(EditText)findViewById(R.id.caloriesEditText);
		saveActivityButton=(Button)findViewById(R.id.saveActivityButton);
		cancelActivityButton=(Button)findViewById(R.id.cancelActivity);
		progressBar=(ProgressBar)findViewById(R.id.progressBarTrackActivity);
		SpinnerTitle=(TextView)findViewById(R.id.intensityTitle);
		spIntensity=(Spinner)findViewById(R.id.spintensity);

		GradientDrawable sd1 = (GradientDrawable) saveActivityButton.getBackground();
		sd1.setColor(Color.parseColor("#31d4fd"));
		GradientDrawable sd11 = (GradientDrawable) cancelActivityButton.getBackground();
		sd11.setColor(Color.parseColor("#fb5e93"));

		Typeface myFont = Typeface.createFromAsset(getAssets(),"fonts/Oswald-Regular.ttf");
		NameTitle.setTypeface(myFont);
		SpinnerTitle.setTypeface(myFont);
		StartTimeTitle.setTypeface(myFont);
		EndTimeTitle.setTypeface(myFont);
		CaloriesTitle.setTypeface(myFont);
		nameEditText.setTypeface(myFont);
		caloriesEditText.setTypeface(myFont);
		saveActivityButton.setTypeface(myFont);
		cancelActivityButton.setTypeface(myFont);
		dateTitle.setTypeface(myFont);

		List<String> hrsList = new ArrayList<String>();
		List<String> minsList = new ArrayList<String>();
		List<String> ampmList = new ArrayList<String>();  


		// Index 0 of each time list is a placeholder; validateFields rejects position 0 and the
		// listeners ignore it, so a real value must be picked.
		hrsList.add("Hrs");
		minsList.add("Mins");
		ampmList.add(" ");


		// Zero-pads to two digits, so position 1 is "01" and position 12 is "12".
		for (int i = 1; i <= 12; i++) {
			if(i<10)
				hrsList.add("0"+String.valueOf(i)); 
			else  
				hrsList.add(String.valueOf(i));
		}
		// Minutes run from "00" at position 1 to "59" at position 60, after the "Mins" placeholder
		// at position 0.
		for (int i = 0; i <= 59; i++) {
			if(i<10)
				minsList.add("0"+String.valueOf(i)); 
			else  
				minsList.add(String.valueOf(i));

		}

		ampmList.add("AM");
		ampmList.add("PM");

		// Intensity has no placeholder, so its first item, "High", is selected at start.
		List<String> intensityList = new ArrayList<String>();
		intensityList.add("High");
		intensityList.add("Low");
		intensityList.add("Medium");

		ArrayAdapter<String> minutedataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, minsList);  
		ArrayAdapter<String> ampmAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, ampmList);  



		hrsadapter=new SpinnerAdapter(getApplicationContext(), hrsList);
		minsadapter = new SpinnerAdapter(getApplicationContext(), minsList);
		ampmadapter= new SpinnerAdapter(getApplicationContext(), ampmList);
		intensity= new SpinnerAdapter(getApplicationContext(),intensityList);
		spstarthrs.setAdapter(hrsadapter);
		spendhrs.setAdapter(hrsadapter);
		spstartmins.setAdapter(minsadapter);
		spendmins.setAdapter(minsadapter);
		spstartampm.setAdapter(ampmadapter);
		spendampm.setAdapter(ampmadapter);  
		spIntensity.setAdapter(intensity);
		addListenerOnSpinnerItemSelection();   
		// Gives a phone-style keypad; validateFields still accepts only digits.
		caloriesEditText.setRawInputType(InputType.TYPE_CLASS_PHONE);
		// A tap on the background hides the soft keyboard, using the window token of the view that
		// currently has focus.
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				InputMethodManager inputMethodManager =(InputMethodManager)getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
			}
		});  

		cancelActivityButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		}); 


		saveActivityButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {


				// Nothing is sent unless every field passes; validateFields has already shown a
				// toast naming the first problem.
				boolean res=validateFields();
				if(res)
				{
					// Both the connectivity check and the online check must pass; if either fails
					// the same no-connectivity dialog is shown.
					if(UploadData.checkConnectivity(ActActivityTrackFragment.this)){
						if(UploadData.isOnline())
						{
							UploadData(new ActivityTrackHandler());
						}
						else
						{
							UploadData.noConnectivityDialog(ActActivityTrackFragment.this);
						}}
					else
					{   
						UploadData.noConnectivityDialog(ActActivityTrackFragment.this);

					}
				} 




			}
		}); 



	}
	/**
	 * Posts the activity as JSON and hands the reply to the given handler. It reads the user id
	 * and token from the session, shows a progress dialog that the handler later dismisses, and
	 * builds the TrackActivity that is kept for a local save on success.
	 */
	public void UploadData(ActivityTrackHandler handler)
	{
		SessionManager session;
		session=new SessionManager(this);
		HashMap<String, String> userData=new HashMap<String, String>();
		userData=session.getUserAccountDetails();
		SpannableString sMessage = new SpannableString("Please Wait");
		sMessage.setSpan(new TypefaceSpan(this, "Oswald-Bold.ttf"), 0, sMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ringProgressDialog = CustomDialog.show(this, sMessage, true,
				false);
		// The payload's track_type of "Activity" is what marks this post as an activity record.
		HttpPost localHttpPost= new HttpPost(ApiURL.TRACKFOOD);
		JSONObject json_user = new JSONObject();
		try
		{

			json_user.put("user_id",userData.get("user_ID"));
			json_user.put("track_type","Activity");
			json_user.put("calories_burnt",caloriesEditText.getText().toString());
			// Only the hour and the AM/PM unit are put into the payload for each time.
			json_user.put("activity_start_time",activity_start_time_hrs);
			json_user.put("activity_start_time_unit",activity_start_time_unit);
			json_user.put("activity_end_time",activity_end_time_hrs);
			json_user.put("activity_end_time_unit",activity_end_time_unit);
			json_user.put("activity_type",nameEditText.getText().toString());
			json_user.put("token",userData.get("token_ID"));

			// Dates the record with today's day in dd/MM/yyyy form, and joins each hour with its
			// unit, for example "07" and "AM" give "07 AM".
			activity =new TrackActivity(caloriesEditText.getText().toString(),new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date()),
					activity_start_time_hrs+" "+activity_start_time_unit,nameEditText.getText().toString(),activity_end_time_hrs+" "+activity_end_time_unit);
			StringEntity se = new StringEntity(json_user.toString());

			localHttpPost.setEntity(se);
			// Cancelling avoids two running tasks whose responses would both be delivered.
			if (currentTask != null && currentTask.getStatus() != AsyncTask.Status.FINISHED) {
				currentTask.cancel(true);

			}

			// The inner handler only logs each outcome and then passes it to the handler given by
			// the caller.
			currentTask = new HttpTask(ApiURL.HTTP_HOST, new HttpResponseHandler() {

				@Override
				public void handleException(Exception paramException) {

					Log.e("Exception:", "" + paramException);

					handler.handleException(paramException);
				}

				@Override
				public void handleResponse(JSONObject json) throws IOException {
					Log.d("response", "" + json);

					handler.handleResponse(json);

				}

			});
			currentTask.execute(new HttpUriRequest[] { localHttpPost });
		}
		catch(Exception localException)
		{
			Log.e("", "" + localException);
		}
	}

	/**
	 * Checks the fields in a fixed order and toasts only the first failure, returning true only
	 * when every check passes.
	 */
	public boolean validateFields()
	{
		boolean valid=false;
		// The empty check comes first because "[a-zA-Z]*" also matches an empty string.
		if(nameEditText.getText().toString().equalsIgnoreCase(""))
			makeToast("Please Enter the Name of the Activity");
		else if(!nameEditText.getText().toString().matches("[a-zA-Z]*"))
			makeToast("Please Enter Valid Name Of the Activity");
		else if(spstarthrs.getSelectedItemPosition()==0)
			makeToast("Please Select Activity Start Time Hours");
		else if(spstartmins.getSelectedItemPosition()==0)
			makeToast("Please Select Activity Start Time Minutes");
		else if(spstartampm.getSelectedItemPosition()==0)
			makeToast("Please Select Activity Start Time Interval (AM/PM) ");
		else if(spendhrs.getSelectedItemPosition()==0)
			makeToast("Please Select Activity End Time Hours ");
		else if(spendmins.getSelectedItemPosition()==0) 
			makeToast("Please Select Activity End Time Minutes ");
		else if(spendampm.getSelectedItemPosition()==0)
			makeToast("Please Select Activity End Time Interval (AM/PM) ");
		else if(caloriesEditText.getText().toString().equalsIgnoreCase(""))
			makeToast("Please Enter Calories Burned for the Activity");
		else if(!caloriesEditText.getText().toString().matches("[0-9]*"))
			makeToast("Please Enter Valied Calories");
		else
			valid=true;


		return valid;

	}
	public void makeToast(String text)
	{
		Toast.makeText(getApplicationContext(),text, Toast.LENGTH_LONG).show();
	}


	/**
	 * Each listener skips position 0, the placeholder, and stores the selected view's tag, so a
	 * field keeps its last real choice if the user goes back to the placeholder. The cast assumes
	 * each spinner row view is a ViewSpinner, and every selection shows a short toast.
	 */
	public void addListenerOnSpinnerItemSelection() { 


		spstartampm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
			public void onItemSelected(AdapterView<?> parent, View view, 
					int pos, long id) { 

				if (pos != 0) {
					ViewSpinner v = (ViewSpinner) view;
					Toast.makeText(parent.getContext(), "You Selected" + v.getTag(), Toast.LENGTH_SHORT).show();
					activity_start_time_unit=v.getTag().toString();

				}
			} 

			public void onNothingSelected(AdapterView<?> arg0) { 

			} 
		}); 

		spendampm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
			public void onItemSelected(AdapterView<?> parent, View view, 
					int pos, long id) { 
				if (pos != 0) {
					ViewSpinner v = (ViewSpinner) view;
					Toast.makeText(parent.getContext(), "You Selected" + v.getTag(), Toast.LENGTH_SHORT).show();
					activity_end_time_unit=v.getTag().toString();

				}
			} 

			public void onNothingSelected(AdapterView<?> arg0) { 
			} 
		}); 
		spstarthrs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
			public void onItemSelected(AdapterView<?> parent, View view, 
					int pos, long id) { 
				if (pos != 0) {
					ViewSpinner v = (ViewSpinner) view;
					Toast.makeText(parent.getContext(), "You Selected" + v.getTag(), Toast.LENGTH_SHORT).show();
					activity_start_time_hrs=v.getTag().toString();

				}

			} 

			public void onNothingSelected(AdapterView<?> arg0) { 
			} 
		}); 
		spendhrs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
			public void onItemSelected(AdapterView<?> parent, View view, 
					int pos, long id) { 
				if (pos != 0) {
					ViewSpinner v = (ViewSpinner) view;
					Toast.makeText(parent.getContext(), "You Selected" + v.getTag(), Toast.LENGTH_SHORT).show();
					activity_end_time_hrs=v.getTag().toString();

				}
			} 

			public void onNothingSelected(AdapterView<?> arg0) { 
			} 
		}); 
		spstartmins.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
			public void onItemSelected(AdapterView<?> parent, View view, 
					int pos, long id) { 
				if (pos != 0) {
					ViewSpinner v = (ViewSpinner) view;
					Toast.makeText(parent.getContext(), "You Selected" + v.getTag(), Toast.LENGTH_SHORT).show();
					activity_start_time_mins=v.getTag().toString();

				}

			} 

			public void onNothingSelected(AdapterView<?> arg0) { 
			} 
		}); 
		spendmins.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
			public void onItemSelected(AdapterView<?> parent, View view, 
					int pos, long id) { 
				if (pos != 0) {
					ViewSpinner v = (ViewSpinner) view;
					Toast.makeText(parent.getContext(), "You Selected" + v.getTag(), Toast.LENGTH_SHORT).show();
					activity_end_time_mins=v.getTag().toString();

				}
			} 
			public void onNothingSelected(AdapterView<?> arg0) { 
			} 
		}); 

	}
	/**
	 * Handles the reply to UploadData; the progress dialog is closed first on both the error path
	 * and the response path.
	 */
	class ActivityTrackHandler implements HttpResponseHandler
	{

		@Override
		public void handleException(Exception paramException) {

			ringProgressDialog.dismiss();
			UploadData.showExceptionDialog(ActActivityTrackFragment.this, paramException.getMessage(), "Exception");

		}

		@Override
		public void handleResponse(JSONObject json) throws IOException {

			ringProgressDialog.cancel();

			try {
				// The server reports its result inside "data" as a string status and a message,
				// not through the HTTP code.
				JSONObject activity = json.getJSONObject("data");
				String message = activity.getString("message");
				String status = activity.getString("status");
				// Success shows the message and saves the TrackActivity built in UploadData; init
				// is called before getInstance each time.
				if (status.equalsIgnoreCase("200")) {
					UploadData.showSuccessDialog(ActActivityTrackFragment.this,message);
					BLEDBHelper.init(ActActivityTrackFragment.this);
					// The outer class is named explicitly because the local JSONObject called
					// activity hides the field.
					BLEDBHelper.getInstance().saveTrackActivity(ActActivityTrackFragment.this.activity);
				} else if (status.equalsIgnoreCase("401")
						|| status.equalsIgnoreCase("error")) {

					if (message.equalsIgnoreCase("Token Not found")
							|| message.equalsIgnoreCase("Access token has expired. Please login again")
							|| message.equalsIgnoreCase("Access token has expired")
							|| message.equalsIgnoreCase("Access token has expired.")) {
						UnAuthorizeUser user = new UnAuthorizeUser();
						user.InvalidateToken();
					} else {
						UploadData.showErrorDialog(ActActivityTrackFragment.this, message);

					}
				} else {

					UploadData.showErrorDialog(ActActivityTrackFragment.this, message);
				}



			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_referesh, menu);
		if (!mConnecting) {
			MenuItem refreshItem = menu.findItem(R.id.action_referesh);
			refreshItem.setActionView(null);
		} else {
			MenuItem refreshItem = menu.findItem(R.id.action_referesh);
			refreshItem
			.setActionView(R.layout.actionbar_indeterminate_progress);
		}
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The up arrow closes the screen and refresh reloads the activity names; both return true
		// to mark the item handled.
		switch (item.getItemId()) {

		case android.R.id.home:

			finish();
			break;


		case R.id.action_referesh:

			getAllActivites(new GetAllActivityHandler());
			break;

		default:
			return super.onOptionsItemSelected(item);
		}


		return true;

	}

	/**
	 * Requests the list of activity names with the session token added to the end of the URL.
	 * Setting mConnecting and rebuilding the menu shows the progress view until the handler clears
	 * it.
	 */
	public void getAllActivites(GetAllActivityHandler handler)
	{

		mConnecting = true;
		invalidateOptionsMenu();
		SessionManager session;
		session=new SessionManager(this);
		HashMap<String, String> userData=new HashMap<String, String>();
		userData=session.getUserAccountDetails();
		String GetActivitiesURL=ApiURL.GETALLACTIVITIES+userData.get("token_ID");
		HttpGet localHttpGet = new HttpGet(GetActivitiesURL);

		try
		{
			// This may cancel an upload still in progress, since both requests share currentTask.
			if (currentTask != null && currentTask.getStatus() != AsyncTask.Status.FINISHED) {
				currentTask.cancel(true);

			}


			currentTask = new HttpTask(ApiURL.HTTP_HOST, new HttpResponseHandler() {

				@Override
				public void handleException(Exception paramException) {

					Log.e("Exception:", "" + paramException);

					handler.handleException(paramException);
				}

				@Override
				public void handleResponse(JSONObject json) throws IOException {
					Log.d("response", "" + json);

					handler.handleResponse(json);

				}

			});
			currentTask.execute(new HttpUriRequest[] { localHttpGet });
		}
		catch(Exception localException)
		{
			Log.e("", "" + localException);
		}
	}


	/**
	 * Handles the reply with activity names; both paths clear mConnecting and rebuild the menu,
	 * which removes the progress view.
	 */
	class GetAllActivityHandler implements HttpResponseHandler
	{

		@Override
		public void handleException(Exception paramException) {


			UploadData.showExceptionDialog(ActActivityTrackFragment.this, paramException.getMessage(), "Exception");
			mConnecting = false;
			invalidateOptionsMenu();
		}

		@Override
		public void handleResponse(JSONObject json) throws IOException {

			mConnecting = false;
			invalidateOptionsMenu();
			try {
				JSONObject data = json.getJSONObject("data");

				// Each reply replaces the list rather than adding to it, so a refresh never leaves
				// duplicates from an earlier fetch.
				activityName=new ArrayList<String>();
				JSONArray jarray=data.getJSONArray("activity_types");
				for(int i=0;i<jarray.length();i++)
				{
					activityName.add(jarray.getString(i));
				}
				Log.d("activitYNameSize", ""+activityName.size());
				// With an empty "activity_types" array, the name field keeps its earlier state and
				// adapter.
				if(activityName.size()>0){
					nameEditText.setEnabled(true);
					String[] items = new String[activityName.size()];
					for(int i=0;i<activityName.size();i++)
						items[i]=activityName.get(i);
					// Suggestions use the list_item row layout, with the text placed in its item
					// view.
					ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ActActivityTrackFragment.this, R.layout.list_item, R.id.item, items);
					nameEditText.setAdapter(dataAdapter);}
			} catch (JSONException e) {
				e.printStackTrace();

			}    

		}


	}
}
