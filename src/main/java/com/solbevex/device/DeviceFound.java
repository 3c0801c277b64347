/*
 * Shows the wristband-found screen and, when the user goes on, gets an account token from the
 * Android AccountManager and loads the account's data into the local session. The work runs as a
 * chain: the token callback calls fetchUserProfile, ProfileHandler saves the profile and calls
 * fetchAllActivityData, FetchActivitiesHandler refills the activity tables and calls fetchGoals,
 * and ChangeGoalHandler saves the goals and opens MainActivity. The handlers share the authtoken
 * and account fields set by the token callback and the ringProgressDialog created in
 * fetchUserProfile, so the steps must run in this order. Each request is stored in currentTask,
 * and a still-running earlier request is cancelled first.
 */
package com.solbevex.device;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbenix.numafitversiontwo.R;
import com.solbevex.account.SessionManager;
import com.solbevex.http.ApiURL;
import com.solbevex.http.HttpResponseHandler;
import com.solbevex.http.HttpTask;
import com.solbevex.track.CustomDialog;
import com.solbevex.track.UploadData;
import com.solbevex.ui.MainActivity;
import com.solbevex.ui.TypefaceSpan;
import com.solbevex.ui.UnAuthorizeUser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
@SuppressWarnings("ALL")
public class DeviceFound extends Activity {

	/**
	 * Token from the last AccountManager callback; ProfileHandler saves it into the session
	 * together with the user ID.
	 */
	String authtoken;
	/**
	 * Created only in fetchUserProfile and cancelled or dismissed by all three handlers, so it is
	 * null until that method has run.
	 */
	CustomDialog ringProgressDialog;
	/**
	 * Account name taken from the token bundle's "authAccount" entry; it keys the first-login flag
	 * and is saved as the profile's email.
	 */
	String account;
	private String TAG = this.getClass().getSimpleName();
	TextView subTitle, Title;
	Button login;
	ImageView bandImage;
	Button devicechange;
	private AlertDialog mAlertDialog;
	private boolean mInvalidate;
	private AccountManager mAccountManager;
	SessionManager session;
	/**
	 * The one HTTP request in flight; each fetch method cancels an unfinished one before it builds
	 * and starts a new task.
	 */
	HttpTask currentTask;
	CustomDialog progressDialog;



	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.device_found);
		// Must come before any token request, because getTokenForAccountCreateIfNeeded uses
		// mAccountManager.
		initialize();
		session =new SessionManager(this);
		bandImage=(ImageView)findViewById(R.id.devicefoundimg);
		String name = session.getWristBandDetails().get("wristbandName");

		// With no saved band and the band step skipped, the screen moves on at once: to the
		// account token flow when no user ID is stored, otherwise to MainActivity. The rest of
		// onCreate still runs in both cases.
		if (name == null && session.getbandSkiped()) {
			Log.e("bandisskiped", "bandisskiped");

			if (session.getUserAccountDetails().get("user_ID") == null)
				getTokenForAccountCreateIfNeeded("com.numaforceversiontwo", "Full access");
			else {

				Intent intent = new Intent(DeviceFound.this,
						MainActivity.class);
				startActivity(intent);
			}
		} else if (name != null) {

			// Band names are split on "-", and only a first part equal to "KY" in any case swaps
			// the image. For example "ky-01" gives "ky" and matches, while other names keep the
			// layout's image.
			String[] nameDetails = name.split("-");

			if (nameDetails[0].equalsIgnoreCase("KY")) {
				bandImage.setImageResource(R.drawable.numa_display_band);

			}
		}
		Title=(TextView)findViewById(R.id.deviceFoundTitle);
		subTitle=(TextView)findViewById(R.id.devicefoundsubTitle);
		login=(Button)findViewById(R.id.deviceFoundLoginBtn);
		devicechange=(Button)findViewById(R.id.devicechangeBtn);

		// The casts require both button backgrounds to be GradientDrawable shapes; any other
		// drawable throws ClassCastException here.
		GradientDrawable loginBackground = (GradientDrawable) login.getBackground();
		loginBackground.setColor(Color.parseColor("#1abc9c"));
		GradientDrawable deviceChangeBackground = (GradientDrawable) devicechange.getBackground();
		deviceChangeBackground.setColor(Color.parseColor("#e74c3c"));

		Typeface myFont= Typeface.createFromAsset(getAssets(), "fonts/Oswald-Bold.ttf");
		Typeface regularFont= Typeface.createFromAsset(getAssets(), "fonts/Oswald-Regular.ttf");
		Title.setTypeface(myFont);

		subTitle.setTypeface(myFont);
		login.setTypeface(regularFont);

		String bandName = session.getWristBandDetails().get("wristbandName");
		subTitle.setText(bandName);
		devicechange.setTypeface(regularFont);

		// When a token is already stored, the login button reads "NEXT" in the bold font instead
		// of its layout text.
		if (session.getUserAccountDetails().get("token_ID") != null) {

			SpannableString sTitle = new SpannableString("NEXT");

			sTitle.setSpan(new TypefaceSpan(this, "Oswald-Bold.ttf"), 0, sTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			login.setText(sTitle);

		}
		devicechange.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the saved band before opening SearchDevice, and finish takes this screen
				// off the back stack.
				session.setWristBandDetails(null, null);
				Intent intent = new Intent(DeviceFound.this,
						SearchDevice.class);
				intent.putExtra("screen", "DeviceFound");
				startActivity(intent);
				finish();
			}

		});


		login.setOnClickListener(new OnClickListener() {


			@Override
			public void onClick(View v) {

				// Only a stored Facebook status of "true" (any case) goes straight to MainActivity
				// and closes this task's activities; null or any other value starts the account
				// token flow.
				String res = session.getFaceBookLoginStatus();
				if (res != null && res.equalsIgnoreCase("true")) {

					Intent intent = new Intent(DeviceFound.this,
							MainActivity.class);
					startActivity(intent);
					finishAffinity();

				} else {
					getTokenForAccountCreateIfNeeded("com.numaforceversiontwo", "Full access");
				}
			}
		});
	}

	/**
	 * Has to run before any token request, which reads mAccountManager.
	 */
	public void initialize() {
		mAccountManager = AccountManager.get(this);
	}

	/**
	 * Starts the same token flow, with the same account type and token type as the other callers.
	 */
	public void getToken() {
		getTokenForAccountCreateIfNeeded("com.numaforceversiontwo", "Full access");
	}

	/**
	 * Passing this activity lets AccountManager show its own screens to pick or add an account.
	 * Because no handler is given, the callback runs on the main thread. If the account is not yet
	 * marked as logged in, the profile is fetched, but only when both connectivity checks pass. A
	 * marked account goes straight to MainActivity. Any failure, including the user cancelling, is
	 * shown as a toast.
	 */
	private void getTokenForAccountCreateIfNeeded(String accountType,
			String authTokenType) {
		mAccountManager
				.getAuthTokenByFeatures(accountType, authTokenType, null, this,
						null, null, new AccountManagerCallback<Bundle>() {
					@Override
					public void run(AccountManagerFuture<Bundle> future) {
						Bundle bnd = null;
						try {
							bnd = future.getResult();
							authtoken = bnd
									.getString(AccountManager.KEY_AUTHTOKEN);
							account = bnd.getString("authAccount");
							Log.d("acctlog", "GetTokenForAccount Bundle keys are "
									+ bnd.keySet());
							Log.d("acctlog", "Account " + account);

							// This is the flag ProfileHandler sets after saving a profile, so
							// later logins with the same account skip the download chain.
							boolean AccountStatus = session
									.getFirstLoginStatusForAccount(account
											.toString());

							if (!AccountStatus) {

								// checkConnectivity is checked first, then isOnline; each failure
								// shows its own dialog and the chain stops there.
								if (UploadData.checkConnectivity(DeviceFound.this)) {
									if (UploadData.isOnline()) {

										fetchUserProfile(account, authtoken,new ProfileHandler());
									} else {
										UploadData.noInternetAccessDialog(DeviceFound.this);
									}
								} else {
									UploadData.noConnectivityDialog(DeviceFound.this);
								}

							} else {
								Intent intent = new Intent(
										getApplicationContext(),
										MainActivity.class);
								startActivity(intent);
								finishAffinity();
							}
						} catch (Exception e) {
							e.printStackTrace();
							showMessage(e.getMessage());
						}
					}
				}, null);
	}

	/**
	 * Handles the profile response. On status "200" it copies the known fields from "data" into a
	 * map and saves it. It then saves the token and user ID and marks the account's first login,
	 * then starts the activity download. Any other status shows the server's "message", and
	 * exceptions cancel the dialog and show an exception dialog.
	 */
	class ProfileHandler implements HttpResponseHandler{

		@Override
		public void handleException(Exception paramException) {
			ringProgressDialog.cancel();
			UploadData.showExceptionDialog(DeviceFound.this, paramException.getMessage(), "Exception");


		}

		@Override
		public void handleResponse(JSONObject json) throws IOException {
			try {

				// The status arrives as a string and is compared to "200" ignoring case.
				String status =json.getString("status");

				if(status.equalsIgnoreCase("200")){

					JSONObject profileObject = json.getJSONObject("data");
					HashMap<String, String> userProfile = new HashMap<>();


					// Each field stays null when its key is absent, and the null is still put into
					// the saved map.
					String 	user_address = null;
					String 	profile_Picture = null;
					String 	device_manufacturer = null;
					String 	device_model = null;
					String 	profile_ID = null;
					String 	profile_City = null;
					String 	profile_Country = null;
					String 	profile_Date_Of_Birth = null;
					String 	device_ID = null;
					String 	first_name = null;
					String 	last_name = null;
					String 	gender = null;
					String 	height = null;
					String 	height_unit = null;
					String 	mobile = null;
					String 	weight = null;
					String 	weightUnit = null;
					String 	state = null;
					String 	zip = null;

					if(profileObject.has("id")){
						if(profileObject.getString("id")!= null){
							profile_ID= profileObject.getString("id");
							System.out.println(profile_ID);
						}
					}
					if(profileObject.has("city")){
						if(profileObject.getString("city")!= null){
							profile_City= profileObject.getString("city");
							System.out.println(profile_City);
						}
					}
					if(profileObject.has("country")){
						if(profileObject.getString("country")!= null){
							profile_Country = profileObject.getString("country");
							System.out.println(profile_Country);
						}
					}
					if(profileObject.has("date_of_birth")){

						if(profileObject.getString("date_of_birth")!= null){
							profile_Date_Of_Birth = profileObject.getString("date_of_birth");
							// Keeps the date before "T" and rewrites it from yyyy-MM-dd to
							// dd/MM/yyyy. A value that does not parse throws ParseException, which
							// the outer catch logs and shows, and nothing is saved.
							profile_Date_Of_Birth = profile_Date_Of_Birth.split("T")[0];

							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
							SimpleDateFormat sdfNew = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

							Date newDob= sdf.parse(profile_Date_Of_Birth);
							profile_Date_Of_Birth = sdfNew.format(newDob);
						}
					}
					if(profileObject.has("device_id")){
						if(profileObject.getString("device_id")!=null){
							device_ID= profileObject.getString("device_id");
							System.out.println(device_ID);
						}
					}
					if(profileObject.has("first_name")){
						if(profileObject.getString("first_name")!= null){
							first_name= profileObject.getString("first_name");
							System.out.println(first_name);
						}
					}
					if(profileObject.has("gender")){
						if(profileObject.getString("gender")!= null){
							gender= profileObject.getString("gender");
							System.out.println(gender);
						}
					}
					if(profileObject.has("height")){
						if(profileObject.getString("height")!= null){
							height= profileObject.getString("height");
							System.out.println(height);
						}
					}
					if(profileObject.has("height_unit")){
						if(profileObject.getString("height_unit")!= null){
							height_unit= profileObject.getString("height_unit");
							System.out.println(height_unit);
						}
					}
					if(profileObject.has("last_name")){
						if(profileObject.getString("last_name")!= null){
							last_name= profileObject.getString("last_name");
							System.out.println(last_name);
						}
					}
					if(profileObject.has("mobile")){
						if(profileObject.getString("mobile")!= null){
							mobile= profileObject.getString("mobile");
							System.out.println(mobile);
						}
					}
					if(profileObject.has("state")){
						if(profileObject.getString("state")!= null){
							state= profileObject.getString("state");
							System.out.println(state);
						}
					}
					if(profileObject.has("weight")){
						if(profileObject.getString("weight")!= null){
							weight= profileObject.getString("weight");
							System.out.println(weight);
						}
					}
					if(profileObject.has("weight_unit")){
						if(profileObject.getString("weight_unit")!= null){
							weightUnit= profileObject.getString("weight_unit");
							System.out.println(weightUnit);
						}
					}
					if(profileObject.has("zip")){
						if(profileObject.getString("zip")!= null){
							zip= profileObject.getString("zip");
							System.out.println(zip);
						}
					}
					if(profileObject.has("device_model")){
						if(profileObject.getString("device_model")!= null){
							device_model= profileObject.getString("device_model");
							System.out.println(device_model);
						}
					}
					if(profileObject.has("device_manufacturer")){
						if(profileObject.getString("device_manufacturer")!= null){
							device_manufacturer= profileObject.getString("device_manufacturer");
							System.out.println(device_manufacturer);
						}
					}
					if(profileObject.has("address")){
						if(profileObject.getString("address")!= null){
							user_address= profileObject.getString("address");
							System.out.println(user_address);
						}
					}

					if (profileObject.has("profile_picture")) {
						profile_Picture= profileObject.getString("profile_picture");

						profile_Picture = "http://"+profile_Picture;

					}
					// Some map keys differ from the JSON names: "id" becomes "userID", "device_id"
					// becomes "deviceID" and "profile_picture" becomes "image_Path". The email
					// entry is the account name, not a profile field.
					userProfile.put("userID",profile_ID);
					userProfile.put("city",profile_City);
					userProfile.put("email", account.toString());
					userProfile.put("country",profile_Country);
					userProfile.put("date_of_birth",profile_Date_Of_Birth);
					userProfile.put("deviceID",device_ID);
					userProfile.put("first_name",first_name);
					userProfile.put("last_name",last_name);
					userProfile.put("gender",gender);
					userProfile.put("height",height);
					userProfile.put("height_unit",height_unit);
					userProfile.put("mobile",mobile);
					userProfile.put("weight",weight);
					userProfile.put("weight_unit",weightUnit);
					userProfile.put("state",state);
					userProfile.put("zip",zip);
					userProfile.put("device_model",device_model);
					userProfile.put("device_manufacturer",device_manufacturer);
					userProfile.put("address",user_address);
					userProfile.put("image_Path",profile_Picture);
					session.setAllUserDetails(userProfile);
					session.setPhsicWrite(false);
					Log.d("AuthTOken", ""+(authtoken != null));
					// The activity and goal requests build their URLs from getUserAccountDetails'
					// "user_ID" and "token_ID", so this has to run before fetchAllActivityData.
					session.setUserAccountDetails(authtoken ,userProfile.get("userID"));
					// The account is marked before the activity and goal downloads finish, so a
					// later failure in them does not bring the token callback back to the profile
					// fetch.
					session.setFirstLoginStatusForParticularAccount(account.toString(), true);
					session.setNUMALoginStatus(true);

					if (UploadData.checkConnectivity(DeviceFound.this)) {
						if (UploadData.isOnline()) {
							fetchAllActivityData(new FetchActivitiesHandler());
						} else {
							ringProgressDialog.cancel();
							UploadData.noInternetAccessDialog(DeviceFound.this);
						}
					} else {
						UploadData.noConnectivityDialog(DeviceFound.this);
					}




				} else {

					String message =json.getString("message");

					ringProgressDialog.cancel();
					UploadData.showErrorDialog(DeviceFound.this, message);


				}

			}catch(Exception e){
				Log.e("Exception ", ""+e);
				handleException(e);
			}
		}
	}

	/**
	 * Shows the progress dialog the later handlers close, then sends a GET request. Its path is
	 * GETNUMAPROFILE followed by the email and a "token" query parameter, and it goes to
	 * HTTP_HOST. The response reaches the given handler through a wrapper that logs it first.
	 */
	public void fetchUserProfile(String email,String authToken,final ProfileHandler handler){

		SpannableString sMessage = new SpannableString("Configuring Your Account ...");

		sMessage.setSpan(new TypefaceSpan(this, "Oswald-Bold.ttf"), 0, sMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		ringProgressDialog = CustomDialog.show(this,sMessage, true,true);


		String GetProfileURL = ApiURL.GETNUMAPROFILE+email+"?token="+authToken;
		HttpGet httpGet = new HttpGet(GetProfileURL);

		try {
			// Only an unfinished task is cancelled; a finished one is simply replaced.
			if (currentTask != null && currentTask.getStatus() != AsyncTask.Status.FINISHED)
			{
				currentTask.cancel(true);

			}

			HttpResponseHandler httpLoginHandler = new HttpResponseHandler()
			{
				@Override
				public void handleException(Exception paramException)
				{
					Log.e("Exception:", ""+paramException);

					handler.handleException(paramException);
				}

				@Override
				public void handleResponse(JSONObject json) throws IOException
				{
					Log.d("response", ""+json);
					handler.handleResponse(json);

				}

			};
			// A new HttpTask is built for each request, since an AsyncTask instance can be
			// executed only once.
			currentTask = new HttpTask(ApiURL.HTTP_HOST, httpLoginHandler);
			currentTask.execute(httpGet);

		} catch (Exception jsonException) {

			Log.e("", ""+jsonException);

		}

	}
	/**
	 * A null or empty message shows nothing. The toast is posted to the UI thread because the
	 * AccountManager callback may call this from elsewhere.
	 */
	private void showMessage(final String msg) {
		if (TextUtils.isEmpty(msg))
			return;

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT)
						.show();
			}
		});

	}


	/**
	 * Handles the activity history response. On "200" it clears the two local tables, turns each
	 * "stats" entry into FetchedActivities, inserts the list into both tables and then requests
	 * the goals. On "401" or "error", four exact token-expiry messages invalidate the login
	 * through UnAuthorizeUser, and other messages show a dialog.
	 */
	class FetchActivitiesHandler implements HttpResponseHandler{

		@Override
		public void handleException(Exception paramException) {
			ringProgressDialog.cancel();
			UploadData.showExceptionDialog(DeviceFound.this, paramException.getMessage(), "Exception");

		}


		@Override
		public void handleResponse(JSONObject json) throws IOException {

			try {
				String status = json.getString("status");

				if (status.equalsIgnoreCase("200")) {

						/* Table Deletion */

					BLEDBHelper.init(DeviceFound.this);

					// The tables are cleared only when both exist; if just one exists, neither is
					// deleted.
					if (BLEDBHelper.getInstance().checkTableExsist("numa_activites") && BLEDBHelper.getInstance().checkTableExsist("track_history")) {
						BLEDBHelper.getInstance().deleteNumaActivitiesTable();
						BLEDBHelper.getInstance().deleteTrackHistoryTable();

					}
					JSONObject dataObject = json.getJSONObject("data");
					JSONArray statsArray = dataObject.getJSONArray("stats");
					String date ="";
					ArrayList<FetchedActivities> fetchedActivitiesArrayList =new ArrayList<FetchedActivities>();
					for (int i = 0; i < statsArray.length(); i++) {

						if (statsArray.length() > -1) {

							JSONObject stats = statsArray.getJSONObject(i);

							// The date comes as separate "month", "day" and "year" strings inside
							// each entry's "_id" object.
							JSONObject _id = stats.getJSONObject("_id");
							String  month = _id.getString("month");
							String  day = _id.getString("day");
							String year = _id.getString("year");

							String calories_burnt = stats.getString("calories_burnt");

							String calories_consumed = stats.getString("calories_consumed");
							String distance = stats.getString("distance");

							String steps = stats.getString("steps");
							String sleep = stats.getString("consumed_value");

							// Day and month are zero-padded only in the combined date: day "5" and
							// month "3" give "05/03/" plus the year. FetchedActivities still gets
							// the unpadded month.
							if(day.length()==1){
								day = "0"+day;
							}
							// dd/MM/yyyy, zero-padding single-digit months
							if(month.length()==1)
							{
								date = day+"/0"+month+"/"+year;
							}
							else
							{
								date = day+"/"+month+"/"+year;
							}

							Log.e("stats", "[[" + i + "]" + "date " + day + "/" + month + "/" + year + ";" +
									"calories_burnt " + calories_burnt + ";" +
									"calories_consumed " + calories_consumed + ";" +
									"distance " + distance + ";" +
									"steps " + steps + ";" +
									"sleep " + sleep + "]");

							// "consumed_value" is taken as hours and rounded to whole minutes: 7.5
							// gives 450, and 0.26 gives 15.6, rounded to 16. A non-numeric value
							// throws NumberFormatException.
							double hours = Double.parseDouble(sleep);
							int min = (int) Math.round(hours * 60);


							FetchedActivities fetchedActivities = new FetchedActivities(day,month,year,calories_burnt,calories_consumed,distance,steps,min,date);
							fetchedActivitiesArrayList.add(fetchedActivities);

						}
					}


					// The same list feeds both inserts, the activities table and the
					// calories-consumed history.
					BLEDBHelper.getInstance().insertDataFromServerIntoNumaActivitiesTable(fetchedActivitiesArrayList);

					BLEDBHelper.getInstance().insertCaloriesConsumedFromServerIntoTrackHistory(fetchedActivitiesArrayList);

					// The goals request starts only after both inserts return and both
					// connectivity checks pass.
					if (UploadData.checkConnectivity(DeviceFound.this)) {
						if (UploadData.isOnline()) {
							fetchGoals(new ChangeGoalHandler());
						} else {
							ringProgressDialog.cancel();
							UploadData.noInternetAccessDialog(DeviceFound.this);
						}
					} else {
						UploadData.noConnectivityDialog(DeviceFound.this);
					}












				}else if(status.equalsIgnoreCase("401") || status.equalsIgnoreCase("error")){

					ringProgressDialog.cancel();
					String message = json.getString("message");
					// Only these four exact texts, compared ignoring case, invalidate the token;
					// any other 401 or "error" message is shown in a dialog instead.
					if(message.equalsIgnoreCase("Token Not found") || message.equalsIgnoreCase("Access token has expired. Please login again")  || message.equalsIgnoreCase("Access token has expired")	|| message.equalsIgnoreCase("Access token has expired.") ){

						UnAuthorizeUser invalidateAPP = new UnAuthorizeUser();

						invalidateAPP.InvalidateToken();		 }else{

							 UploadData.showErrorDialog(DeviceFound.this, message);

						 }
				}else{
					String message = json.getString("message");

					ringProgressDialog.cancel();
					UploadData.showErrorDialog(DeviceFound.this, message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handleException(e);
			}

		}
	}
	/**
	 * Builds a relative "/api/goals" path carrying the stored user ID and token, and sends it to
	 * HTTP_HOST. The response reaches the given handler through a wrapper that logs it first.
	 */
	public void fetchGoals(final ChangeGoalHandler handler){

		HashMap<String, String> userAccountDetails = new HashMap<>();
		userAccountDetails = session.getUserAccountDetails();
		// Cancelling an AsyncTask that has already finished has no effect, so this only touches a
		// request that is still running.
		if (currentTask != null)
		{
			currentTask.cancel(true);

		}
		String GetGoalURL = "/api/goals?user_id=" + userAccountDetails.get("user_ID") + "&token=" + userAccountDetails.get("token_ID");
		HttpGet httpGet = new HttpGet(GetGoalURL);

		try {
			if (currentTask != null && currentTask.getStatus() != AsyncTask.Status.FINISHED)
			{
				currentTask.cancel(true);

			}

			HttpResponseHandler httpLoginHandler = new HttpResponseHandler()
			{
				@Override
				public void handleException(Exception paramException)
				{
					Log.e("Exception:", ""+paramException);

					handler.handleException(paramException);
				}

				@Override
				public void handleResponse(JSONObject json) throws IOException
				{
					Log.d("response", ""+json);
					handler.handleResponse(json);

				}

			};
			currentTask = new HttpTask(ApiURL.HTTP_HOST, httpLoginHandler);
			currentTask.execute(httpGet);

		} catch (Exception jsonException) {

			Log.e("", ""+jsonException);

		}
	}
	/**
	 * Handles the goals response. On "200" it reads the first object in "data", where
	 * "daily_distance", "daily_calories", "daily_steps" and "daily_percent" must be present, or a
	 * JSONException follows. It saves the goals, dismisses the dialog and opens MainActivity,
	 * closing this task's activities.
	 */
	class ChangeGoalHandler implements HttpResponseHandler
	{

		@Override
		public void handleException(Exception paramException) {
			ringProgressDialog.dismiss();
			UploadData.showExceptionDialog(DeviceFound.this, paramException.getMessage(), "Exception");
		}

		@Override
		public void handleResponse(JSONObject json) throws IOException {
			Log.d("response", ""+json);
			try {
				String status =json.getString("status");
				if(status.equalsIgnoreCase("200")){
					JSONArray dataArray=json.getJSONArray("data");
					if(dataArray.length() > -1){
						Log.d("IN IF", "true");
						// Defaults used when the server leaves out the calorie-consumption or
						// water-consumption goal.
						String dailyCalorieConsumption = "2200";
						String dailyWaterConsumption = "2";
						JSONObject jObject=dataArray.getJSONObject(0);
						String 	distance=jObject.getString("daily_distance");
						String 	calories=jObject.getString("daily_calories");
						String 	steps=jObject.getString("daily_steps");
						String 	dailyPercentage=jObject.getString("daily_percent");

						if (jObject.has("daily_calorie_consumption"))
							dailyCalorieConsumption=jObject.getString("daily_calorie_consumption");

						if (jObject.has("daily_water_consumption"))
							dailyWaterConsumption=jObject.getString("daily_water_consumption");

						if (jObject.has("updatedAt")) {
							String lastUpdated = jObject.getString("updatedAt");

							// Only the date part before "T" is stored as the last update, turned from
							// yyyy-MM-dd into the dd/MM/yyyy the goal screens read. The time part is
							// only split and logged.
							String[] dateTime = lastUpdated.split("T");
							Log.d("dateTime length", "" + dateTime.length);
							String[] ymd = dateTime[0].split("-");
							String strlastUpdateddate = ymd[2] + "/" + ymd[1] + "/" + ymd[0];
							String timeParameter = dateTime[1];
							Log.d("timeParameter", "" + timeParameter);
							String[] actualTimeParameter = timeParameter.split("Z");
							Log.d("dateTime length", "" + actualTimeParameter.length);

							// Same call as in the else branch, except that the last-update date is
							// passed instead of null.
							session.setDailyGoalUpdate(steps, distance, calories, strlastUpdateddate, dailyPercentage, dailyWaterConsumption, dailyCalorieConsumption);
						}
						else
							session.setDailyGoalUpdate(steps, distance, calories, null, dailyPercentage, dailyWaterConsumption, dailyCalorieConsumption);

						// A percent of exactly "0" leaves the stored flag as it was; it is never
						// set to false here.
						if(!dailyPercentage.equalsIgnoreCase("0")){
							session.setDailyPercentageUpdate(true);
						}
						ringProgressDialog.dismiss();
						Intent intent = new Intent(DeviceFound.this,MainActivity.class);
						startActivity(intent);
						finishAffinity();
					}
				}else{
					String message =json.getString("message");

					ringProgressDialog.dismiss();
					UploadData.showErrorDialog(DeviceFound.this, message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handleException(e);
			}
		}
	}
	/**
	 * Builds the activity history request and sends it to HTTP_HOST, passing the response straight
	 * to the given handler. GETACTIVITIES is joined directly to the user ID, so it has to end
	 * where the user ID value begins.
	 */
	public void fetchAllActivityData(final FetchActivitiesHandler activitiesHandler){
		HashMap<String, String> userAccountDetails = new HashMap<>();
		userAccountDetails = session.getUserAccountDetails();
		if (currentTask != null){
			currentTask.cancel(true);
		}
		// The user ID and token come from the session entries ProfileHandler saved just before
		// calling this.
		String GetAllActivityData = ApiURL.GETACTIVITIES+ userAccountDetails.get("user_ID") +"&token="+userAccountDetails.get("token_ID");
		HttpGet httpGet = new HttpGet(GetAllActivityData);

		try {
			if (currentTask != null && currentTask.getStatus() != AsyncTask.Status.FINISHED)
			{
				currentTask.cancel(true);
			}

			HttpResponseHandler httpLoginHandler = new HttpResponseHandler()
			{
				@Override
				public void handleException(Exception paramException)
				{
					Log.e("Exception", ""+paramException);
					activitiesHandler.handleException(paramException);

				}

				@Override
				public void handleResponse(JSONObject jsonobj) throws IOException
				{
					activitiesHandler.handleResponse(jsonobj);

				}

			};
			currentTask = new HttpTask(ApiURL.HTTP_HOST, httpLoginHandler);
			currentTask.execute(httpGet);

		} catch (Exception exception) {

			Log.e("exception", ""+exception);

		}
	}

}
