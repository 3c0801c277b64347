/*
 * Logs one lunch food entry. Typing in the food field searches a remote food list, and picking a
 * result loads its serving size and units. Editing the quantity rescales the calories, and Save
 * posts the entry, then stores a local copy once the server accepts it. The fields mainFoodList,
 * globalFoodPosition, PerServingSizeCalories and foodUnit carry the picked food between listeners.
 * One currentTask is shared by search and save, and starting either cancels an unfinished one. A
 * search must return foods and a name must be picked before the spinner and Save have a food to
 * read.
 */
package com.solbevex.track;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLunch extends Fragment {

	RelativeLayout mainContentLayout;
	/**
	 * Calories for one unit of quantity, set by calculateCaloriesPerQuantity as calories divided
	 * by serving size; the quantity watcher multiplies it by the typed amount.
	 */
	double PerServingSizeCalories;
	EditText quantity;
	/**
	 * Foods from the latest successful search, cleared and refilled by GETFOODHANDLER and indexed
	 * by globalFoodPosition.
	 */
	ArrayList<Food> mainFoodList = new ArrayList<Food>();
	Button cancel, save;
	EditText calories;
	Spinner spunits;
	SpinnerAdapter quantityAdapter;
	/**
	 * Tag of the selected spinner item, sent as "unit"; it is null after a new search, and
	 * validateFields refuses to save while it is null.
	 */
	String foodUnit;
	int globalFoodPosition;
	/**
	 * The single HTTP task in flight, for either a search or a save; a new request cancels it if
	 * it has not finished.
	 */
	HttpTask currentTask;
	/**
	 * Built in UploadData before the request is sent, and written to the local database by
	 * LunchTrackHandler only on a 200 status.
	 */
	Food globalFood;
	ProgressBar progressBar;
	AutoCompleteTextView foodName;
	private CustomDialog ringProgressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final ActionBar bar = getActivity().getActionBar();
		SpannableString sTitle = new SpannableString("LUNCH TRACK");
		sTitle.setSpan(new TypefaceSpan(getActivity(), "Oswald-Bold.ttf"), 0,
				sTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		bar.setTitle(sTitle);
		View V = inflater.inflate(R.layout.lay_breakfast_view, container,
				false);
		// init assigns every view field, so it must run before any listener below touches them.
		init(V);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getActivity().finish();

			}
		});

		foodName.setOnItemClickListener(new FoodListener());
		foodName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Searches only when the text is non-empty, has no comma or space, and does not equal
			// (ignoring case) a name already in mainFoodList. Picking a suggestion fills the field
			// with that name, so it does not start another search.
			@Override
			public void afterTextChanged(Editable s) {
				Log.d("mainFoodList size", mainFoodList.size() + "");
				Log.d("s size", s.length() + "");
				boolean result;
				// Multi-word text is never searched: "brown" searches, but "brown rice" does not.
				if (s.toString().contains(",") || s.toString().contains(" ")) {
					result = false;
				} else {

					result = true;
				}

				if (mainFoodList.size() > 0) {

					for (int i = 0; i < mainFoodList.size(); i++) {
						Food d = mainFoodList.get(i);
						if (d.getName().equalsIgnoreCase(s.toString())) {
							result = false;
							break;
						}
					}

				}

				if ((result == true)
						&& (!s.toString().equalsIgnoreCase(""))) {

					if (UploadData
							.checkConnectivity(getActivity()) == true) {
						progressBar.setVisibility(View.VISIBLE);
						// Cancels even a finished task; readData cancels again only if the task is
						// still running.
						if (currentTask != null) {
							currentTask.cancel(true);
						}

						// Passing checkConnectivity still leads to the no-internet dialog when
						// isOnline is false.
						if (UploadData.isOnline()) {

							readData(s.toString(), new GETFOODHANDLER());
						} else {
							UploadData
									.showExceptionDialog(
											getActivity(),
											"No Internet Access,Kindly check your internet Connection",
											"NO INTERNET ACCESS");
						}
					} else {

						UploadData
								.noConnectivityDialog(getActivity());

					}

				}

			}
		});

		// Tapping the background hides the keyboard for the focused view.
		mainContentLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(getActivity()
						.getCurrentFocus().getWindowToken(), 0);

			}
		});

		spunits.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				Log.d("IN Spinner Units", "Position" + pos);

				// The selected row is a ViewSpinner, and its tag holds the unit string that is
				// posted on save.
				ViewSpinner v = (ViewSpinner) view;
				foodUnit = v.getTag().toString();

				// Position 0 is the food's own serving unit and any other position is "gms", using
				// servingSizeAlt, matching the list built in FoodListener. calculateAndSetValues
				// repeats the same per-unit calculation and then resets quantity and calories.
				Food food = mainFoodList.get(globalFoodPosition);

				if (pos == 0) {
					calculateCaloriesPerQuantity(food.getServingSize(),
							food.getCalories());
					calculateAndSetValues(pos, food);

				} else {
					calculateCaloriesPerQuantity(food.getServingSizeAlt(),
							food.getCalories());
					calculateAndSetValues(pos, food);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		quantity.addTextChangedListener(new TextWatcher() {

			// An empty field, or digits and dots that are no number such as ".", counts as quantity 0
			// and shows "0.0". DecimalFormat("0.0") keeps one decimal, with a dot whatever the
			// language, so 2.5 at 100 per unit shows "250.0".
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.d("perServingSize", PerServingSizeCalories + "");
				// Only digits and dots pass. Any other character opens a dialog whose OK drops the
				// last character. With 4.0 calories per unit, "75" gives 4.0 × 75 = 300.0.
				if (validateString(s.toString())) {
					double quantityValue = 0;
					if (!s.toString().equalsIgnoreCase("")) {
						try {
							quantityValue = Double.valueOf(s.toString());
						} catch (NumberFormatException e) {
							quantityValue = 0;
						}
					}
					DecimalFormat df = new DecimalFormat("0.0",
							DecimalFormatSymbols.getInstance(Locale.US));
					calories.setText(""
							+ df.format(PerServingSizeCalories * quantityValue));
				} else {
					showExceptionDialog(getActivity(),
							"SPECIAL CHARACTER FOUND", "INVALID INPUT", quantity
									.getText().toString(), quantity);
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

		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Saves only if every field is filled, there is connectivity, and a search has
				// returned foods; each failure gives its own message.
				boolean res = validateFields();
				if (res) {
					if (UploadData.checkConnectivity(getActivity()) == true) {
						if (mainFoodList.size() != 0) {
							UploadData(new LunchTrackHandler());
						} else {
							Toast.makeText(getActivity(),
									"Enter food from list", Toast.LENGTH_SHORT)
									.show();
						}

					} else {
						UploadData.noConnectivityDialog(getActivity());
					}
				}

			}
		});

		return V;

	}

	/**
	 * True when the text has no character outside 0-9 and '.'. The empty string passes, and so
	 * does "1.2.3", which then fails parsing and counts as 0.
	 */
	public boolean validateString(String text) {
		Pattern p = Pattern.compile("[^0-9.]");
		Matcher m = p.matcher(text);
		boolean b = m.find();

		return !b;
	}

	/**
	 * Shows a blocking progress dialog, then posts the entry as JSON with the session's user id
	 * and token. Every outcome, including errors while the request is built, reaches the given
	 * handler, which closes the dialog.
	 */
	public void UploadData(final LunchTrackHandler handler) {

		SpannableString sMessage = new SpannableString("Please Wait");

		sMessage.setSpan(new TypefaceSpan(getActivity(), "Oswald-Bold.ttf"), 0,
				sMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		ringProgressDialog = CustomDialog.show(getActivity(), sMessage, true,
				false);

		SessionManager manager = new SessionManager(getActivity());
		HashMap<String, String> userDetails = new HashMap<String, String>();
		userDetails = manager.getUserAccountDetails();

		HttpPost localHttpPost = new HttpPost(ApiURL.TRACKFOOD);
		JSONObject json_user = new JSONObject();

		// Today's date in the device's default time zone, e.g. "2024-03-05" style year-month-day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date());

		try {

			json_user.put("user_id", userDetails.get("user_ID"));
			json_user.put("track_type", "Food");
			json_user.put("food_id", mainFoodList.get(globalFoodPosition).getId());
			json_user.put("unit", foodUnit);
			json_user.put("consumed_value", quantity.getText().toString());
			json_user.put("token", userDetails.get("token_ID"));
			json_user.put("activity_date", date);
			json_user.put("calories_consumed", calories.getText().toString());
			// The consumed time is always sent as 9 AM, whatever the actual time.
			json_user.put("consumed_time", "9");
			json_user.put("consumed_time_unit", "AM");

			// The local copy uses the calories field parsed as a float; text that is not a number
			// throws here and goes to handler.handleException. Calendar.MONTH counts from 0, so
			// March is stored as "3".
			globalFood = new Food(foodName.getText().toString(), Float
					.valueOf(calories.getText().toString()), quantity.getText()
					.toString(), foodUnit,
					new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
							.format(new Date()), "Lunch",
					(Calendar.getInstance().get(Calendar.MONTH) + 1) + "",
					Calendar.getInstance().get(Calendar.YEAR) + "");

			StringEntity se = new StringEntity(json_user.toString());
			localHttpPost.setEntity(se);

			// Stops an unfinished search so that its late reply cannot touch the fields while the
			// save runs.
			if (currentTask != null
					&& currentTask.getStatus() != AsyncTask.Status.FINISHED) {
				currentTask.cancel(true);
			}

			// The callbacks only log and forward, so LunchTrackHandler decides what the user sees.
			currentTask = new HttpTask(ApiURL.HTTP_HOST,
					new HttpResponseHandler() {
						@Override
						public void handleException(Exception paramException) {
							Log.e("Exception:", paramException + "");
							handler.handleException(paramException);
						}

						@Override
						public void handleResponse(JSONObject json)
								throws IOException {
							Log.d("response", json + "");
							handler.handleResponse(json);
						}
					});
			currentTask.execute(new HttpUriRequest[] { localHttpPost });
		} catch (Exception localException) {
			Log.e("", localException + "");
			handler.handleException(localException);
		}
	}

	/**
	 * Fills quantity with the chosen serving size and calories with the food's full calories, so
	 * the default quantity matches the listed calories. The watcher fired by setting quantity uses
	 * the old per-unit value, but the last line overwrites its result.
	 */
	public void calculateAndSetValues(int pos, Food d) {
		Log.d("Food ", d + "");

		if (pos == 0) {
			quantity.setText(d.getServingSize() + "");
			calculateCaloriesPerQuantity(d.getServingSize(), d.getCalories());
		} else {
			quantity.setText(d.getServingSizeAlt() + "");
			calculateCaloriesPerQuantity(d.getServingSizeAlt(), d.getCalories());
		}
		calories.setText(d.getCalories() + "");

	}

	/**
	 * A serving size of "0" stands for a missing size from the server and gives 0 per unit, so
	 * every quantity then shows 0.0. Example: 200 calories over a serving of "50" gives 4.0 per
	 * unit.
	 */
	public void calculateCaloriesPerQuantity(String servingSize,
			double Calories) {

		Log.d("servingSize=", servingSize + "");
		Log.d("calories=", Calories + "");

		if (!servingSize.equalsIgnoreCase("0")) {
			PerServingSizeCalories = (Calories / Double.valueOf(servingSize));
		} else {
			PerServingSizeCalories = 0;
		}

		Log.d("ServingSize", servingSize + "");
		Log.d("Calories", Calories + "");

	}

	/**
	 * The save and cancel backgrounds are cast to GradientDrawable, so the layout must give them
	 * shape drawables. The phone input type opens a numeric keypad, but its keys can still type
	 * symbols, which validateString rejects.
	 */
	public void init(View v) {

		Typeface myFont = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Oswald-Regular.ttf");

		foodName = (AutoCompleteTextView) v.findViewById(R.id.foodname);
		spunits = (Spinner) v.findViewById(R.id.quantityUnitSpinner);
		quantity = (EditText) v.findViewById(R.id.quantity);
		calories = (EditText) v.findViewById(R.id.calories);
		quantity.setRawInputType(InputType.TYPE_CLASS_PHONE);
		mainContentLayout = (RelativeLayout) v
				.findViewById(R.id.mainBreakfastcontentlayout);

		save = (Button) v.findViewById(R.id.saveBreakFastButton);
		cancel = (Button) v.findViewById(R.id.breakFastCancel);

		progressBar = (ProgressBar) v
				.findViewById(R.id.progressBarBreakFastView);

		GradientDrawable sd = (GradientDrawable) save.getBackground();
		sd.setColor(Color.parseColor("#31d4fd"));
		GradientDrawable sd1 = (GradientDrawable) cancel.getBackground();
		sd1.setColor(Color.parseColor("#fb5e93"));

		foodName.setTypeface(myFont);
		quantity.setTypeface(myFont);
		calories.setTypeface(myFont);
		save.setTypeface(myFont);
		cancel.setTypeface(myFont);

	}

	/**
	 * Checks fields in this order and toasts only the first missing one; returns true only when
	 * all four are set.
	 */
	public boolean validateFields() {

		if (foodName.getText().toString().equalsIgnoreCase("")) {

			makeToast("Food Name cannot be Empty");

		}

		else if (quantity.getText().toString().equalsIgnoreCase("")) {

			makeToast("Quantity of Food cannot be Empty");

		}

		else if (calories.getText().toString().equalsIgnoreCase("")) {

			makeToast("Food Calories Cannot be Empty ");

		}

		else if (foodUnit == null) {
			makeToast("Food Unit Cannot be Empty");
		} else {
			return true;
		}

		return false;

	}

	public void makeToast(String text) {
		Toast t = Toast.makeText(getActivity(), text, Toast.LENGTH_LONG);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();

	}

	/**
	 * Builds the search URL as SEARCHFOOD, then the search text, then the session token as a query
	 * parameter. Errors while starting the task are only logged, and the handler is not called.
	 */
	public void readData(String s, final GETFOODHANDLER handler) {

		SessionManager manager = new SessionManager(getActivity());
		HashMap<String, String> accountDetails = new HashMap<String, String>();

		accountDetails = manager.getUserAccountDetails();
		// the search text is encoded so it stays a single path segment
		final String GetFoodURL = ApiURL.SEARCHFOOD + Uri.encode(s) + "?token="
				+ accountDetails.get("token_ID");

		HttpGet localHttpGet = new HttpGet(GetFoodURL);

		try {

			if (currentTask != null
					&& currentTask.getStatus() != AsyncTask.Status.FINISHED) {
				currentTask.cancel(true);
			}

			currentTask = new HttpTask(ApiURL.HTTP_HOST,
					new HttpResponseHandler() {
						@Override
						public void handleException(Exception paramException) {
							Log.e("Exception:", paramException + "");
							handler.handleException(paramException);
						}

						@Override
						public void handleResponse(JSONObject json)
								throws IOException {
							Log.d("response", json + "");
							handler.handleResponse(json);
						}
					});
			currentTask.execute(new HttpUriRequest[] { localHttpGet });
		} catch (Exception localException) {
			Log.e("", localException + "");
		}
	}

	class GETFOODHANDLER implements HttpResponseHandler {

		@Override
		public void handleException(Exception paramException) {

			// Any failed search hides the spinner and shows the exception's message.
			progressBar.setVisibility(View.INVISIBLE);
			UploadData
					.showExceptionDialog(getActivity(),
							paramException.getMessage(), "Exception");
		}

		@Override
		public void handleResponse(JSONObject json) throws IOException {

			try {

				progressBar.setVisibility(View.INVISIBLE);

				String status = json.getString("status");

				// A 401 logs the user out only for these two token messages; other 401 messages
				// are ignored silently.
				if (status.equalsIgnoreCase("401")) {
					String message = json.getString("message");
					if (message.equalsIgnoreCase("Token Not found")
							|| message
									.equalsIgnoreCase("Access token has expired. Please login again")) {
						UnAuthorizeUser user = new UnAuthorizeUser();
						user.InvalidateToken();
					}
				}

				if (status.equalsIgnoreCase("200")) {
					// Only a 200 status replaces the results; any other status leaves the old list
					// and adapter in place.
					mainFoodList.clear();
					// A new list drops the food picked from the old one: its units go until a food
					// is picked again.
					foodUnit = null;
					spunits.setAdapter(null);
					JSONObject object = json.getJSONObject("data");
					JSONArray foodArray = object.getJSONArray("foods");

					for (int i = 0; i < foodArray.length(); i++) {
						JSONObject jfood = foodArray.getJSONObject(i);

						String servingSize;
						// JSON null reads back as the text "null", and it is replaced by "0" so
						// calculateCaloriesPerQuantity yields 0 instead of failing to parse.
						if (!jfood.getString("servingSize").equalsIgnoreCase(
								"null")) {
							servingSize = jfood.getString("servingSize");
						} else {
							Log.d("serving Size is null", "true");
							servingSize = "0";
						}

						String servingSizeAlt;
						if (jfood.getString("servingSizeAlt")
								.equalsIgnoreCase("null")) {
							Log.d("serving Size Alt e is null", "true");
							servingSizeAlt = "0";
						} else {
							servingSizeAlt = jfood.getString("servingSizeAlt");
						}

						Log.d("servingSize", servingSize + "");
						Log.d("servingSizeAlt", servingSizeAlt + "");

						Food food = new Food(jfood.getString("_id"),
								jfood.getString("name"), servingSize,
								jfood.getString("servingSizeUnits"),
								servingSizeAlt,
								jfood.getString("servingSizeAltUnits"),
								jfood.getInt("calories"));
						mainFoodList.add(food);
						// The name adapter is rebuilt after each food is added, so the one left
						// after the loop holds every name in mainFoodList order.
						String[] foodNames = new String[mainFoodList.size()];

						for (int j = 0; j < mainFoodList.size(); j++) {

							Food listedFood = mainFoodList.get(j);

							foodNames[j] = listedFood.getName();

						}

						ArrayAdapter<String> foodListAdapter = new ArrayAdapter<String>(

								getActivity(), R.layout.list_item, R.id.item,
								foodNames);
						foodName.setAdapter(foodListAdapter);
						foodListAdapter.notifyDataSetChanged();
						progressBar.setVisibility(View.INVISIBLE);

					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	class FoodListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// pos counts in the dropdown's list, which the typed text filters, so the food is the
			// one of the picked name.
			globalFoodPosition = pos;
			String picked = foodName.getAdapter().getItem(pos).toString();
			for (int i = 0; i < mainFoodList.size(); i++) {
				if (mainFoodList.get(i).getName().equals(picked)) {
					globalFoodPosition = i;
					break;
				}
			}
			Food d = mainFoodList.get(globalFoodPosition);

			// Index 0 is the food's own serving unit and index 1 is "gms", which the spinner
			// listener maps to servingSize and servingSizeAlt.
			List<String> unitList = new ArrayList<String>();
			unitList.add(d.getServingSizeUnits());
			unitList.add("gms");
			quantityAdapter = new SpinnerAdapter(getActivity(), unitList);
			// Setting a fresh adapter lets the spinner select its first item, and its listener
			// then sets foodUnit.
			spunits.setAdapter(quantityAdapter);
			calculateAndSetValues(pos, d);

		}
	}

	class LunchTrackHandler implements HttpResponseHandler {

		public LunchTrackHandler() {
			super();
		}

		@Override
		public void handleException(Exception paramException) {

			ringProgressDialog.dismiss();

			UploadData
					.showExceptionDialog(getActivity(),
							paramException.getMessage(), "EXCEPTION");
		}

		@Override
		public void handleResponse(JSONObject json) throws IOException {

			// The dialog is closed before parsing, so a malformed reply still closes it, but the
			// reply is then only printed.
			ringProgressDialog.cancel();

			try {

				// Unlike the search reply, status and message here sit inside the "data" object.
				JSONObject data = json.getJSONObject("data");
				String message = data.getString("message");
				String status = data.getString("status");
				if (status.equalsIgnoreCase("200")) {
					// The helper is initialised with this activity before its instance is used to
					// store globalFood.
					BLEDBHelper.init(getActivity());
					BLEDBHelper.getInstance().saveTrackFood(globalFood);
					UploadData.showSuccessDialog(getActivity(), message);
				}

				else if (status.equalsIgnoreCase("401")) {

					// These token messages log the user out without an error dialog; any other 401
					// shows the server message.
					if (message.equalsIgnoreCase("Token Not found")
							|| (message
									.equalsIgnoreCase("Access token has expired. Please login again"))
							|| (message
									.equalsIgnoreCase("Access token has expired"))
							|| (message
									.equalsIgnoreCase("Access token has expired."))) {

						UnAuthorizeUser user = new UnAuthorizeUser();
						user.InvalidateToken();
					}

					else {
						UploadData.showErrorDialog(getActivity(), message);
					}
				}

				else {
					UploadData.showErrorDialog(getActivity(), message);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}
	
	/**
	 * A dialog that can only be closed with OK; OK puts originalText, minus its last character,
	 * back into ed. Because the watcher runs on every keystroke, the character removed is usually
	 * the one just typed.
	 */
	public void showExceptionDialog(Context context,String message,String title,final String originalText,final EditText ed) {
		
		
		
		SpannableString sMessage = new SpannableString(message);
		SpannableString sTitle= new SpannableString(title); 
		sMessage.setSpan(
				new TypefaceSpan(context, "Oswald-Regular.ttf"), 0,
				sMessage.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				sTitle.setSpan(
						new TypefaceSpan(context, "Oswald-Bold.ttf"), 0,
						sTitle.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		ContextThemeWrapper ctw = new ContextThemeWrapper(context,
				R.style.MyTheme);
		new AlertDialog.Builder(ctw).setTitle(sTitle)
				.setMessage(sMessage)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								
								String res=RemoveInvalidIdentifier(originalText);
								ed.setText(res);

							}
						}).setIcon(android.R.drawable.ic_dialog_alert)
				.setCancelable(false).show();

	}
	
	/**
	 * Drops the final character, so "12a" becomes "12". An empty string is returned unchanged.
	 */
	public String RemoveInvalidIdentifier(String text){
		
		if (text.length() > 0) {
			
			text =text.substring(0, text.length() - 1);
		    
		}
		
		return text;
		
	}


}
