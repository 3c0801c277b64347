/*
 * Runs a food log screen: four meal tabs in a FragmentTabHost, plus a dialog for adding foods that
 * are found by a server search. Typing a name fills mainFoodList and the matching autocomplete
 * names. Picking a name sets globalFoodPosition, the unit spinner and PerServingSizeCalories, so
 * that editing the quantity rewrites the calories field. Done stores one local record per checked
 * meal through BLEDBHelper under today's dd/MM/yyyy date, and listChange reloads that day's local
 * records into the history list. ThreadLoader sends the selected records one at a time with a
 * blocking POST, copies each into the track table, and clears the local table only when no upload
 * failed. listChange reads d and views bound by init, so init must run before it.
 */
package com.solbevex.track;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TabHost;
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

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

public class FoodTrackFragmentActivity extends FragmentActivity {
	private FragmentTabHost mTabHost;
	TextView textView, title;
	ImageView left, right;
	/**
	 * Shown by getFoodFromServer and dismissed by JSONGetActivityListHandler on both the success
	 * and the failure path.
	 */
	CustomDialog progressDialog;
	Calendar c;
	Date d;
	String date;
	ListView listView, foodDetailsListView;
	/**
	 * Today's local records as built by listChange, holding section rows and Food rows; stays null
	 * until listChange first runs, and ThreadLoader walks it.
	 */
	ArrayList<Item> foodList;
	AlertDialog finaldialog;
	LocalTrackFoodHistoryAdapter adapter;
	TextView textInfo;
	/**
	 * Rebuilt for every saved record, so it only ever holds the last Food saved.
	 */
	Food globalFood;
	Button save;
	EditText quantity;
	EditText calories;
	Spinner spunits;
	String foodUnit;
	EditText searchFood;
	SpinnerAdapter quantityAdapter;
	/**
	 * Index into mainFoodList of the food picked in the dropdown; set by FoodListener and read by
	 * the unit spinner listener and by the done button when saving.
	 */
	int globalFoodPosition;
	/**
	 * "200" means the last Upload finished its request and read without an IOException; otherwise
	 * it holds that exception's text. ThreadLoader compares it after each Upload, on its
	 * background thread.
	 */
	String uploadStatus = "200";
	String response = "200";
	Food historyFood;
	private boolean mConnecting = false;

	private CustomDialog ringProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must hold the tab host under android.R.id.tabhost and a container with id
		// realtabcontent, or the lookups below fail.
		setContentView(R.layout.lay_tab_host);
		ActionBar bar = getActionBar();
		bar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.gradient_actionbar));
		bar.setIcon(new ColorDrawable(getResources().getColor(
				android.R.color.transparent)));
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup has to come before addTab; each tab's fragment is placed in the realtabcontent
		// container.
		mTabHost.setup(this, getSupportFragmentManager(),
				R.id.realtabcontent);

		// Each fragment class is created by the tab host with no arguments when its tab is shown.
		mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator("BreakFast"),
				FragmentBreakFast.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator("Lunch"),
				FragmentLunch.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("tab3").setIndicator("Evening"),
				FragmentEvening.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("tab4").setIndicator("Dinner"),
				FragmentDinner.class, null);

		// Greys every tab first, then lights the current one, so the first frame matches what the
		// change listener draws later.
		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
			mTabHost.getTabWidget().getChildAt(i)
					.setBackgroundColor(Color.parseColor("#c3bfc0")); // unselected
		}

		mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab())
				.setBackgroundColor(Color.parseColor("#efecec")); // selected

		// On every change each tab is first reset to grey with a dark title, because the tab left
		// behind would otherwise keep its highlight; then only the current tab gets the light
		// background and pink title.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {

				for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
					mTabHost.getTabWidget()
							.getChildAt(i)
							.setBackgroundColor(Color.parseColor("#c3bfc0")); // unselected
					// The title is found under android.R.id.title, the id used by the default tab
					// indicator layout.
					TextView tv = (TextView) mTabHost.getTabWidget()
							.getChildAt(i)
							.findViewById(android.R.id.title);
					tv.setTextColor(Color.parseColor("#4c4a4b"));
				}
				mTabHost.getTabWidget()
						.getChildAt(mTabHost.getCurrentTab())
						.setBackgroundColor(Color.parseColor("#efecec")); // selected
				TextView tv = (TextView) mTabHost.getTabWidget()
						.getChildAt(mTabHost.getCurrentTab())
						.findViewById(android.R.id.title); // for Selected Tab
				tv.setTextColor(Color.parseColor("#fb5e93"));
			}
		});

		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
			TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title);
			// Tab height is 40 density-independent pixels turned into pixels, e.g. density 2.0
			// gives 80 px.
			mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = (int) (40 * getResources()
					.getDisplayMetrics().density);
			// Indicators without the default title view return null here and keep their own text
			// styling.
			if (tv != null) {
				tv.setTextSize(10.8f);
				tv.setGravity(Gravity.CENTER);
				tv.setSingleLine(true);
				tv.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
				tv.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
		}

		// Runs again after the resizing so the starting tab shows the pink title, which the change
		// listener only sets when the tab changes.
		mTabHost.getTabWidget()
				.getChildAt(mTabHost.getCurrentTab())
				.setBackgroundColor(Color.parseColor("#efecec")); // selected
		TextView tv = (TextView) mTabHost.getTabWidget()
				.getChildAt(mTabHost.getCurrentTab())
				.findViewById(android.R.id.title);
		tv.setTextColor(Color.parseColor("#fb5e93"));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		getMenuInflater().inflate(R.menu.menu_new_food, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the activity; the add item is consumed with true; other ids go to the
		// superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_add:
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	AutoCompleteTextView edtItemName;

	ProgressBar progressBar;

	/**
	 * Builds a new dialog on every call and rebinds edtItemName, calories, quantity, spunits and
	 * progressBar to its views, so handlers that run later, such as GETFOODHANDLER and
	 * FoodListener, act on the dialog opened most recently.
	 */
	public void showAddItemDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.dialog_add_diet_item,
				null);
		dialog.setView(dialoglayout);

		edtItemName = (AutoCompleteTextView) dialoglayout
				.findViewById(R.id.edItemName);
		calories = (EditText) dialoglayout
				.findViewById(R.id.edtCaloriesBurned);
		quantity = (EditText) dialoglayout
				.findViewById(R.id.edtItemQuantity);
		final CheckBox chkbreakfast = (CheckBox) dialoglayout
				.findViewById(R.id.chkbreakfast);
		final CheckBox chklunch = (CheckBox) dialoglayout
				.findViewById(R.id.chklunch);
		final CheckBox chkevening = (CheckBox) dialoglayout
				.findViewById(R.id.chkevening);
		final CheckBox chkdinner = (CheckBox) dialoglayout
				.findViewById(R.id.chkdinner);
		final Button addDietdone = (Button) dialoglayout
				.findViewById(R.id.addDietdone);
		Button addDietcancel = (Button) dialoglayout
				.findViewById(R.id.addDietcancel);
		spunits = (Spinner) dialoglayout.findViewById(R.id.dietunitspinner);
		progressBar = (ProgressBar) dialoglayout.findViewById(R.id.progressBarBreakFastView);
		// The casts need the button backgrounds to be shape drawables; any other drawable throws
		// ClassCastException here.
		GradientDrawable gd = (GradientDrawable) addDietdone.getBackground();
		gd.setColor(Color.parseColor("#03a9f4"));
		GradientDrawable gd1 = (GradientDrawable) addDietcancel.getBackground();
		gd1.setColor(Color.parseColor("#fc6259"));

		Typeface Font = Typeface.createFromAsset(getAssets(),
				"fonts/Oswald-Bold.ttf");
		Typeface.createFromAsset(getAssets(),
				"fonts/Oswald-Bold.ttf");
		edtItemName.setTypeface(Font);
		calories.setTypeface(Font);
		quantity.setTypeface(Font);
		chkbreakfast.setTypeface(Font);
		chklunch.setTypeface(Font);
		chkevening.setTypeface(Font);
		chkdinner.setTypeface(Font);
		addDietdone.setTypeface(Font);
		addDietcancel.setTypeface(Font);

		// Rewrites calories as quantity × PerServingSizeCalories on every edit, so until a unit
		// has set that rate the field shows 0.0.
		quantity.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.d("perServingSize", "" + PerServingSizeCalories);
				// Passes only when every character is a digit or a dot. An empty field passes too
				// and gives 0.0 calories, as do digits and dots that are no number, such as ".".
				// For example, with 4.0 per unit, typing "2.5" shows 10.0, with a dot whatever the
				// language.
				if (validateString(s.toString())) {
					double currentCalories = 0;
					if (!s.toString().equalsIgnoreCase("")) {
						try {
							currentCalories = Double.valueOf(s.toString());
						} catch (NumberFormatException e) {
							currentCalories = 0;
						}
					}
					DecimalFormat df = new DecimalFormat("0.0",
							DecimalFormatSymbols.getInstance(Locale.US));
					calories.setText(""
							+ df.format(PerServingSizeCalories
									* currentCalories));
				} else {
					// The dialog keeps originalText, the text at the moment of the error; OK
					// writes it back minus its last character, which runs this watcher again.
					// Pasting "1a2" gives "1a", a second dialog, then "1".
					showExceptionDialog(FoodTrackFragmentActivity.this,
							"SPECIAL CHARACTER FOUND", "INVALID INPUT",
							quantity.getText().toString(), quantity);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		edtItemName.setOnItemClickListener(new FoodListener());
		edtItemName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Fires after each edit of the food name, including the text the dropdown writes
				// when a name is picked.
				Log.d("mainFoodList size", "" + mainFoodList.size());
				Log.d("s size", "" + s.length());
				boolean result = true;
				// A name equal, ignoring case, to one already in mainFoodList does not search, so
				// picking from the dropdown does not start a new search that would clear the list
				// just picked from.
				if (s.toString().contains(",") || s.toString().contains(" ")) {
					result = false;
				}
				if (mainFoodList.size() > 0) {
					for (int i = 0; i < mainFoodList.size(); i++) {
						if (mainFoodList.get(i).getName()
								.equalsIgnoreCase(s.toString())) {
							result = false;
							break;
						}
					}
				}
				if (result) {
					// Empty text, e.g. after the form is reset on save, starts no search.
					if (!s.toString().equalsIgnoreCase("")) {
						boolean networkstatus = UploadData
								.checkConnectivity(FoodTrackFragmentActivity.this);
						if (networkstatus) {
							progressBar.setVisibility(View.VISIBLE);
							// Cancels the previous search before starting the next; readData also
							// cancels an unfinished currentTask.
							if (currentTask != null)
								currentTask.cancel(true);

							if (UploadData.isOnline()) {
								// Each accepted edit starts a new search; the progress bar stays
								// visible until GETFOODHANDLER hides it.
								readData(s.toString(), new GETFOODHANDLER());
							} else {
								UploadData.showExceptionDialog(
										FoodTrackFragmentActivity.this,
										"No Internet Access,Kindly check your internet Connection",
										"NO INTERNET ACCESS");
							}
						} else {
							UploadData
									.noConnectivityDialog(FoodTrackFragmentActivity.this);
						}
					}
				}
			}
		});

		// Position 0 is the food's own serving unit and any other position is the "gms" entry,
		// which uses servingSizeAlt. foodUnit is assigned only here, so validateFields blocks
		// saving until the spinner reports a selection.
		spunits.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {

				Log.d("IN Spinner Units", "Position" + pos);

				ViewSpinner v = (ViewSpinner) view;
				// Row views from SpinnerAdapter must be ViewSpinner instances whose tag holds the
				// unit text.
				foodUnit = v.getTag().toString();
				Food d = mainFoodList.get(globalFoodPosition);
				if (pos == 0) {
					calculateCaloriesPerQuantity(d.getServingSize(),
							d.getCalories());
					// calculateAndSetValues sets the rate again for the same pos and resets
					// quantity and calories to one full serving of the chosen unit.
					calculateAndSetValues(pos, d);
				} else {
					calculateCaloriesPerQuantity(d.getServingSizeAlt(),
							d.getCalories());
					calculateAndSetValues(pos, d);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Created before the button listeners run so cancel can dismiss it; it is shown only after
		// every listener is attached.
		finaldialog = dialog.create();
		addDietcancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finaldialog.dismiss();
			}
		});

		addDietdone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// For each checked meal a separate Food is built with the name, the calories field
				// parsed by Float.valueOf, quantity, foodUnit, today's date, the meal name, month,
				// year and the picked food's id.
				if (validateFields()) {
					boolean isBreakFastChecked = false, isLunchChecked = false, isEveningChecked = false, isDinnerChecked = false;
					if (chkbreakfast.isChecked())
						isBreakFastChecked = true;
					if (chklunch.isChecked())
						isLunchChecked = true;
					if (chkevening.isChecked())
						isEveningChecked = true;
					if (chkdinner.isChecked())
						isDinnerChecked = true;

					if (isBreakFastChecked || isLunchChecked
							|| isEveningChecked || isDinnerChecked) {
						if (isBreakFastChecked) {
							Log.e("system date", ""
									+ new SimpleDateFormat("dd/MM/yyyy",
											Locale.getDefault())
											.format(new Date()));
							// Calendar.MONTH counts from 0, hence the +1: in March it gives 2,
							// stored as "3". The dd/MM/yyyy pattern is the same one listChange
							// queries with.
							globalFood = new Food(edtItemName.getText()
									.toString(),
									Float.valueOf(calories.getText().toString()),
									quantity.getText().toString(), foodUnit,
									new SimpleDateFormat("dd/MM/yyyy",
											Locale.getDefault())
											.format(new Date()), "BreakFast", ""+(Calendar.getInstance().get(Calendar.MONTH)+1), ""+Calendar.getInstance().get(Calendar.YEAR) ,
									mainFoodList.get(globalFoodPosition)
											.getId());

							// init is called with this activity before every getInstance, as
							// everywhere in this class.
							BLEDBHelper.init(FoodTrackFragmentActivity.this);
							BLEDBHelper.getInstance().saveLocalTrackFood(
									globalFood);
						}
						if (isLunchChecked) {
							globalFood = new Food(edtItemName.getText()
									.toString(),
									Float.valueOf(calories.getText().toString()),
									quantity.getText().toString(), foodUnit,
									new SimpleDateFormat("dd/MM/yyyy",
											Locale.getDefault())
											.format(new Date()), "Lunch" , ""+(Calendar.getInstance().get(Calendar.MONTH)+1), ""+Calendar.getInstance().get(Calendar.YEAR) ,
									mainFoodList.get(globalFoodPosition)
											.getId());

							BLEDBHelper.init(FoodTrackFragmentActivity.this);
							BLEDBHelper.getInstance().saveLocalTrackFood(
									globalFood);
						}
						if (isEveningChecked) {
							globalFood = new Food(edtItemName.getText()
									.toString(),
									Float.valueOf(calories.getText().toString()),
									quantity.getText().toString(), foodUnit,
									new SimpleDateFormat("dd/MM/yyyy",
											Locale.getDefault())
											.format(new Date()), "Evening", ""+(Calendar.getInstance().get(Calendar.MONTH)+1), ""+Calendar.getInstance().get(Calendar.YEAR) ,
									mainFoodList.get(globalFoodPosition)
											.getId());

							BLEDBHelper.init(FoodTrackFragmentActivity.this);
							BLEDBHelper.getInstance().saveLocalTrackFood(
									globalFood);
						}
						if (isDinnerChecked) {
							globalFood = new Food(edtItemName.getText()
									.toString(),
									Float.valueOf(calories.getText().toString()),
									quantity.getText().toString(), foodUnit,
									new SimpleDateFormat("dd/MM/yyyy",
											Locale.getDefault())
											.format(new Date()), "Dinner" , ""+(Calendar.getInstance().get(Calendar.MONTH)+1), ""+Calendar.getInstance().get(Calendar.YEAR) ,
									mainFoodList.get(globalFoodPosition)
											.getId());

							BLEDBHelper.init(FoodTrackFragmentActivity.this);
							BLEDBHelper.getInstance().saveLocalTrackFood(
									globalFood);
						}
					}
					AlertDialog alertDialog = new AlertDialog.Builder(
							FoodTrackFragmentActivity.this).create();
					alertDialog.setTitle("Success");
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
										}
									});
					alertDialog.show();
					// The reset clears the name and the meal boxes but keeps quantity, calories
					// and the unit, so the same food can be added again; clearing the name starts
					// no search.
					edtItemName.setText("");
					chkbreakfast.setChecked(false);
					chklunch.setChecked(false);
					chkevening.setChecked(false);
					chkdinner.setChecked(false);
					addDietdone.setText("ADD MORE");
					// listChange builds an adapter only when the list has rows, so the adapter is
					// notified only when the list had rows before. Both branches need foodList and
					// the views from init.
					if (foodList.size() == 0) {
						foodList.clear();
						listChange();
					} else {
						foodList.clear();
						adapter.notifyDataSetChanged();
						listChange();
					}
				}
			}

		});
		finaldialog.show();
	}

	HttpTask currentTask;

	/**
	 * The URL is the search base, the food name encoded by Uri.encode and the session token as a
	 * query parameter; e.g. "café" goes out with é as %C3%A9.
	 */
	public void readData(String foodName, final GETFOODHANDLER handler) {
		SessionManager manager = new SessionManager(this);
		HashMap<String, String> accountDetails = manager.getUserAccountDetails();
		String GetFoodURL = ApiURL.SEARCHFOOD+Uri.encode(foodName)+"?token="+accountDetails.get("token_ID");
		HttpGet httpGet = new HttpGet(GetFoodURL);
		try {
			// currentTask is shared with getActivitiesFromServerForSelectedPlan, so a food search
			// cancels an unfinished activity list load and the other way round.
			if(currentTask!=null)
				if(!(currentTask.getStatus()==AsyncTask.Status.FINISHED)){
					currentTask.cancel(true);
				}
		// The wrapper logs, then forwards to the given handler; exceptions thrown while creating
		// or starting the task are only logged.
		currentTask =new HttpTask(ApiURL.HTTP_HOST, new HttpResponseHandler()
			{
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
			});
			currentTask.execute(httpGet);
		}
		catch(Exception exception)
		{
			Log.e("", ""+exception);
		}
	}
	
	
	
	/**
	 * Foods from the latest successful search in server order; their indices match the names given
	 * to the dropdown, and it is cleared on each status "200" reply.
	 */
	ArrayList<Food> mainFoodList = new ArrayList<Food>();

	class GETFOODHANDLER implements HttpResponseHandler {
		@Override
		public void handleException(Exception paramException) {
			
			progressBar.setVisibility(View.INVISIBLE);
			UploadData.showExceptionDialog(FoodTrackFragmentActivity.this, paramException.getMessage(), "Exception");
		}

		@Override
		public void handleResponse(JSONObject json) throws IOException {
	try {
			progressBar.setVisibility(View.INVISIBLE);
			String status = json.getString("status");
			// Only a 401 with one of these two messages invalidates the token; other 401 messages,
			// like any status other than "200", leave the list as it is.
			if(status.equalsIgnoreCase("401")){
				String message = json.getString("message");
				if(message.equalsIgnoreCase("Token Not found")||message.equalsIgnoreCase("Access token has expired. Please login again")){
				UnAuthorizeUser user = new UnAuthorizeUser();
				user.InvalidateToken();
				}
			}
			if(status.equalsIgnoreCase("200")){
				mainFoodList.clear();
				// A new list drops the food picked from the old one: its units go until a food is
				// picked again.
				foodUnit = null;
				spunits.setAdapter(null);
	     // Foods are read from data.foods; a reply without them throws JSONException, which is
	     // only printed.
	     JSONArray foodArray = json.getJSONObject("data").getJSONArray("foods");
			    for(int i = 0;i<foodArray.length();i++){
			    	JSONObject jfood =  foodArray.getJSONObject(i);
			    	String servingSize=""; 
			    	// A JSON null reads as the string "null" through getString and is replaced by
			    	// "0", for which calculateCaloriesPerQuantity gives a rate of 0.
			    	if(!jfood.getString("servingSize").equalsIgnoreCase("null")){
			    		servingSize = jfood.getString("servingSize");
			    	}
			    	else{
			    		Log.d("serving Size is null", "true");
			    		servingSize="0";
			    	}
			    	String servingSizeAlt="";
			    	if(jfood.getString("servingSizeAlt").equalsIgnoreCase("null")){
			    		Log.d("serving Size Alt e is null", "true");
			    		servingSizeAlt="0";
			    	}
			    	else{
			    		servingSizeAlt = jfood.getString("servingSizeAlt");
			    	}
			    	Log.d("servingSize",""+ servingSize);
			    	Log.d("servingSizeAlt",""+servingSizeAlt);
			    	// Calories are read with getInt, as whole numbers.
			    	Food food = new Food(jfood.getString("_id"), jfood.getString("name"), servingSize, jfood.getString("servingSizeUnits"), servingSizeAlt, jfood.getString("servingSizeAltUnits"), jfood.getInt("calories"));
			    	mainFoodList.add(food);
			    	// The names array is rebuilt after every food is added, in the same order as
			    	// mainFoodList. The adapter set on the last pass holds all names. FoodListener
			    	// finds the clicked name in mainFoodList, as the typed text filters the dropdown.
			    	String[] foodNames = new String[mainFoodList.size()];
					for (int j = 0; j < mainFoodList.size(); j++) {
						Food listedFood = mainFoodList.get(j);
						foodNames[j] = listedFood.getName();
					}
					// Each dropdown row uses the list_item layout with the name in its item text
					// view.
					ArrayAdapter<String> foodListAdapter = new ArrayAdapter<String>(
							FoodTrackFragmentActivity.this,
							R.layout.list_item, R.id.item,
							foodNames);
					edtItemName.setAdapter(foodListAdapter);
					foodListAdapter.notifyDataSetChanged();
					progressBar.setVisibility(View.INVISIBLE);
			    }
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		}
	}

	

	/**
	 * Setting quantity fires the quantity watcher with the rate from before, so the rate is
	 * recomputed after it and the calories field is overwritten last. With serving "2" and 100
	 * calories: quantity becomes "2", the rate 50, and calories "100".
	 */
	public void calculateAndSetValues(int pos, Food d) {
		Log.d("Food ", "" + d);
		if (pos == 0)
		{
			quantity.setText("" + d.getServingSize());
			calculateCaloriesPerQuantity(d.getServingSize(), d.getCalories());
		} else {
			quantity.setText("" + d.getServingSizeAlt());
			calculateCaloriesPerQuantity(d.getServingSizeAlt(), d.getCalories());
		}

		calories.setText("" + d.getCalories());

	}

	double PerServingSizeCalories;

	/**
	 * Rate = total / serving, e.g. 250 calories over serving "100" gives 2.5, so quantity 40 shows
	 * 100.0. The exact string "0" gives a rate of 0 instead of dividing.
	 */
	public void calculateCaloriesPerQuantity(String servingSize,
			double totalCalories) {
		Log.d("servingSize=", "" + servingSize);
		Log.d("calories=", "" + totalCalories);
		if (!servingSize.equalsIgnoreCase("0")) {
			PerServingSizeCalories = totalCalories
					/ Double.valueOf(servingSize);
		} else {
			PerServingSizeCalories = 0;
		}
		Log.d("ServingSize", "" + servingSize);
		Log.d("Calories", "" + totalCalories);
	}

	/**
	 * True when no character falls outside 0–9 and '.', so "" and "1.2.3" both pass and "1,5"
	 * fails.
	 */
	public boolean validateString(String text1) {
		Pattern p = Pattern.compile("[^0-9.]");
		Matcher m = p.matcher(text1);
		boolean b = m.find();
		return !b;
	}

	/**
	 * Both texts get a font span over their full length, and the dialog uses MyTheme. It cannot be
	 * cancelled, so OK is the only way out and always trims ed.
	 */
	public void showExceptionDialog(final Context context, String message,
			String Title, final String originalText, final EditText ed) {
		SpannableString sMessage = new SpannableString(message), sTitle = new SpannableString(
				Title);
		sMessage.setSpan(
				new TypefaceSpan(context, "Oswald-Regular.ttf"),
				0, sMessage.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sTitle.setSpan(
				new TypefaceSpan(context, "Oswald-Bold.ttf"),
				0, sTitle.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ContextThemeWrapper ctw = new ContextThemeWrapper(
				context, R.style.MyTheme);

		new AlertDialog.Builder(ctw).setTitle(sTitle).setMessage(sMessage)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String res = RemoveInvalidIdentifier(originalText);
						ed.setText(res);

					}

				}).setIcon(android.R.drawable.ic_dialog_alert)
				.setCancelable(false).show();
	}

	/**
	 * Drops the last character, e.g. "12a" gives "12"; an empty string is returned as it is.
	 */
	public String RemoveInvalidIdentifier(String s) {
		if (s.length() > 0)
			s = s.substring(0, s.length() - 1);
		return s;
	}

	class FoodListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// globalFoodPosition picks the food used later by the unit spinner and by the done
			// button when saving. pos counts in the dropdown's list, which the typed text filters,
			// so the food is the one of the picked name.
			globalFoodPosition = pos;
			// Matches by exact name; with duplicate names the first one in mainFoodList wins, and
			// when none matches globalFoodPosition keeps the dropdown position.
			String picked = edtItemName.getAdapter().getItem(pos).toString();
			for (int i = 0; i < mainFoodList.size(); i++) {
				if (mainFoodList.get(i).getName().equals(picked)) {
					globalFoodPosition = i;
					break;
				}
			}
			Food d = mainFoodList.get(globalFoodPosition);
			// Position 0 is the food's own unit and position 1 "gms", matching the spinner
			// listener that uses servingSizeAlt for any position other than 0.
			List<String> unitList = new ArrayList<String>();
			unitList.add(d.getServingSizeUnits());
			unitList.add("gms");
			quantityAdapter = new SpinnerAdapter(FoodTrackFragmentActivity.this,
					unitList);
			spunits.setAdapter(quantityAdapter);
			calculateAndSetValues(pos, d);
		}
	}

	/**
	 * Checks name, quantity, calories, then unit, in that order; only the first empty one gets a
	 * toast. It only tests for emptiness, not for numbers.
	 */
	public boolean validateFields() {
		boolean result = false;
		if (edtItemName.getText().toString().equalsIgnoreCase("")) {
			makeToast("Food Name cannot be Empty");
			result = false;
		} else if (quantity.getText().toString().equalsIgnoreCase("")) {
			makeToast("Quantity of Food cannot be Empty");
			result = false;
		} else if (calories.getText().toString().equalsIgnoreCase("")) {
			makeToast("Food Calories Cannot be Empty ");
			result = false;
		} else if (foodUnit == null) {
			makeToast("Food Unit Cannot be Empty");
			result = false;
		} else {
			result = true;

		}
		return result;
	}

	public void makeToast(String message) {
		Toast t = Toast.makeText(this, message, Toast.LENGTH_LONG);
		// Long toast, centred with no offset.
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}

	/**
	 * Binds the history screen's views from the current content view and sets d to now, the day
	 * that listChange shows.
	 */
	public void init() {
		d = new Date();

		Typeface regularFont = Typeface.createFromAsset(getAssets(),
				"fonts/Oswald-Regular.ttf");
		textView = (TextView) findViewById(R.id.trackhistorydayValue);
		textView.setTypeface(regularFont);
		left = (ImageView) findViewById(R.id.arrow_Left);
		right = (ImageView) findViewById(R.id.arrow_Right);
		listView = (ListView) findViewById(R.id.trackhistorylistview);
		BLEDBHelper.init(this);
		textInfo = (TextView) findViewById(R.id.textInfo);
		textInfo.setTypeface(regularFont);
		save = (Button) findViewById(R.id.saveBreakFastButton);
		GradientDrawable gd = (GradientDrawable) save.getBackground();
		gd.setColor(Color.parseColor("#03a9f4"));
	}

	/**
	 * Loads the local records whose date equals d in dd/MM/yyyy with the default locale, the same
	 * pattern used when records are saved.
	 */
	public void listChange() {
		foodList = BLEDBHelper.getInstance().getLocalHistoryFood(
				new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
						.format(d));
		Log.d("foodListSize", "" + foodList.size());
		// With rows, a new adapter is set each time and the save button shows; with none, the list
		// and save button hide and the hint shows.
		if (foodList.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			textInfo.setVisibility(View.GONE);
			save.setVisibility(View.VISIBLE);
			adapter = new LocalTrackFoodHistoryAdapter(foodList, this);
			listView.setAdapter(adapter);

			// fade in and slide down the list rows
			AnimationSet set = new AnimationSet(true);

			Animation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(400);
			set.addAnimation(animation);

			animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			animation.setDuration(400);
			set.addAnimation(animation);

			// A delay of 0.25 starts each row a quarter of the 400 ms duration, 100 ms, after the
			// row before it.
			LayoutAnimationController controller = new LayoutAnimationController(
					set, 0.25f);
			listView.setLayoutAnimation(controller);
		} else {
			listView.setVisibility(View.GONE);
			textInfo.setVisibility(View.VISIBLE);
			save.setVisibility(View.GONE);
			textInfo.setText("Tap on the + icon to Add Food");
		}
	}

	/**
	 * Sends one food as a blocking form POST on the calling thread; it runs from
	 * ThreadLoader.doInBackground or MyThread, since Android rejects network calls on the main
	 * thread. The calories argument goes out as consumed_value and quantity as calories_consumed.
	 */
	public void Upload(String foodId, String calories, String quantity,
			String unit) {

		SessionManager manager = new SessionManager(this);
		HashMap<String, String> userAccountDetails = new HashMap<String, String>();
		userAccountDetails = manager.getUserAccountDetails();
		// activity_date uses yyyy-MM-dd, unlike the dd/MM/yyyy used for local records.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date());
		
		String url = "https://www.tracker.example/api/track/create";
		HttpPost httppost = new HttpPost(url);

		// Add all the variables here
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("user_id",
				userAccountDetails.get("user_ID")));
		nameValuePairs.add(new BasicNameValuePair("track_type", "Food"));
		nameValuePairs.add(new BasicNameValuePair("food_id",foodId));
		nameValuePairs.add(new BasicNameValuePair("unit", unit));
		nameValuePairs.add(new BasicNameValuePair("consumed_value", calories));
		nameValuePairs.add(new BasicNameValuePair("token",
				userAccountDetails.get("token_ID")));

		nameValuePairs.add(new BasicNameValuePair("activity_date", date));
		nameValuePairs.add(new BasicNameValuePair("calories_consumed", quantity));
		// Every record is sent with a consumed time of 9 AM.
		nameValuePairs.add(new BasicNameValuePair("consumed_time", "9"));
		nameValuePairs.add(new BasicNameValuePair("consumed_time_unit", "AM"));

		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse response;

		try {
			// Reset before each request so an earlier failure does not stick; only an IOException
			// changes it, and a JSON parse error is only printed.
			uploadStatus = "200";
			response = httpclient.execute(httppost);
			BufferedInputStream mInputStream = new BufferedInputStream(response
					.getEntity().getContent());
			byte[] contents = new byte[1024];

			int bytesRead = 0;
			StringBuffer strFileContents = new StringBuffer();
			// Reads the body in 1024-byte chunks into one buffer until the stream ends.
			while ((bytesRead = mInputStream.read(contents)) != -1) {
				strFileContents.append(new String(contents, 0, bytesRead));
			}
			mInputStream.close();
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(strFileContents.toString());
				JSONObject fieldLevelJsonObject = jsonObject
						.getJSONObject("data");
				String status = fieldLevelJsonObject.getString("status");
				String message = fieldLevelJsonObject.getString("message");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.e("return data", strFileContents.toString());
			System.out.println(strFileContents.toString());

		} catch (IOException e) {
			e.printStackTrace();
			// the food was not sent: ThreadLoader keeps the local list
			uploadStatus = "" + e;
		}
	}

	/**
	 * Runs Upload for one food on its own thread; it writes the same uploadStatus field
	 * ThreadLoader reads.
	 */
	public class MyThread extends Thread {

		Food f;

		public MyThread(Food f) {
			this.f = f;
		}

		public void run() {
			super.run();
			Upload(f.getFoodId(), String.valueOf(f.getCalories()),f.getQuantity(),f.getUnit());
		}
	}


	/**
	 * Shows the wait dialog and requests the plan for today's weekday name from the EEEE pattern
	 * in the default locale, e.g. "Monday" in English, once both connectivity checks pass.
	 */
	public void getFoodFromServer() {
		SessionManager manager = new SessionManager(this);
		HashMap<String, String> accountDetails = manager
				.getUserAccountDetails();
		boolean res = UploadData.checkConnectivity(this);
		if (res) {

			if (UploadData.isOnline()) {

				SpannableString sMessage = new SpannableString("Please Wait");
				sMessage.setSpan(
						new TypefaceSpan(this, "Oswald-Bold.ttf"),
						0, sMessage.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				progressDialog = CustomDialog
						.show(this, sMessage, true, false);

				SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
				Date d = new Date();
				String dayOfTheWeek = sdf.format(d);

				getActivitiesFromServerForSelectedPlan(
						accountDetails.get("user_ID"), dayOfTheWeek,
						new JSONGetActivityListHandler());

			} else {
				UploadData.noInternetAccessDialog(this);
			}

		} else {
			UploadData.noConnectivityDialog(this);
		}

	}

	/**
	 * Builds a relative path with uid and fday for HTTP_NUMAV1_HOST, and replaces any unfinished
	 * currentTask as readData does.
	 */
	public void getActivitiesFromServerForSelectedPlan(String userid,
			String weekDay, final JSONGetActivityListHandler handler) {

		String GetFoodListURL = "/get_foodlist.php?uid=" + userid + "&fday="
				+ weekDay;
		HttpGet httpGet = new HttpGet(GetFoodListURL);
		try {
			if (currentTask != null)
				if (!(currentTask.getStatus() == AsyncTask.Status.FINISHED)) {
					currentTask.cancel(true);
				}
			currentTask = new HttpTask(ApiURL.HTTP_NUMAV1_HOST,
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
			currentTask.execute(httpGet);
		} catch (Exception exception) {
			Log.e("", "" + exception);
		}
	}

	/**
	 * Dismisses the wait dialog on both paths. Each entry of info becomes a local record for
	 * today, with its Foodtype as the meal, then listChange reloads. If parsing fails partway,
	 * records saved before stay and no reload happens.
	 */
	public class JSONGetActivityListHandler implements HttpResponseHandler {
		@Override
		public void handleException(Exception paramException) {

			progressDialog.dismiss();
			UploadData.showExceptionDialog(FoodTrackFragmentActivity.this,
					paramException.getMessage(), "Exception");
			mConnecting = false;
		}

		@Override
		public void handleResponse(JSONObject json) throws IOException {

			Log.d("JSONOBJECT ActivityList", "" + json);

			progressDialog.dismiss();

			try {

				JSONArray info = json.getJSONArray("info");
				for (int i = 0; i < info.length(); i++) {
					JSONObject activityObject = info.getJSONObject(i);

					String foodName = activityObject.getString("Food Name");
					String foodId = activityObject.getString("Food_id");
					String foodQuantity = activityObject.getString("Quantity");
					String foodUnit = activityObject.getString("Unit");
					String foodCaloriesBurned = activityObject
							.getString("Calories");
					String foodType = activityObject.getString("Foodtype");

					// The Calories string is parsed by Float.valueOf; a non-numeric value throws
					// NumberFormatException.
					globalFood = new Food(foodName, Float
							.valueOf(foodCaloriesBurned), foodQuantity,
							foodUnit, new SimpleDateFormat("dd/MM/yyyy",
									Locale.getDefault()).format(new Date()),
							foodType, ""+(Calendar.getInstance().get(Calendar.MONTH)+1),""+ Calendar.getInstance().get(Calendar.YEAR),
							foodId);

					BLEDBHelper.init(FoodTrackFragmentActivity.this);
					BLEDBHelper.getInstance().saveLocalTrackFood(globalFood);

				}
				listChange();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * onPreExecute shows the ring dialog on the main thread, doInBackground uploads on a worker
	 * thread, and onPostExecute handles the result back on the main thread.
	 */
	public class ThreadLoader extends AsyncTask<Object, Object, String> {
		private Context context;
		ArrayList<Item> foodArrayList;

		ThreadLoader(ArrayList<Item> foodArrayList, Context context) {
			this.context = context;
			this.foodArrayList = foodArrayList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			SpannableString sMessage = new SpannableString("Please Wait");
			sMessage.setSpan(
					new TypefaceSpan(FoodTrackFragmentActivity.this,
							"Oswald-Bold.ttf"), 0,
					sMessage.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			ringProgressDialog = CustomDialog
					.show(FoodTrackFragmentActivity.this, sMessage,
							true, false);

		}

		@Override
		protected String doInBackground(Object... arg) {

			for (Item foodData : foodList) {
				// Section rows only split the list and are not uploaded.
				if (foodData.isSection()) {
					SectionItem sectionItem = (SectionItem) foodData;
				} else {

					Food f = (Food) foodData;

					if (f.isSelected()) {
						Upload(f.getFoodId(), String.valueOf(f.getCalories()),f.getQuantity(),f.getUnit());
						// Stops at the first failed upload and returns its error text; foods sent
						// before it are already copied to the track table.
						if (!uploadStatus.equals("200"))
							return uploadStatus;

						 // The copy keeps name, calories, quantity, unit, meal, month and year
						 // with today's date, built with the constructor that takes no food id.
						 historyFood = new Food(
								f.getName(), f.getCalories(),f.getQuantity(), f.getUnit(), new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date()),f.getFoodType(),f.getMonth(),f.getYear());
						BLEDBHelper.init(FoodTrackFragmentActivity.this);
						Log.e("date", ""+f.getTrackDate());
						Log.e("foodtype", ""+f.getFoodType());
						
						
						BLEDBHelper.getInstance().saveTrackFood(historyFood);
					}
				}
			}

			return "success";
		}

		@Override
		protected void onPostExecute(String status) {
			super.onPostExecute(status);
			// Dismissed first so the dialog goes away on both the failure and the success path.
			ringProgressDialog.dismiss();
			// An upload that failed leaves the local list as it is, to be sent again.
			if (!status.equals("success")) {
				UploadData.showExceptionDialog(FoodTrackFragmentActivity.this, status, "Exception");
				return;
			}
			BLEDBHelper.init(FoodTrackFragmentActivity.this);
			// The local table is cleared only after every selected upload returned "200", then the
			// list is reloaded.
			BLEDBHelper.getInstance().deleteLocalFoodHistoryTable();
			adapter.notifyDataSetChanged();
			listChange();
			AlertDialog alertDialog = new AlertDialog.Builder(
					FoodTrackFragmentActivity.this).create();
			alertDialog.setTitle("Success");
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {					
					// OK hides the save button.
					save.setVisibility(View.GONE);
				}
			});
			alertDialog.show();

		}
	}

}
