/*
 * Records a food eaten in the evening. Typing a food name starts a server search, and its results
 * fill mainFoodList and the autocomplete dropdown. Picking a name loads that food's units,
 * quantity and calories. Save posts the entry and, on a 200 status, stores it in the local
 * database. The search and the save share one HttpTask field, so starting either one cancels an
 * unfinished earlier request. globalFoodPosition, foodUnit and PerServingSizeCalories carry the
 * picked food, unit and calories-per-unit ratio from the listeners to the quantity watcher and the
 * save.
 */
package com.solbevex.track;

import android.app.ActionBar;
import android.app.Activity;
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

public class FragmentEvening extends Fragment
{
	Button save;
	EditText calories, quantity;
	Button cancel;
	Spinner spunits;
	/**
	 * Holds the foods from the last search that returned status 200, in server order. The
	 * dropdown's names array is built in the same order, so an unfiltered adapter index equals a
	 * list index.
	 */
	ArrayList<Food> mainFoodList = new ArrayList<Food>();
	ProgressBar progressBar;
	/**
	 * Built in UploadData, but written to the local database only by EveningTrackHandler after a
	 * 200 response.
	 */
	Food globalFood;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		ActionBar bar = getActivity().getActionBar();
		SpannableString sTitle =new SpannableString("EVENING TRACK");
		sTitle.setSpan(new TypefaceSpan(getActivity(), "Oswald-Bold.ttf"),0, sTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		bar.setTitle(sTitle);
		// init looks up the views by this layout's ids, so it must run before any listener below
		// is attached; otherwise the fields are still null.
		View V = inflater.inflate(R.layout.lay_breakfast_view, container, false);	
		init(V);
		cancel.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				getActivity().finish();
			}	
		});
		
		foodName.setOnItemClickListener(new FoodListener());
		foodName.addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
			
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) 
			{
			
			}
			@Override
			public void afterTextChanged(Editable s) 
			{
				Log.d("mainFoodList size", mainFoodList.size()+"");
				Log.d("s size", s.length()+"");
				boolean result=true;
				
				
				// Text with a comma or a space never starts a search. For example, "rice" searches
				// but "brown rice" does not.
				if(s.toString().contains(",")||s.toString().contains(" "))
				{result=false;}
				
				
				// If the text equals a listed name, ignoring case, no search starts. This covers
				// picking a name from the dropdown, which puts that name in the field; a search
				// would then clear the list and reset the unit.
				if(mainFoodList.size()>0)
				{
					for(int i=0;i<mainFoodList.size();++i)
					{
						if(mainFoodList.get(i).getName().equalsIgnoreCase(s.toString()))
						{
							result=false;
							break;
						}
					}
				}
				
			
				if(result&&!s.toString().equalsIgnoreCase(""))
				
				/*
				 * Prevent Api Call if Suggestions from Search Are Already Populated
				 * && Check if Editable String Contains comma and any space
				 */
				{
				if(UploadData.checkConnectivity(getActivity()))
				{
					progressBar.setVisibility(View.VISIBLE);
					// readData also cancels an unfinished task, so here the task is cancelled even
					// if it has already finished.
					if(currentTask != null) 
					{
						currentTask.cancel(true);
					}
					// This is a second check after checkConnectivity, and each has its own dialog.
					// The progress bar made visible above is hidden only by GETFOODHANDLER.
					if(UploadData.isOnline())
					{
						readData(s.toString(), new GETFOODHANDLER());
					}
					else
					{
						UploadData.showExceptionDialog(getActivity(),"No Internet Access,Kindly check your internet Connection", "NO INTERNET ACCESS");
					}
				}
				else
				{
					UploadData.noConnectivityDialog(getActivity());
				}
				}
		
			 
			}
		});
		
		// Tapping the background hides the soft keyboard for whichever view currently has focus.
		mainContentLayout.setOnClickListener(new  OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				InputMethodManager inputMethodManager = (InputMethodManager)  getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
				View focus = getActivity().getCurrentFocus();
				if(focus != null)
				{
				    inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(),0);
				}
			}
		});
		
		
		
		
		spunits.setOnItemSelectedListener(new OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) 
			{
				Log.d("IN Spinner Units", "Position"+pos);	
				// The selected row's tag is the unit string that UploadData sends.
				ViewSpinner v = (ViewSpinner) view;
				foodUnit = v.getTag().toString();
					
				// globalFoodPosition is set by FoodListener to the index in mainFoodList of the name
				// picked from the dropdown.
				Food d = mainFoodList.get(globalFoodPosition);
				// Position 0 is the food's own serving unit and any other position is the
				// alternative serving size. For example, servingSize "100" with 250 calories gives
				// a ratio of 2.5 calories per unit.
				if(pos == 0)
				{
					 calculateCaloriesPerQuantity(d.getServingSize(),d.getCalories());
					 calculateAndSetValues(pos,d); 
				}
				else
				{
					 calculateCaloriesPerQuantity(d.getServingSizeAlt(),d.getCalories());
					calculateAndSetValues(pos,d); 
				}
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{
				
			}
		});
		
		
		 quantity.addTextChangedListener(new TextWatcher() 
		 {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) 
				{
					Log.d("perServingSize",PerServingSizeCalories+"");
					
				
					// Any character other than a digit or dot opens a dialog whose OK button drops
					// the last character of the field.
					boolean result=validateString(s.toString());
					
					if(result)
					{
						if(!s.toString().equalsIgnoreCase(""))
						{
							double value;
							try
							{
								// Text such as "1.2.3" or "." passes validateString but fails to
								// parse, so calories shows "0.0".
								value=Double.valueOf(s.toString());
							}
							catch (NumberFormatException e)
							{
								value=0;
							}
							// US symbols keep a dot as the decimal separator in any device locale,
							// so Float.valueOf in UploadData can parse the calories text. For
							// example, ratio 2.5 times quantity 3 gives "7.5".
							DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
							calories.setText(""+df.format(PerServingSizeCalories*value));
						}
						else
						{
							// An emptied quantity field shows calories as "0.0".
							double value=0;
							DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
							calories.setText(""+df.format(PerServingSizeCalories*value));
						}
						
					}
					else
					{
						showExceptionDialog(getActivity(),"SPECIAL CHARACTER FOUND","INVALID INPUT",quantity.getText().toString(),quantity);	
					}
				}
				
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) 
				{
				}
				@Override
				public void afterTextChanged(Editable s) 
				{
				
				}
			});
		 
		 
		 
		 
		
		save.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// validateFields checks name, quantity, calories and unit in that order and
				// reports only the first failure.
				boolean res=validateFields();
				if(res)
				{
						if(UploadData.checkConnectivity(getActivity()))
						{
							// UploadData indexes mainFoodList with globalFoodPosition, so save
							// goes ahead only after a search has returned foods.
							if(mainFoodList.size()!=0)
							{
								UploadData(new EveningTrackHandler());
							}
							else
							{
								Toast.makeText(getActivity(), "Enter food from list", Toast.LENGTH_SHORT).show();
								
							}
								
						}
						else
						{
							UploadData.noConnectivityDialog(getActivity());
						}
					
				}
				
				
			}
		});		
		 	
		return V;
		
	}
	
	
	// True if the string holds only digits and dots
	public boolean validateString(String str)
	{
		
		// Any character outside digits and dots makes find() succeed. So "1.5" and "" give true,
		// and "1,5" gives false.
		Pattern p = Pattern.compile("[^0-9.]");
		Matcher m = p.matcher(str);
		boolean b = m.find();
		return !b;
	}
	
 	/**
 	 * Shows a wait dialog, reads the user id and token from SessionManager, and posts the entry as
 	 * JSON. The wait dialog is closed only through the handler: on a failure here, on a failed
 	 * request, or on a response.
 	 */
 	public  void UploadData(EveningTrackHandler handler)
	{
 		SpannableString sMessage =new SpannableString("Please Wait");
    	sMessage.setSpan(new TypefaceSpan(getActivity(), "Oswald-Bold.ttf"),0, sMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	ringProgressDialog = CustomDialog.show(getActivity(), sMessage, true, false);
		SessionManager manager = new SessionManager(getActivity());
	    HashMap<String, String> userAccountDetails = new HashMap<String, String>();  
	    userAccountDetails = manager.getUserAccountDetails();
 	    
 	   HttpPost localHttpPost = new HttpPost(ApiURL.TRACKFOOD);
	    
	    
	    JSONObject json_user=new JSONObject();
	    // The server date uses yyyy-MM-dd, while the local Food entry uses dd/MM/yyyy. Both use
	    // the current device date.
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	    String date=sdf.format(new Date());	
    	try
    	{
    		
    		json_user.put("user_id",userAccountDetails.get("user_ID"));
    		json_user.put("track_type", "Food");
    		json_user.put("food_id",mainFoodList.get(globalFoodPosition).getId());
    		json_user.put("unit", foodUnit);
    		// Quantity and calories are sent as the fields' raw text, not as parsed numbers.
    		json_user.put("consumed_value",quantity.getText().toString());
    		json_user.put("token",userAccountDetails.get("token_ID"));
    		json_user.put("activity_date",date);
    		json_user.put("calories_consumed",calories.getText().toString());
    		// Every entry is sent with consumed time "9" and unit "AM", whatever the current time.
    		json_user.put("consumed_time","9");
    		json_user.put("consumed_time_unit","AM");
 		    
    		
    		// Built before the request is sent so the success handler can store it. If the
    		// calories text does not parse as a float, the catch below hands the exception to the
    		// handler, which closes the wait dialog and shows it; no request is sent.
    		globalFood= new Food(foodName.getText().toString(), Float.valueOf(calories.getText().toString()), quantity.getText().toString(), foodUnit, new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date()), "Evening", ""+(Calendar.getInstance().get(Calendar.MONTH)+1), ""+(Calendar.getInstance().get(Calendar.YEAR)));
    	    StringEntity se  = new StringEntity(json_user.toString());
		    localHttpPost.setEntity(se);
		
		    // Because the field is shared, this also cancels a search that is still running.
		    if(currentTask != null) 
			{
				if(currentTask.getStatus() != AsyncTask.Status.FINISHED) 
				{
					currentTask.cancel(true);
				}
			}
			
			
		    // Logs the result, then forwards it to the handler passed in, which owns the wait
		    // dialog.
		    currentTask = new HttpTask(ApiURL.HTTP_HOST, new HttpResponseHandler()
		    {
				@Override
				public void handleException(Exception paramException) 
				{
					Log.e("Exception:", "" + paramException);
					handler.handleException(paramException);
				}
	
				@Override
				public void handleResponse(JSONObject json) throws IOException 
				{
					Log.d("response", "" + json);
					handler.handleResponse(json);
				}
			});
			currentTask.execute(new HttpUriRequest[]{localHttpPost});
			} 
    	catch (Exception localException) {Log.e("", "" + localException); handler.handleException(localException);}
	}
	 
	  
	  
	/**
	 * Handles the save response. It expects status and message inside a "data" object, unlike the
	 * search response.
	 */
	class EveningTrackHandler implements HttpResponseHandler
	{

		@Override
		public void handleException(Exception paramException)
		{
			ringProgressDialog.dismiss();
			UploadData.showExceptionDialog(getActivity(), paramException.getMessage(),"EXCEPTION");		
		}

		@Override
		public void handleResponse(JSONObject json) throws IOException
		{
			ringProgressDialog.cancel();
			try
			{
				// A missing "data", "message" or "status" throws JSONException, which is only
				// printed. The wait dialog is already cancelled, so no dialog appears.
				JSONObject data = json.getJSONObject("data");
				
		    	String message=data.getString("message");
		    	String status=data.getString("status");	
		    	
		    	if(status.equalsIgnoreCase("200"))		//no error found
		    	{
		    		
		    		 // Only a 200 status stores globalFood locally. init is called on each save
		    		 // before getInstance.
		    		 BLEDBHelper.init(getActivity());
		    		 BLEDBHelper.getInstance().saveTrackFood(globalFood);
		    		 UploadData.showSuccessDialog(getActivity(),message);
		    		
		    	}
		    	else   
		    	{
		    		// A 401 or "error" status invalidates the session only for one of four token
		    		// messages, ignoring case. Any other message is shown in an error dialog.
		    		if(status.equalsIgnoreCase("401") || status.equalsIgnoreCase("error"))
		    		{
		    			
		    			if(message.equalsIgnoreCase("Token Not found")||message.equalsIgnoreCase("Access token has expired. Please login again")||message.equalsIgnoreCase("Access token has expired")||message.equalsIgnoreCase("Access token has expired."))
						{
							UnAuthorizeUser user=new UnAuthorizeUser();
							user.InvalidateToken();
						}
						else
						{
							UploadData.showErrorDialog(getActivity(),message);
						}
		    		}
		    		
		    		else
		    		{
		    		UploadData.showErrorDialog(getActivity(),message);
		    	}
		    	}
			} 
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Setting the quantity fires its watcher before the ratio is updated, so the calories set
	 * there may use the previous ratio. The last line then overwrites calories with the food's
	 * listed calories, which equals ratio times serving size.
	 */
	public void calculateAndSetValues(int pos,Food d)
	{
		Log.d("Food ",d+"");
		if(pos==0)
		{
			quantity.setText(d.getServingSize()+"");
			calculateCaloriesPerQuantity(d.getServingSize(),d.getCalories());
		}
		else
		{
			quantity.setText(d.getServingSizeAlt()+"");
			calculateCaloriesPerQuantity(d.getServingSizeAlt(),d.getCalories());
		}
		
		calories.setText(d.getCalories()+"");
	}
	
	
	/**
	 * A serving size of "0", which the search handler stores for a JSON null, gives a ratio of 0
	 * instead of dividing by zero. Any other value must parse as a double. Example: 250 / 100 =
	 * 2.5.
	 */
	public void calculateCaloriesPerQuantity(String servingSize,double Calories)
	{
		
	 
		Log.d("servingSize=",servingSize+"");
		Log.d("calories=",Calories+"");
		if(!servingSize.equalsIgnoreCase("0"))
			PerServingSizeCalories=Calories/Double.valueOf(servingSize);
		else
			PerServingSizeCalories=0;
		
		Log.d("ServingSize",servingSize+"");
		Log.d("Calories",Calories+"");
		
	}
	/**
	 * Set from the spinner row's tag and reset to null by a successful search. validateFields
	 * blocks save while it is null.
	 */
	String foodUnit;
	public void init(View v)
	{
		
		Typeface myFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Regular.ttf"); 
		foodName = (AutoCompleteTextView) v.findViewById(R.id.foodname);
		spunits = (Spinner) v.findViewById(R.id.quantityUnitSpinner);
		quantity = (EditText) v.findViewById(R.id.quantity);
		calories = (EditText) v.findViewById(R.id.calories);	
		
		// The phone keypad can still type characters such as '*' or '#'. The quantity watcher
		// rejects these through validateString.
		quantity.setRawInputType(InputType.TYPE_CLASS_PHONE);
		
		mainContentLayout=(RelativeLayout) v.findViewById(R.id.mainBreakfastcontentlayout);
		save=(Button) v.findViewById(R.id.saveBreakFastButton);
		cancel=(Button) v.findViewById(R.id.breakFastCancel);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBarBreakFastView);
		// Both casts need GradientDrawable backgrounds in the layout; any other drawable throws
		// ClassCastException here.
		GradientDrawable saveBackground = (GradientDrawable) save.getBackground();
		saveBackground.setColor(Color.parseColor("#31d4fd"));
		GradientDrawable cancelBackground = (GradientDrawable) cancel.getBackground();
		cancelBackground.setColor(Color.parseColor("#fb5e93"));
		foodName.setTypeface(myFont);
		quantity.setTypeface(myFont);
		calories.setTypeface(myFont);
		save.setTypeface(myFont);
		cancel.setTypeface(myFont);
		
	}
	
	public boolean validateFields()
	{
		boolean result=true;
		// Only truly empty text fails these checks; text of only spaces passes.
		if(foodName.getText().toString().equalsIgnoreCase(""))
		{
			makeToast("Food Name cannot be Empty");
			result=false;
		}
		else if(quantity.getText().toString().equalsIgnoreCase(""))
		{
			makeToast("Quantity of Food cannot be Empty");
			result=false;
		}
		else if(calories.getText().toString().equalsIgnoreCase(""))
		{
			makeToast("Food Calories Cannot be Empty ");
			result=false;
		}
		else if(foodUnit==null)
		{
			makeToast("Food Unit Cannot be Empty");
			result=false;
		}
		return result;
		
	}
	
	
    public void makeToast(String text)
	{
		Toast t=Toast.makeText(getActivity(), text, Toast.LENGTH_LONG);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}
	
	

 
	public void readData(String s,  GETFOODHANDLER handler)
 	 {
 		SessionManager manager = new SessionManager(getActivity());
 		HashMap<String, String> accountDetails = new HashMap<String, String>();
 		accountDetails=manager.getUserAccountDetails();
 		// The search term is URL-encoded into the path, and the token is added as a query
 		// parameter.
 		String GetFoodURL=ApiURL.SEARCHFOOD+Uri.encode(s)+"?token="+accountDetails.get("token_ID");
 		
 		HttpGet localHttpGet = new HttpGet(GetFoodURL);

 		try
 		{
 		if(currentTask != null)
 		{
 			if(currentTask.getStatus() != AsyncTask.Status.FINISHED)
 			{
 				currentTask.cancel(true);
 			}
 		}
 		currentTask = new HttpTask(ApiURL.HTTP_HOST, new HttpResponseHandler()
 		{
 			@Override
 			public void handleException(Exception paramException)
 			{
 				Log.e("Exception:", "" + paramException);
 				handler.handleException(paramException);
 			}

 			@Override
 			public void handleResponse(JSONObject json) throws IOException
 			{
 				Log.d("response", "" + json);
 				handler.handleResponse(json);

 			}
 		});
 		currentTask.execute(new HttpUriRequest[]{localHttpGet});
 		}
 		catch (Exception localException)
 		{
 			Log.e("", "" + localException);
 		}

 	 }
	
	
	
	/**
	 * Handles search responses. Here status and message sit at the top level of the JSON.
	 */
	class GETFOODHANDLER implements HttpResponseHandler
	{

		@Override
		public void handleException(Exception paramException)
		{
			progressBar.setVisibility(View.INVISIBLE);
			UploadData.showExceptionDialog(getActivity(), paramException.getMessage(),"Exception");		
		}

		@Override
		public void handleResponse(JSONObject json) throws IOException
		{
			try 
			{
				progressBar.setVisibility(View.INVISIBLE);
				String status = json.getString("status");
		    	
				// Two token messages invalidate the session. No other dialog is shown for these
				// statuses, because the 200 branch below is skipped.
				if((status.equalsIgnoreCase("401"))||(status.equalsIgnoreCase("error")))
		    	{
					String message=json.getString("message");
					if(message.equalsIgnoreCase("Token Not found")||message.equalsIgnoreCase("Access token has expired. Please login again"))
					{
						UnAuthorizeUser user=new UnAuthorizeUser();
						user.InvalidateToken();
					}
		    	}
				
				
				if(status.equalsIgnoreCase("200"))
				{
					// The list is cleared only on status 200, so any other status keeps the
					// previous results.
					mainFoodList.clear();
					// A new list drops the food picked from the old one: its units go until a food
					// is picked again.
					foodUnit = null;
					spunits.setAdapter(null);
					JSONObject data = json.getJSONObject("data");
					JSONArray foodArray = data.getJSONArray("foods");
					
					for(int i=0; i < foodArray .length(); i++)
					{
						JSONObject jfood = foodArray.getJSONObject(i);
						String servingSize,servingSizeAlt;
						
						
						// org.json reads a JSON null as the text "null". It is stored as "0", so
						// calculateCaloriesPerQuantity gives a ratio of 0 instead of failing to
						// parse.
						if(!jfood.getString("servingSize").equalsIgnoreCase("null"))
						{
						 servingSize=jfood.getString("servingSize");
						}
						else
						{	
							Log.d("serving Size is null","true");
							servingSize="0";
						}
						
						
						
						
						if(!jfood.getString("servingSizeAlt").equalsIgnoreCase("null"))
						{
						 servingSizeAlt=jfood.getString("servingSizeAlt");
						}
						else
						{
							Log.d("serving Size Alt e is null","true");
							servingSizeAlt="0";
						}	
						
						Log.d("servingSize",servingSize+"");
						Log.d("servingSizeAlt",servingSizeAlt+"");
						
						
						  Food food = new Food(
								 jfood.getString("_id"),
								 jfood.getString("name"),
								 servingSize,
								 jfood.getString("servingSizeUnits"),
								 servingSizeAlt,
								 jfood.getString("servingSizeAltUnits"),
								 jfood.getInt("calories"));
						 
						  
						
						 mainFoodList.add(food);
						 
						 // The adapter is rebuilt after each food is added. The last rebuild holds
						 // every food's name at its list index.
						 String[] foodNames = new String[mainFoodList.size()];
						 for(int k=0 ; k< mainFoodList.size();++k)
						 {
							 Food d=mainFoodList.get(k);
							 foodNames[k]=d.getName();
						 }
						 ArrayAdapter<String> foodListAdapter = new ArrayAdapter<>(getActivity(),R.layout.list_item, R.id.item, foodNames);
						 foodName.setAdapter(foodListAdapter);
						 foodListAdapter.notifyDataSetChanged();
						 progressBar.setVisibility(View.INVISIBLE);
						}
		    	}
			} 
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	
     class FoodListener implements OnItemClickListener
	 {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int pos, long id)
		{
			// This position must stay valid for mainFoodList until save, because the spinner
			// listener and UploadData both index the list with it. pos counts in the dropdown's list,
			// which the typed text filters, so the food is the one of the picked name.
			globalFoodPosition=pos;
			String picked = foodName.getAdapter().getItem(pos).toString();
			for(int i=0;i<mainFoodList.size();++i)
			{
				if(mainFoodList.get(i).getName().equals(picked))
				{
					globalFoodPosition=i;
					break;
				}
			}
			Food d = mainFoodList.get(globalFoodPosition);
			
			// The food's own unit sits at spinner position 0 and "gms" at position 1, matching the
			// position checks in the spinner listener.
			List<String> unitList = new ArrayList<String>();
			unitList.add(d.getServingSizeUnits());
			unitList.add("gms");
			
			quantityAdapter = new SpinnerAdapter(getActivity(), unitList);
			spunits.setAdapter(quantityAdapter);
			 calculateAndSetValues(pos,d);
		}	 
	 }
	 
     /**
      * Created in UploadData and closed by EveningTrackHandler on both its response path and its
      * exception path.
      */
     private CustomDialog ringProgressDialog;
	 
	 /**
	  * Shared by search and save; each one cancels the other's unfinished request before starting
	  * its own.
	  */
	 HttpTask currentTask;
	 AutoCompleteTextView foodName;
	 RelativeLayout mainContentLayout;
	 /**
	  * Starts at 0 until a food is picked from the dropdown.
	  */
	 int globalFoodPosition;
	 SpinnerAdapter quantityAdapter;
	 /**
	  * Calories per unit of the chosen serving size. It is 0 until a food is picked, so quantity
	  * edits show "0.0" before then.
	  */
	 double PerServingSizeCalories;
	 
	 
	 /**
	  * The dialog cannot be cancelled, so only OK closes it. OK replaces the field text with the
	  * given text minus its last character, for example "12#" becomes "12". Setting the text fires
	  * the watcher again, so the dialog reappears if an invalid character remains.
	  */
	 public void showExceptionDialog(Context context,String message,String title,final String originalText,final EditText ed)
		{
			SpannableString sMessage =new SpannableString(message);
			SpannableString sTitle =new SpannableString(title);
	    	sMessage.setSpan(new TypefaceSpan(context, "Oswald-Regular.ttf"),0, sMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        sTitle.setSpan(new TypefaceSpan(context, "Oswald-Bold.ttf"),0, sTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.MyTheme);
			new AlertDialog.Builder(ctw)   
			.setTitle(sTitle)
			.setMessage(sMessage)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					String res=RemoveInvalidIdentifier(originalText);
					ed.setText(res);
				}
			}).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).show();
		}
	 
	 /**
	  * An empty string is returned unchanged; otherwise only the final character is removed.
	  */
	 public String RemoveInvalidIdentifier(String str)
		{
			if(str.length()>0)
				str=str.substring(0, str.length()-1);
			return str;
		}
}
