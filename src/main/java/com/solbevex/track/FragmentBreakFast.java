/*
 * Lets the user log a breakfast food: typing in the food box searches a remote food list, picking
 * a result fills the unit spinner, quantity and calories, and the save button posts the entry and
 * stores it locally. Search results land in mainFoodList, and globalFoodPosition, foodUnit and
 * PerServingSizeCalories hold the picked food, its chosen unit and calories per unit of quantity.
 * Each new successful search clears these so a stale pick cannot be saved against the new list. A
 * food must be picked from the dropdown and a unit chosen before a save, and the quantity watcher
 * only gives right calories after a pick has set the per-unit rate.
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
import android.text.Spannable;
import android.text.SpannableString;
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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.solbevex.account.SessionManager;
import com.solbevex.device.BLEDBHelper;
import com.solbevex.http.ApiURL;
import com.solbevex.http.HttpResponseHandler;
import com.solbevex.http.HttpTask;
import com.solbevex.ui.TypefaceSpan;
import com.solbevex.ui.UnAuthorizeUser;

import cz.msebera.android.httpclient.Header;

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
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentBreakFast extends Fragment{
	/**
	 * Shown by saveBreakfastData when its post starts and dismissed when it finishes; UploadData
	 * creates it and its handler dismisses it.
	 */
	private CustomDialog ringProgressDialog;
    /**
     * Index into mainFoodList of the food picked from the dropdown, resolved by name in
     * FoodListener and read when the unit changes and on save.
     */
    int globalFoodPosition;
    /**
     * Foods from the last successful search, in server order; cleared and refilled on each one,
     * and empty until then.
     */
    ArrayList<Food> mainFoodList = new ArrayList<Food>() ;
    ArrayAdapter<String> foodListAdapter;
	Button save ,cancel;
	Food globalFood;
	/**
	 * Calories for one unit of quantity, so calories = this × quantity; 0 when the serving size
	 * came back null.
	 */
	double PerServingSizeCalories ;
	RelativeLayout mainContentLayout;
    /**
     * Tag of the selected unit row; reset to null by each successful search so validateFields
     * blocks a save until a unit is chosen again.
     */
    String foodUnit;
	EditText calories ,quantity;
	AutoCompleteTextView foodName;
	Spinner spunits;
	SpinnerAdapter quantityAdapter;
	
	ProgressBar progressBar;
	/**
	 * Background task shared by UploadData and readData; each cancels the previous one before
	 * starting its own.
	 */
	HttpTask currentTask;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The title gets the bold font through a span, since an ActionBar title takes styled text.
		ActionBar bar=getActivity().getActionBar();
		SpannableString sTitle = new SpannableString("BREAKFAST TRACK");
		sTitle.setSpan(new TypefaceSpan(getActivity(), "Oswald-Bold.ttf"), 0,
				sTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		bar.setTitle(sTitle);
		View view =inflater.inflate(R.layout.lay_breakfast_view,container, false);
		init(view);
		cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                
                // Cancel closes the whole host activity.
                getActivity().finish();
            }
        });
		foodName.setOnItemClickListener(new FoodListener());
		foodName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A search starts only when the text has no comma or space and is not already a
                // name in the current list; picking a dropdown item writes its exact name into the
                // box, and this match keeps that from starting a fresh search.
                boolean result = true;
                Log.d("mainFoodList size", "" + mainFoodList.size());
                Log.d("s size", "" + s.length());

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
                // Empty text never searches; otherwise connectivity is checked first, then online
                // access, each failing case with its own dialog.
                if (result) {
                    if (!s.toString().equalsIgnoreCase("")) {
                        if (UploadData.checkConnectivity(getActivity())) {
                            // The bar is hidden again by both the success and failure callbacks of
                            // GetFood.
                            progressBar.setVisibility(View.VISIBLE);

                            if (currentTask != null) {
                                currentTask.cancel(true);
                            }

                            if (UploadData.isOnline()) {
                                GetFood(s.toString());
                            } else {
                                UploadData
                                        .showExceptionDialog(
                                                getActivity(),
                                                "No Internet Access,Kindly check your internet Connection",
                                                "NO INTERNET ACCESS");
                            }

                        } else {
                            UploadData.noConnectivityDialog(getActivity());
                        }

                    }

                }
            }
		});
		// Tapping the background hides the soft keyboard, but only when a view has focus to give
		// the window token.
		mainContentLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                View focused = getActivity().getCurrentFocus();
                if (focused != null) {
                    inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                }
                
            }
        });
		// Position 0 is the food's own serving unit and 1 is gms, so the rate is derived from
		// servingSize or servingSizeAlt to match.
		spunits.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				Log.d("IN Spinner Units", "Position" + pos);
				ViewSpinner v = (ViewSpinner) view;
				// The unit string comes from the tag of the selected row view, not from the list
				// item text.
				foodUnit = v.getTag().toString();
				// Assumes a food has been picked: the spinner only has an adapter after
				// FoodListener sets one, and each search clears it.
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
			public void onNothingSelected(AdapterView<?> parent) {
				

			}
		});
		// Recomputes calories on every quantity edit from the per-unit rate; e.g. rate 100 and
		// quantity "1.5" give "150.0".
		quantity.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			Log.d("perServingSize", ""+PerServingSizeCalories);
				// Only digits and dots pass; anything else opens a dialog that drops the last
				// character.
				if(validateString(s.toString())){
					
					double quantityValue=0;
					
					// Empty text leaves quantityValue at 0, so clearing the box shows "0.0"
					// calories.
					if(!s.toString().equalsIgnoreCase("")){
						try{
							quantityValue = Double.valueOf(s.toString());	
						}
						catch(NumberFormatException e){
							// digits and dots that are no number, such as "." or "1.2.3", count as 0
							quantityValue = 0;
						}
					}
					
					// A US-symbol format keeps a dot as decimal separator whatever the device
					// locale, so the text still parses back as a float on save.
					DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
					calories.setText(""+df.format(PerServingSizeCalories*quantityValue));
				}
				else{
					// The text passed is the whole current quantity, so the dialog's OK trims its
					// last character, e.g. "12a" becomes "12".
					showExceptionDialog(getActivity(), "SPECIAL CHARACTER FOUND", "INVALID INPUT",quantity.getText().toString(),quantity);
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
		// Save needs valid fields, then connectivity, then a non-empty search list, each check
		// giving its own message.
		save.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
	                boolean res= validateFields();
	                if(res){
				if(UploadData.checkConnectivity(getActivity())){

					if(mainFoodList.size() != 0)
					saveBreakfastData();
					else
						   Toast.makeText(getActivity(), "Enter food from list", Toast.LENGTH_SHORT).show();
				}else{
					UploadData.noConnectivityDialog(getActivity());
					}
		            }
			}
		});
		return view;
	}
	/**
	 * Returns true when no character outside 0-9 and dot is found; an empty string has none, so it
	 * passes.
	 */
	public boolean validateString(String text){
		Pattern pattern = Pattern.compile("[^0-9.]");
		Matcher matcher = pattern.matcher(text);
		boolean found = matcher.find();
			return !found;
		}
	/**
	 * Posts the same entry as saveBreakfastData, but as a JSON body through an HttpTask, with the
	 * given handler getting the result. The progress dialog is shown first and the handler's
	 * callbacks dismiss it.
	 */
	public void UploadData(final BreakFastTrackHandler handler){
		
		SpannableString sMessage = new SpannableString("Please Wait");
		sMessage.setSpan(
				new com.solbevex.ui.TypefaceSpan(getActivity(), "Oswald-Bold.ttf"),
				0, sMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ringProgressDialog = CustomDialog.show(getActivity(),sMessage,true,false);
	
     SessionManager manager=new SessionManager(getActivity());
     HashMap<String,String> userDetails=new HashMap<String,String>();
     userDetails= manager.getUserAccountDetails();
     
        
		HttpPost localHttpPost = new HttpPost(ApiURL.TRACKFOOD);
		JSONObject json_user = new JSONObject();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(new Date());
		try {
			json_user.put("user_id", userDetails.get("user_ID"));
			json_user.put("track_type", "Food");
			// Fails with an exception, which goes to the handler, if mainFoodList has no entry at
			// globalFoodPosition.
			json_user.put("food_id", mainFoodList.get(globalFoodPosition).getId());
			json_user.put("unit", foodUnit);
			json_user.put("consumed_value", quantity.getText().toString());
			json_user.put("token", userDetails.get("token_ID"));
			json_user.put("activity_date", date);
			json_user.put("calories_consumed", calories.getText().toString());
			// Consumed time is fixed at 9 AM for breakfast rather than taken from the clock.
			json_user.put("consumed_time", "9");
			json_user.put("consumed_time_unit", "AM");
		
			// The local record is built before the post and saved only on a 200 reply; a
			// non-numeric calories text throws here and no request is sent.
			globalFood =new Food(foodName.getText().toString(),
					Float.valueOf(calories.getText().toString()).floatValue(),
					quantity.getText().toString(), foodUnit, 
					new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date()),
					"BreakFast",
					"" + (Calendar.getInstance().get(Calendar.MONTH) + 1),
					"" + Calendar.getInstance().get(Calendar.YEAR));
			
			
        StringEntity se = new StringEntity(json_user.toString());
        localHttpPost.setEntity(se);

			// An unfinished earlier task is cancelled so only the latest request reports back.
			if(currentTask!=null && currentTask.getStatus()!=AsyncTask.Status.FINISHED)
				currentTask.cancel(true);
			currentTask=new HttpTask(ApiURL.HTTP_HOST, new HttpResponseHandler() {
				
				@Override
				public void handleException(Exception paramException) {
					Log.e("Exception:","" + paramException);
					handler.handleException(paramException);
				}
				
				@Override
				public void handleResponse(JSONObject json) throws IOException {
					Log.d("response", "" +json);
					handler.handleResponse(json);
				}
			});
			currentTask.execute(localHttpPost);
		}
		
		
		catch (Exception localException) {

			// Any failure while building or starting the request reaches the handler, which
			// dismisses the dialog shown above.
			Log.e("", "" + localException);
			handler.handleException(localException);
		}   
		
	}	
	/**
	 * Fills quantity with the serving size for the unit at pos and calories with the food's full
	 * calories, so the pair stays consistent: one serving has all the food's calories.
	 */
	public void calculateAndSetValues(int pos, Food food) {
		
		Log.d("Food ", ""+food);
		
		if (pos == 0) {
			// Setting the quantity fires its watcher, which briefly writes calories from the
			// previous rate; the final setText below overwrites that.
			quantity.setText("" + food.getServingSize());
			calculateCaloriesPerQuantity(food.getServingSize(), food.getCalories());
		} else {
			quantity.setText("" + food.getServingSizeAlt());
			calculateCaloriesPerQuantity(food.getServingSizeAlt(),
					food.getCalories());

		}
		
		calories.setText(""+food.getCalories());
	}
	/**
	 * Divides calories by the serving size; e.g. 200 calories over serving "4" gives 50 per unit.
	 * A null serving size is stored as "0" and yields a rate of 0 instead of a division by zero.
	 */
	public void calculateCaloriesPerQuantity(String servingSize, double calories) {
		
		Log.d("servingSize=", ""+servingSize);
		Log.d("calories=", ""+calories);
		
		if(!servingSize.equalsIgnoreCase("0"))
			PerServingSizeCalories = calories / Double.valueOf(servingSize);
		else
			PerServingSizeCalories = 0;
			
		Log.d("ServingSize", "" + servingSize);
		Log.d("Calories", "" + calories);
		
		
	
	}
	/**
	 * Binds the views, colours the two buttons and applies the regular font; it must run before
	 * any listener in onCreateView is attached.
	 */
	public void init(View v){
		
		Typeface myFont =Typeface.createFromAsset(getActivity().getAssets(),"fonts/Oswald-Regular.ttf");
		 
		foodName =(AutoCompleteTextView)v.findViewById(R.id.foodname);
		spunits=(Spinner)v.findViewById(R.id.quantityUnitSpinner);
		quantity=(EditText)v.findViewById(R.id.quantity);
		calories=(EditText)v.findViewById(R.id.calories);
		// The phone input class brings up a numeric keypad, but typed text is still checked by
		// validateString.
		quantity.setRawInputType(InputType.TYPE_CLASS_PHONE);
		mainContentLayout = (RelativeLayout) v
				.findViewById(R.id.mainBreakfastcontentlayout);
		save=(Button)v.findViewById(R.id.saveBreakFastButton);
		cancel=(Button)v.findViewById(R.id.breakFastCancel);
		progressBar=(ProgressBar)v.findViewById(R.id.progressBarBreakFastView);
		
		// The cast needs the button backgrounds to be shape drawables; any other drawable type
		// would throw here.
		GradientDrawable shape = (GradientDrawable) save
				.getBackground();
		shape.setColor(Color.parseColor("#31d4fd"));

		GradientDrawable shape2 = (GradientDrawable) cancel
				.getBackground();
		shape2.setColor(Color.parseColor("#fb5e93"));
		
		
		foodName.setTypeface(myFont);
		quantity.setTypeface(myFont);
		calories.setTypeface(myFont);
		save.setTypeface(myFont);
		cancel.setTypeface(myFont);
		
	}
	/**
	 * Checks in order name, quantity, calories, unit, and shows a toast only for the first empty
	 * one; true only when all four are set.
	 */
	public boolean validateFields() {

	    boolean valid = false;

        if(foodName.getText().toString().equalsIgnoreCase(""))
	        makeToast("Food Name cannot be Empty");

	    else if(quantity.getText().toString().equalsIgnoreCase(""))
	        makeToast("Quantity of Food cannot be Empty");

	    else if(calories.getText().toString().equalsIgnoreCase(""))
	        makeToast("Food Calories Cannot be Empty ");

	    else if(foodUnit == null)
	        makeToast("Food Unit Cannot be Empty");

		else{
	        valid= true;
	    }
	    return valid;
	}
	
	public void makeToast(String text) {
	    Toast t = Toast.makeText(getActivity(), text,Toast.LENGTH_LONG);
	    t.setGravity(Gravity.CENTER, 0, 0);
	    t.show();
	}
	/**
	 * Runs the food search through an HttpTask instead of AsyncHttpClient, handing the JSON reply
	 * to the given handler.
	 */
	public void readData( String s,final GETFOODHANDLER handler){
		
		SessionManager manager=new SessionManager(getActivity());
		HashMap<String,String> userDetails=new HashMap<String,String>();
	    userDetails= manager.getUserAccountDetails();
	    
		// Search text and token are both URL-encoded, so spaces or symbols cannot break the path
		// or query.
		String GetFoodURL=ApiURL.SEARCHFOOD+Uri.encode(s)+"?token="+Uri.encode(userDetails.get("token_ID"));
		HttpGet localHttpGet = new HttpGet(GetFoodURL);
		
		try {
			
			 
			if(currentTask!=null && currentTask.getStatus()!=AsyncTask.Status.FINISHED )
            currentTask.cancel(true);
            
            currentTask=new HttpTask(ApiURL.HTTP_HOST, new HttpResponseHandler() {
                
                @Override
                public void handleException(Exception paramException) {
                	Log.e("Exception:","" + paramException);
                	handler.handleException(paramException);
                }
                
                @Override
                public void handleResponse(JSONObject json) throws IOException {
                	Log.d("response", "" +json);
                	handler.handleResponse(json);
                }
            });
            currentTask.execute(localHttpGet);
        }
		
		catch (Exception localException) {

				Log.e("", "" + localException);
			}
	}
	/**
	 * Handles a search reply from readData the same way GetFood handles one: status is read at the
	 * top level, not inside data.
	 */
	class GETFOODHANDLER implements HttpResponseHandler{

		@Override
		public void handleException(Exception paramException) {
			progressBar.setVisibility(View.INVISIBLE);
			UploadData.showExceptionDialog(getActivity(),
					paramException.getMessage(), "Exception");			
		}

		@Override
		public void handleResponse(JSONObject json) throws IOException {
			try {
	            
				progressBar.setVisibility(View.INVISIBLE);
				String status = json.getString("status");
				// A 401 with one of the two token messages logs the user out; other 401 messages
				// do nothing further here.
				if (status.equalsIgnoreCase("401")) {
 					String message = json.getString("message");
 					if (message.equalsIgnoreCase("Token Not found") || message.equalsIgnoreCase("Access token has expired. Please login again")) {
 						UnAuthorizeUser user = new UnAuthorizeUser();
 						user.InvalidateToken();
 					}
 				}
				// On 200 the old list, unit and spinner are cleared before the new foods are read,
				// so no index from the old list survives.
				if(status.equalsIgnoreCase("200")){
	            mainFoodList.clear();
	            // a new list drops the food picked from the old one: its units go until a food is picked again
	            foodUnit = null;
	            spunits.setAdapter(null);
                JSONObject f = json.getJSONObject("data");
                JSONArray foodArray = f.getJSONArray("foods");
                for (int i = 0; i < foodArray.length(); i++) {
                    JSONObject jfood = foodArray.getJSONObject(i);
                    String servingSize;
                    // A JSON null reads as the text "null", and becomes "0" so
                    // calculateCaloriesPerQuantity sees the zero-size case.
                    if(!jfood.getString("servingSize").equalsIgnoreCase("null")){
                    servingSize = jfood
                            .getString("servingSize");
                }
                    else{
                		Log.d("serving Size is null","true");
                		servingSize="0";
                	}
                    String servingSizeAlt;
                	if(jfood.getString("servingSizeAlt").equalsIgnoreCase("null")){
                		Log.d("serving Size Alt e is null","true");
                		servingSizeAlt="0";
                	}
                	else{
                		servingSizeAlt = jfood
                                .getString("servingSizeAlt");
                	}
                	 Log.d("servingSize",""+servingSize);
                	 Log.d("servingSizeAlt",""+servingSizeAlt);
                	Food food = new Food(
                        jfood.getString("_id"), jfood.getString("name"),
                        servingSize,
                        jfood.getString("servingSizeUnits"),
                        servingSizeAlt,
                        jfood.getString("servingSizeAltUnits"), jfood
                                .getInt("calories"));
                	
                	mainFoodList.add(food);
					// The dropdown adapter is rebuilt after each food is added; after the last
					// pass it holds every name in list order.
					String[] foodNames = new String[mainFoodList.size()];
					for (int j = 0; j < mainFoodList.size(); j++) {
						Food d = mainFoodList.get(j);
						foodNames[j] = d.getName();

					}
					ArrayAdapter<String> foodListAdapter = new ArrayAdapter<String>(getActivity(),
							R.layout.list_item, R.id.item, foodNames);
					foodName.setAdapter(foodListAdapter);
					foodListAdapter.notifyDataSetChanged();
					progressBar.setVisibility(View.INVISIBLE);

                }
			} }catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reply handler for UploadData; it reads status and message inside the data object, unlike the
	 * search replies.
	 */
	class BreakFastTrackHandler implements HttpResponseHandler {

		@Override
		public void handleException(Exception paramException) {
			ringProgressDialog.dismiss();
			
				UploadData.showExceptionDialog(getActivity(),
						paramException.getMessage(), "EXCEPTION");
		}

		@Override
		public void handleResponse(JSONObject json) throws IOException {
			// The dialog is closed first so every outcome below shows its own dialog on a clear
			// screen.
			ringProgressDialog.cancel();
			try {
				JSONObject d = json.getJSONObject("data");
				String message=d.getString("message");
				String status=d.getString("status");
				if(status.equalsIgnoreCase("200")){
					BLEDBHelper.init(getActivity());
					// The entry is stored locally only after the server accepted it with status
					// 200.
					BLEDBHelper.getInstance().saveTrackFood(globalFood);
					UploadData.showSuccessDialog(getActivity(), message);
				}
				else if(status.equalsIgnoreCase("401") || status.equalsIgnoreCase("error")){
					// Token-loss messages in any of four wordings log the user out; any other 401
					// or error message is shown in an error dialog.
					if(message.equalsIgnoreCase("Token Not found") || message.equalsIgnoreCase("Access token has expired. Please login again") || message.equalsIgnoreCase("Access token has expired") || message.equalsIgnoreCase("Access token has expired.")){
						UnAuthorizeUser user  = new UnAuthorizeUser();
						user.InvalidateToken();
					}
					else{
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
	 * Resolves a dropdown pick to a food in mainFoodList and loads its units into the spinner.
	 */
	class FoodListener implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos,
                long id) {
            // pos counts in the dropdown's list, which the typed text filters: the food is the one of that name
            globalFoodPosition = pos;
            // The item text is matched by exact name against mainFoodList and the first match
            // wins, so two foods with the same name resolve to the earlier one.
            String picked = foodName.getAdapter().getItem(pos).toString();
            for (int i = 0; i < mainFoodList.size(); i++) {
                if (mainFoodList.get(i).getName().equals(picked)) {
                    globalFoodPosition = i;
                    break;
                }
            }
            Food d = mainFoodList.get(globalFoodPosition);
            List<String> unitList = new ArrayList<String>();
            // The units list always has two rows: the food's own serving unit at 0 and grams at 1.
            unitList.add(d.getServingSizeUnits());
            unitList.add("gms");
            quantityAdapter = new SpinnerAdapter(getActivity(), unitList);
            spunits.setAdapter(quantityAdapter);
            // This pass uses the dropdown position as the unit position to fill quantity and
            // calories.
            calculateAndSetValues(pos, d);

        }

    }

	/**
	 * Shows a non-cancellable alert whose OK button writes back originalText minus its last
	 * character into ed; used to strip one invalid character typed into the quantity.
	 */
	public void showExceptionDialog(Context context, String message,
			String title, final String originalText, final EditText ed) {
		SpannableString sMessage = new SpannableString(message);
		SpannableString sTitle = new SpannableString(title);
		sMessage.setSpan(new TypefaceSpan(context, "Oswald-Regular.ttf"), 0,
				sMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sTitle.setSpan(new TypefaceSpan(context, "Oswald-Bold.ttf"), 0,
				sTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ContextThemeWrapper ctw = new ContextThemeWrapper(context,
				R.style.MyTheme);

		new AlertDialog.Builder(ctw)
				.setTitle(sTitle)
				.setMessage(sMessage)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Writing the trimmed text fires the quantity watcher again, which
								// revalidates and recomputes calories.
								String res = RemoveInvalidIdentifier(originalText);
								ed.setText(res);
							}
						})
				.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
				.show();

	}

	/**
	 * Drops the last character; an empty string comes back unchanged.
	 */
	public String RemoveInvalidIdentifier(String text) {
		if (text.length() > 0)
			text = text.substring(0, text.length() - 1);
		return text;
	}

	/**
	 * Searches foods by the typed text with AsyncHttpClient; the callbacks hide the progress bar
	 * and, on a 200 reply, replace mainFoodList and the dropdown contents.
	 */
	public void GetFood(String foodName) {
			
			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		
			SessionManager manager=new SessionManager(getActivity());
			HashMap<String,String> userDetails=new HashMap<String,String>();
		    userDetails= manager.getUserAccountDetails();
		    
				// The URL is the service host, the search path, the encoded text, and the encoded
				// session token as a query parameter.
				String GetFoodURL="https://www.foodlog.example"+ApiURL.SEARCHFOOD+Uri.encode(foodName)+"?token="+Uri.encode(userDetails.get("token_ID"));
			asyncHttpClient.get(GetFoodURL,
					new TextHttpResponseHandler() {
						
		        @Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) 
		        {
		        	progressBar.setVisibility(View.INVISIBLE);
		        	// Any failed request, whatever its status code, shows the throwable's message.
		        	UploadData.showExceptionDialog(getActivity(), throwable.getMessage(), "Exception");
		        	}

				@Override
				public void onSuccess(int statusCode, Header[] headers,String responseString) {
					Log.e("responseString", responseString);	
					progressBar.setVisibility(View.INVISIBLE);
						try {
							
							JSONObject jObject = new JSONObject(responseString);
							// Status sits at the top level of the search reply; only the two
							// listed 401 messages log the user out.
							String status = jObject.getString("status");
							if(status.equalsIgnoreCase("401")){
								String message = jObject.getString("message");
								if(message.equalsIgnoreCase("Token Not found") || message.equalsIgnoreCase("Access token has expired. Please login again")){
									UnAuthorizeUser user = new UnAuthorizeUser();
									user.InvalidateToken();
								}
							}
							if(status.equalsIgnoreCase("200")){
							
								// An empty foods array leaves mainFoodList empty, which the save
								// button checks before posting.
								mainFoodList.clear();
								// a new list drops the food picked from the old one: its units go until a food is picked again
								foodUnit = null;
								spunits.setAdapter(null);
								JSONObject f = jObject.getJSONObject("data");
								JSONArray foodArray = f.getJSONArray("foods");
								for (int i = 0; i < foodArray.length(); i++) {

									JSONObject jfood = foodArray.getJSONObject(i);
									String servingSize;
									// A JSON null serving size reads as the text "null" and is
									// stored as "0".
									if (!jfood.getString("servingSize")
											.equalsIgnoreCase("null")) {
										servingSize = jfood
												.getString("servingSize");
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
										servingSizeAlt = jfood
												.getString("servingSizeAlt");
									}
									Log.d("servingSize", "" + servingSize);
								
									Log.d("servingSizeAlt", "" + servingSizeAlt);
									Food food = new Food(jfood.getString("_id"),
											jfood.getString("name"), servingSize,
											jfood.getString("servingSizeUnits"),
											servingSizeAlt,
											jfood.getString("servingSizeAltUnits"),
											jfood.getInt("calories"));

									mainFoodList.add(food);
									String[] foodNames = new String[mainFoodList
											.size()];
									for (int j = 0; j < mainFoodList.size(); j++) {
										Food d = mainFoodList.get(j);
										foodNames[j] = d.getName();

									}
									ArrayAdapter<String> foodListAdapter = new ArrayAdapter<String>(
											getActivity(), R.layout.list_item,
											R.id.item, foodNames);
									// The list adapter is set through the getter because this code
									// runs inside the anonymous handler.
									getFoodName().setAdapter(foodListAdapter);
									foodListAdapter.notifyDataSetChanged();
									progressBar.setVisibility(View.INVISIBLE);

								}
							}	
							
						} catch (JSONException e) {
						
							e.printStackTrace();
						}
					}
			});

	}	

				public AutoCompleteTextView getFoodName() {
					return foodName;
				}
				
	/**
	 * Sends the entry as form parameters with AsyncHttpClient and, on a 200 reply, saves the same
	 * entry locally through BLEDBHelper.
	 */
	public void saveBreakfastData(){
		
	
	     SessionManager manager=new SessionManager(getActivity());
	     HashMap<String,String> userDetails=new HashMap<String,String>();
	     userDetails= manager.getUserAccountDetails();
	     
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	        String date = sdf.format(new Date());
	        
	        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		
	    RequestParams requestParams = new RequestParams();

	    requestParams.put("user_id", userDetails.get("user_ID"));
	    requestParams.put("track_type","Food");
	    try{
	    	// A missing food at globalFoodPosition only shows a toast; the remaining parameters
	    	// are still filled and the request still goes out.
	    	requestParams.put("food_id",mainFoodList.get(globalFoodPosition).getId());
	    }
        catch(Exception e){
        	e.printStackTrace();
        	 Toast.makeText(getActivity(), "Enter food from list", Toast.LENGTH_SHORT).show();
        }
	    // foodUnit is non-null here because validateFields ran before this method from the save
	    // button.
	    requestParams.put("unit", foodUnit);
	    requestParams.put("consumed_value", quantity.getText().toString());
	    requestParams.put("token",userDetails.get("token_ID"));
	    requestParams.put("activity_date", date);
	    requestParams.put("calories_consumed", calories.getText().toString());
	    // Consumed time is fixed at 9 AM for breakfast rather than taken from the clock.
	    requestParams.put("consumed_time", "9");
	    requestParams.put("consumed_time_unit", "AM");

	    try{
	    // The local record holds the typed name, calories as a float, quantity, unit, today's date
	    // as day/month/year, the meal label, and month and year as text.
	    globalFood =new Food(foodName.getText().toString(),
				Float.valueOf(calories.getText().toString()).floatValue(),
				quantity.getText().toString(), foodUnit, 
				new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date()),
				"BreakFast",
				"" + (Calendar.getInstance().get(Calendar.MONTH) + 1),
				"" + Calendar.getInstance().get(Calendar.YEAR));
	    }
	    catch(NumberFormatException e){
	    	// A calories text that is no number, such as ".", stops here with a dialog before any
	    	// request is made.
	    	UploadData.showExceptionDialog(getActivity(), e.getMessage(), "EXCEPTION");
	    	return;
	    }
	    
	    // The progress dialog shows in onStart and is dismissed in onFinish, which runs after
	    // either the success or the failure callback.
	    asyncHttpClient.post("https://www.foodlog.example"+ApiURL.TRACKFOOD, requestParams,
					new TextHttpResponseHandler() {
						@Override
						public void onStart() {
		
							super.onStart();
							
							SpannableString sMessage = new SpannableString("Please Wait");
							sMessage.setSpan(
									new com.solbevex.ui.TypefaceSpan(getActivity(), "Oswald-Bold.ttf"),
									0, sMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							ringProgressDialog = CustomDialog.show(getActivity(),sMessage,true,false);
						}
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) 
						{  
							UploadData.showExceptionDialog(getActivity(), throwable.getMessage(), "EXCEPTION");
						    }

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							Log.e("responseString", responseString);
							try {
					// The save reply keeps status and message inside its data object, unlike the
					// search reply.
					JSONObject d = new JSONObject(responseString).getJSONObject("data");
					String message = d.getString("message");
					String status = d.getString("status");
					// Only a 200 status stores the entry locally, so the local log holds nothing
					// the server rejected.
					if (status.equalsIgnoreCase("200")) {
	                    BLEDBHelper.init(getActivity());
	                    BLEDBHelper.getInstance().saveTrackFood(globalFood);
						UploadData.showSuccessDialog(getActivity(), message);
					} 
					else if (status.equalsIgnoreCase("401") || status.equalsIgnoreCase("error")) {
						if (message.equalsIgnoreCase("Token Not found") || message.equalsIgnoreCase("Access token has expired. Please login again") || message.equalsIgnoreCase("Access token has expired")|| message.equalsIgnoreCase("Access token has expired.")) {
							UnAuthorizeUser user = new UnAuthorizeUser();
							user.InvalidateToken();
						}else{
								UploadData.showErrorDialog(getActivity(),message);
	
						}}else{	
							UploadData.showErrorDialog(getActivity(),message);
						}
					}catch (JSONException e) {
					
						e.printStackTrace();
					}
						}
						@Override
				    	public void onFinish() {
							
				    		super.onFinish();
				    		ringProgressDialog.dismiss();
				    	}
			});
				}
				                
}
