/*
 * Lets the user look up a food by name, pick a serving unit and quantity, and record it as a
 * dinner entry, first on the server and then in the local database. Each single-word entry in the
 * food field sends a search request; GETFOODHANDLER replaces mainFoodList and the dropdown with
 * the results. Picking a result (FoodListener) fills the unit spinner, quantity and calories.
 * Editing the quantity recomputes calories from PerServingSizeCalories. Save posts the entry and
 * DinnerTrackHandler stores globalFood locally when the server answers 200. Searches and the save
 * share the one currentTask field, so starting either cancels whichever request is still running.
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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

public class FragmentDinner extends Fragment
{
	AutoCompleteTextView foodName;
	EditText quantity;
	EditText calories;
	Button save;
	Button cancel;
	Spinner spunits;
	/**
	 * Results of the latest successful search, in server order; cleared and refilled on each 200
	 * response, and indexed by globalFoodPosition.
	 */
	ArrayList<Food> mainFoodList=new ArrayList<Food>();
	SpinnerAdapter quantityAdapter;
	/**
	 * Tag of the selected unit spinner view; null until a unit is reported and reset to null when
	 * new results arrive, which blocks validateFields.
	 */
	String foodUnit;
	/**
	 * Calories per one unit of quantity, set by calculateCaloriesPerQuantity and multiplied by the
	 * typed quantity in the quantity watcher.
	 */
	double PerServingSizeCalories;
	/**
	 * Index into mainFoodList of the chosen food, set by FoodListener and read by the spinner
	 * listener and UploadData.
	 */
	int globalFoodPosition;
	RelativeLayout mainContentLayout;
	private CustomDialog ringProgressDialog;
	ProgressBar progressBar;
	/**
	 * The single in-flight request, either a search or a save; each new request cancels it first
	 * if it has not finished.
	 */
	HttpTask currentTask;
	/**
	 * Built in UploadData from the form before posting, and saved to the local database only after
	 * a 200 reply.
	 */
	Food globalFood;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	ActionBar bar = getActivity().getActionBar();
    	SpannableString sTitle = new SpannableString("DINNER TRACK");		
		sTitle.setSpan(new TypefaceSpan(getActivity(),"Oswald-Bold.ttf"),0,sTitle.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		bar.setTitle(sTitle); 
    	View V=inflater.inflate(R.layout.lay_breakfast_view, container, false);
        init(V);
        cancel.setOnClickListener(new View.OnClickListener() 
        {	
			@Override
			public void onClick(View arg0)
			{
				getActivity().finish();
			}
		});
        // Picking a dropdown entry resolves it to a food in mainFoodList and fills the form from
        // it.
        foodName.setOnItemClickListener(new FoodListener());
        foodName.addTextChangedListener(new TextWatcher() 
        {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) 
			{
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) 
			{
			}
			@Override
			public void afterTextChanged(Editable s) 
			{
				Log.d("mainFoodList size",""+mainFoodList.size());
				Log.d("s size",""+s.length());
				// Search only for single words that are not already in the list
				boolean result;
				// A comma or space means free text rather than one word, so no search is sent for
				// it.
				if(s.toString().contains(",") ||s.toString().contains(" ")) 
				{ 
					result= false; 
					
				}
				else
				{
					result=true;
				}
				// When the text equals a listed name, as it does right after a dropdown pick sets
				// it, no new search runs, so the pick does not wipe its own list.
				if(mainFoodList.size() > 0)
				{
					for(int i=0;i<mainFoodList.size();i++)
					{
						Food food= mainFoodList.get(i);
						if(food.getName().equalsIgnoreCase(s.toString()))
						{
							result=false;
							break;
						}
					}
				}
				if(result && !s.toString().equalsIgnoreCase(""))
				{
					if(UploadData.checkConnectivity(getActivity()))
					{
						progressBar.setVisibility(View.VISIBLE);
                		 // Stops the previous search before a new one starts so results from older
                		 // text can't land after newer ones.
                		 if(currentTask != null)
                       	 {
                       		 currentTask.cancel(true);
                       	 }
                		 if(UploadData.isOnline()) 
     					 {
                			 readData(s.toString(),new GETFOODHANDLER());
     					 } 
                		 else 
                		 {
         					UploadData.showExceptionDialog(getActivity(),"No Internet Access,Kindly check your internet Connection","NO INTERNET ACCESS");
         				 }
					}
					else
					{
						UploadData.noConnectivityDialog(getActivity());
					}
				}
			}
		});
        // Tapping the background closes the soft keyboard when some view has focus.
        mainContentLayout.setOnClickListener(new View.OnClickListener() 
        {	
			@Override
			public void onClick(View v)
			{
				InputMethodManager inputMethodManager =(InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
				View focused=getActivity().getCurrentFocus();
				if(focused != null)
				{
					inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
				}
			}
		});
        
        spunits.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
        {

        	@Override
        	public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) 
        	{
        		Log.d("IN Spinner Units","Position"+pos);
        		// Each spinner row view carries its unit string as its tag, and that string
        		// becomes foodUnit.
        		ViewSpinner v=(ViewSpinner)view;
        		foodUnit=v.getTag().toString();
                Food food=mainFoodList.get(globalFoodPosition);
        		// Position 0 is the food's primary serving size; any other position uses its
        		// alternate serving size for the per-unit rate.
        		if(pos==0)
        		{
        			calculateCaloriesPerQuantity(food.getServingSize(),food.getCalories());
        			calculateAndSetValues(pos,food);	
        		}
        		else
        		{
        			calculateCaloriesPerQuantity(food.getServingSizeAlt(),food.getCalories());
        			calculateAndSetValues(pos,food);
        		}
        	}
        	@Override
        	public void onNothingSelected(AdapterView<?> parent) 
        	{

        	}
		});
        
        // Recomputes calories on every quantity edit as rate times quantity, or opens a dialog
        // that trims the last character when the text has anything but digits or dots.
        quantity.addTextChangedListener(new TextWatcher() 
        {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) 
			{
				Log.d("perServingSize",""+PerServingSizeCalories);
				// An empty quantity passes the check and counts as 0, so calories shows "0.0".
				if(validateString(s.toString()))
				{
					double quantityValue=0;
					if(!s.toString().equalsIgnoreCase(""))
					{
						try
						{
						    // Text such as "1.2.3" passes validateString but fails parsing here,
						    // so it also counts as 0.
						    quantityValue=Double.valueOf(s.toString());
						}
						catch(NumberFormatException e)
						{
							quantityValue=0;
						}
					}
				    DecimalFormat df=new DecimalFormat("0.0",DecimalFormatSymbols.getInstance(Locale.US));
				    // One decimal place, after a dot whatever the language: a rate of 4.0 and quantity
				    // "2.5" show "10.0".
				    calories.setText(""+df.format(PerServingSizeCalories*quantityValue));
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
        save.setOnClickListener(new View.OnClickListener() 
        {
			
			@Override
			public void onClick(View v) 
			{
				// Fields are checked before connectivity, so a blank field only shows a toast and
				// sends nothing.
				boolean res=validateFields();
				if(res)
				{
					if(UploadData.checkConnectivity(getActivity()))
					{
						// An empty list means no search has returned foods, so there is no food id
						// to send.
						if(mainFoodList.size() != 0)
						{
							UploadData(new DinnerTrackHandler());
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
    
    // Only digits and dots are accepted
    public boolean validateString(String str)
	{
		// Finds any character other than a digit or dot, so "" and "1.2.3" are valid but "1,5" is
		// not.
		Pattern p = Pattern.compile("[^0-9.]");
		Matcher m = p.matcher(str);
		boolean b = m.find();
		return !b ;
	}
    
	/**
	 * Posts the current form as a food track entry with a blocking progress dialog, and builds
	 * globalFood for local storage. Any exception while building or starting the request goes to
	 * handler.handleException, which closes the dialog.
	 */
	public void UploadData(DinnerTrackHandler handler)
	{
		SpannableString sMessage = new SpannableString("Please Wait");
		sMessage.setSpan(new TypefaceSpan(getActivity(),"Oswald-Bold.ttf"),0,sMessage.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ringProgressDialog = CustomDialog.show(getActivity(),sMessage, true,false);	
		SessionManager manager = new SessionManager(getActivity());
		HashMap<String,String> userAccountDetails=new HashMap<String,String>();
		userAccountDetails = manager.getUserAccountDetails();
		HttpPost localHttpPost=new HttpPost(ApiURL.TRACKFOOD);
		JSONObject json_user=new JSONObject();
		// The server date uses yyyy-MM-dd, while the local record below uses dd/MM/yyyy.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date());	
		try
		{
		    json_user.put("user_id",userAccountDetails.get("user_ID"));
		    json_user.put("track_type","Food");
		    // Sends the id of the food at globalFoodPosition, not a lookup of the typed name.
		    json_user.put("food_id",mainFoodList.get(globalFoodPosition).getId());
		    json_user.put("unit",foodUnit);
		    json_user.put("consumed_value",quantity.getText().toString());
		    json_user.put("token",userAccountDetails.get("token_ID"));
		    json_user.put("activity_date",date);
		    json_user.put("calories_consumed",calories.getText().toString());
		    // The consumed time is always sent as 9 AM, whatever the clock says.
		    json_user.put("consumed_time","9");
		    json_user.put("consumed_time_unit", "AM");
		    // Float.valueOf throws on a calories text such as "1.2.3", which goes through the
		    // catch below to the handler. Calendar.MONTH counts from 0, hence the +1, so March
		    // gives "3".
		    globalFood=new Food(foodName.getText().toString(),Float.valueOf(calories.getText().toString()), quantity.getText().toString(), foodUnit, new SimpleDateFormat("dd/MM/yyyy",Locale.getDefault()).format(new Date()), "Dinner", ""+(Calendar.getInstance().get(Calendar.MONTH)+1), ""+Calendar.getInstance().get(Calendar.YEAR));
			
			
		    StringEntity se=new StringEntity(json_user.toString());
		    localHttpPost.setEntity(se);
		    // Cancels an unfinished search or earlier save so only this request reports back
		    // through the shared field.
		    if(currentTask != null) 
			{
		        if(currentTask.getStatus() != AsyncTask.Status.FINISHED)
		        {
		        	currentTask.cancel(true);
		        }
	        }
		    // Wraps the handler so every response and exception is logged before being passed on.
		    currentTask=new HttpTask(ApiURL.HTTP_HOST,new HttpResponseHandler()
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
	    				Log.d("response",""+json);
	    				handler.handleResponse(json);

	    			}
				});
		    currentTask.execute(new HttpUriRequest[]{localHttpPost});
		}
		catch(Exception localException)
		{
			Log.e("",""+localException);
			handler.handleException(localException);
		}	
	}
	
    /**
     * Handles the save reply; it always closes the progress dialog first so the screen is not left
     * blocked.
     */
    class DinnerTrackHandler implements HttpResponseHandler
	{

		@Override
		public void handleException(Exception paramException) 
		{
			ringProgressDialog.dismiss();
			UploadData.showExceptionDialog(getActivity(), paramException.getMessage(), "EXCEPTION");
			
		}

		@Override
		public void handleResponse(JSONObject json) throws IOException 
		{
			ringProgressDialog.cancel();
			JSONObject data;
			try
			{
				// The save reply nests status and message inside "data", unlike the search reply,
				// which has them at the top level.
				data = json.getJSONObject("data");
				String message = data.getString("message");
				String status = data.getString("status");
				// Only a "200" status writes to the local database, so a failed save leaves
				// nothing stored locally.
				if(status.equalsIgnoreCase("200"))
				{
					//Save it into database 
					BLEDBHelper.init(getActivity());
					BLEDBHelper.getInstance().saveTrackFood(globalFood);
					UploadData.showSuccessDialog(getActivity(), message);	
				}
				else if(status.equalsIgnoreCase("401") || status.equalsIgnoreCase("error"))
				{
					// These four token messages end the session through UnAuthorizeUser; any other
					// 401 or error message is only shown.
					if( message.equalsIgnoreCase("Token Not found") || message.equalsIgnoreCase("Access token has expired. Please login again")
							|| message.equalsIgnoreCase("Access token has expired") || message.equalsIgnoreCase("Access token has expired."))
						{
							UnAuthorizeUser user=new UnAuthorizeUser();
							user.InvalidateToken();
						}
						else
						{
							UploadData.showErrorDialog(getActivity(), message);
						}
				}
				else
				{
					UploadData.showErrorDialog(getActivity(), message);
				}
				
			} 
			catch (JSONException e) 
			{
				// A reply without the expected fields is only logged; the dialog is already
				// cancelled, so the user sees no message.
				e.printStackTrace();
			}
			
		}
		
	}

    /**
     * Puts the chosen serving size into quantity and the food's total calories into calories.
     * Setting quantity fires the quantity watcher with the rate held at that moment, and the last
     * line then overwrites its calories result.
     */
    public void calculateAndSetValues(int pos,Food d)
    {
    	Log.d("Food ",""+d);
		if(pos == 0)
		{
			quantity.setText(""+d.getServingSize());
			calculateCaloriesPerQuantity(d.getServingSize(),d.getCalories());
		}
		else
		{
			quantity.setText(""+d.getServingSizeAlt());
			calculateCaloriesPerQuantity(d.getServingSizeAlt(),d.getCalories());
		}
		// Example: servingSize "100" and 250 calories give rate 2.5, and the watcher shows 250.0
		// for quantity 100 before this line sets the food's own calories value.
		calories.setText(""+d.getCalories());	
    }
    
    /**
     * Stores calories divided by serving size as the per-unit rate, e.g. 250 over "100" gives 2.5.
     */
    public void calculateCaloriesPerQuantity(String servingSize,double Calories)
    {
    	Log.d("servingSize=",""+servingSize);
    	Log.d("calories=",""+Calories);
    	// A serving size of "0" is what GETFOODHANDLER stores for a missing size; here it gives
    	// rate 0 instead of an infinite quotient.
    	if(!servingSize.equalsIgnoreCase("0"))
    	{
    	    PerServingSizeCalories=Calories/Double.valueOf(servingSize);	
    	}
    	else
    	{
    		PerServingSizeCalories=0.0;
    	}
    	Log.d("ServingSize",""+servingSize);
    	Log.d("Calories",""+Calories);
    }
   
    /**
     * Binds the form views and styles them. It must run before any listener is set, since
     * onCreateView uses these fields right after.
     */
    public void init(View v)
    {
    	Typeface myFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Regular.ttf");
        foodName = (AutoCompleteTextView)v.findViewById(R.id.foodname);
        spunits=(Spinner)v.findViewById(R.id.quantityUnitSpinner);
        quantity=(EditText)v.findViewById(R.id.quantity);
        calories=(EditText)v.findViewById(R.id.calories);
        // Phone-style raw input brings up a numeric keypad, and validateString rejects its
        // non-numeric keys.
        quantity.setRawInputType(InputType.TYPE_CLASS_PHONE);
        mainContentLayout=(RelativeLayout)v.findViewById(R.id.mainBreakfastcontentlayout); 
        save=(Button)v.findViewById(R.id.saveBreakFastButton);
        cancel=(Button)v.findViewById(R.id.breakFastCancel);
        progressBar=(ProgressBar)v.findViewById(R.id.progressBarBreakFastView);
        // The casts expect the button backgrounds from the layout to be GradientDrawables; the
        // colors are set on those drawables.
        GradientDrawable sd=(GradientDrawable)save.getBackground();
		sd.setColor(Color.parseColor("#31d4fd"));
		GradientDrawable sd1=(GradientDrawable)cancel.getBackground();
		sd1.setColor(Color.parseColor("#fb5e93"));
		foodName.setTypeface(myFont);
		quantity.setTypeface(myFont);
		calories.setTypeface(myFont);
		save.setTypeface(myFont);
		cancel.setTypeface(myFont);
    }
    
    /**
     * Checks fields in order and toasts only the first problem found, returning true only when all
     * four pass.
     */
    public boolean validateFields()
    {
    	boolean valid=false;	
    	if(foodName.getText().toString().equalsIgnoreCase(""))
    	{
    		makeToast("Food Name cannot be Empty");
    	}
    	else if(quantity.getText().toString().equalsIgnoreCase(""))
    	{
    		makeToast("Quantity of Food cannot be Empty");
    	}
    	else if(calories.getText().toString().equalsIgnoreCase(""))
    	{
    		makeToast("Food Calories Cannot be Empty ");
    	}
    	else if(foodUnit==null)
    	{
    		makeToast("Food Unit Cannot be Empty");	
    	}
    	else
    	{
    	    valid=true;	
    	}
    	return valid;
    }
    
    public void makeToast(String text)
    {
    	Toast t=Toast.makeText(getActivity(),text,Toast.LENGTH_LONG);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
    }

    /**
     * Sends a food search for s with the session token as a query parameter; the reply goes to
     * handler. Errors while starting the request are only logged, so the progress bar stays
     * visible in that case.
     */
    public void readData(String s,GETFOODHANDLER handler)
    {
		SessionManager manager = new SessionManager(getActivity());
		HashMap<String, String> accountDetails=new HashMap<String, String>();
		accountDetails=manager.getUserAccountDetails();
		// Uri.encode escapes the search text so characters such as "&" can't break the path or the
		// token parameter.
		String GetFoodURL=ApiURL.SEARCHFOOD+Uri.encode(s)+"?token="+accountDetails.get("token_ID");
		HttpGet localHttpGet=new HttpGet(GetFoodURL);
		try
		{
			// Cancels an unfinished earlier request, which can be a pending save.
			if(currentTask != null) 
			{
				if(currentTask.getStatus() != AsyncTask.Status.FINISHED)
				{
					currentTask.cancel(true);
				}
			}
			currentTask=new HttpTask(ApiURL.HTTP_HOST,new HttpResponseHandler()
			{
                @Override
    			public void handleException(Exception paramException) 
    			{
    				Log.e("Exception:",""+  paramException);
    				handler.handleException(paramException);
    			}
				@Override
				public void handleResponse(JSONObject json) throws IOException 
				{
					Log.d("response",""+json);
				   	handler.handleResponse(json);
				}
			});
			currentTask.execute(new HttpUriRequest[] { localHttpGet});
		}
		catch(Exception localException)
		{
			Log.e("",""+localException);
		}
  	}
    
    /**
     * Turns a dropdown click into a food choice and fills the unit spinner for it.
     */
    class FoodListener implements AdapterView.OnItemClickListener
	{
		public FoodListener()
		{
			
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) 
		{
			// pos counts in the dropdown's list, which the typed text filters, so the food is the
			// one of the picked name.
			globalFoodPosition=pos;
			String picked=foodName.getAdapter().getItem(pos).toString();
			// When no listed name equals the picked text, globalFoodPosition keeps the dropdown
			// position.
			for(int i=0;i<mainFoodList.size();i++)
			{
				if(mainFoodList.get(i).getName().equals(picked))
				{
					globalFoodPosition=i;
					break;
				}
			}
			Food d= mainFoodList.get(globalFoodPosition);
			List<String> unitList=new ArrayList<String>();
			// Two units are offered: the food's own serving unit at position 0 and "gms" at
			// position 1.
			unitList.add(d.getServingSizeUnits());
			unitList.add("gms");
			quantityAdapter=new SpinnerAdapter(getActivity(),unitList);
			spunits.setAdapter(quantityAdapter);
			// Fills quantity and calories using the primary serving size when pos is 0 and the
			// alternate serving size otherwise.
			calculateAndSetValues(pos, d);
		}
	}
    
    /**
     * Handles search replies: it hides the progress bar, ends the session on token messages, and
     * on "200" rebuilds mainFoodList and the dropdown.
     */
    class GETFOODHANDLER implements HttpResponseHandler
	{

		@Override
		public void handleException(Exception paramException) 
		{
			progressBar.setVisibility(View.INVISIBLE);
			UploadData.showExceptionDialog(getActivity(),paramException.getMessage() , "Exception");
			
		}

		@Override
		public void handleResponse(JSONObject json) throws IOException
		{
			try
			{
				progressBar.setVisibility(View.INVISIBLE);
				String status=json.getString("status");
	            // Only these two token messages invalidate the token here. A 401 or error with any
	            // other message is ignored, and the list is left as it was.
	            if(status.equalsIgnoreCase("401")|| status.equalsIgnoreCase("error"))
	            {
	    		   String message=json.getString("message");
	                if(message.equalsIgnoreCase("Token Not found") || message.equalsIgnoreCase("Access token has expired. Please login again"))
	    		    {
					   UnAuthorizeUser user=new UnAuthorizeUser(); 
	                   user.InvalidateToken();  	 
	    		    } 
        		}
	            // Only "200" touches the list, so any other status keeps the earlier results.
	            if(status.equalsIgnoreCase("200"))
				{
	            	mainFoodList.clear();
	            	// A new list drops the food picked from the old one: its units go until a food is
	            	// picked again.
	            	foodUnit=null;
	            	spunits.setAdapter(null);
	        	    JSONObject data=json.getJSONObject("data");
	        	    JSONArray foodArray = data.getJSONArray("foods");
	        	    for(int i=0;i<foodArray.length();i++)
	        	    {
	        	    	JSONObject jfood=foodArray.getJSONObject(i);
	        	    	String servingSize;
		        	    String servingSizeAlt;
	        	    	// The server sends a missing size as the text "null", which becomes "0" so
	        	    	// calculateCaloriesPerQuantity yields rate 0 for it.
	        	    	if(!jfood.getString("servingSize").equalsIgnoreCase("null"))
		        	    {
		        	    	servingSize=jfood.getString("servingSize");
		        	    }
		        	    else
		        	    {
		        	    	Log.d("serving Size is null","true");
		        	    	servingSize="0";	
		        	    }	
	        	    	if(jfood.getString("servingSizeAlt").equalsIgnoreCase("null"))
		        	    {
		        	    	Log.d("serving Size Alt e is null","true");
		        	    	servingSizeAlt="0";	
		        	    }
		        	    else
		        	    {
		        	    	servingSizeAlt=jfood.getString("servingSizeAlt");
		        	    }
	        	    	Log.d("servingSize",""+servingSize);
	        	    	Log.d("servingSizeAlt",""+servingSizeAlt);
	        	    	// Calories are read as an int, so a value such as 250.7 in the reply
	        	    	// becomes 250.
	        	    	Food food=new Food(jfood.getString("_id"),jfood.getString("name"),servingSize,jfood.getString("servingSizeUnits"),servingSizeAlt,jfood.getString("servingSizeAltUnits"),jfood.getInt("calories"));
	        	    	mainFoodList.add(food);
	        	    	// Names are copied in mainFoodList order; FoodListener finds the clicked name
	        	    	// in mainFoodList, as the typed text filters the dropdown.
	        	    	String[] foodNames=new String[mainFoodList.size()];       
	        	     	for(int j=0;j<mainFoodList.size();j++)
	        	     	{
	        	     		Food listedFood=mainFoodList.get(j);
	        	     		foodNames[j]=listedFood.getName();
	        	     	}
	        	     	// The adapter is rebuilt after each added food, so the dropdown ends up
	        	     	// holding every name once the loop completes.
	        	     	ArrayAdapter<String> foodListAdapter=new ArrayAdapter<String>(getActivity(),R.layout.list_item, R.id.item, foodNames);  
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
    
    
	/**
	 * Shows a modal alert that can only be closed with OK, which puts originalText minus its last
	 * character back into ed. Setting that text fires ed's watcher again, so a still-invalid text
	 * opens the dialog again.
	 */
	public void showExceptionDialog(Context context, String message, String title,final String originalText,final EditText ed)
    {
		SpannableString sMessage=new SpannableString(message);
		SpannableString sTitle = new SpannableString(title);
		sMessage.setSpan(new TypefaceSpan(context, "Oswald-Regular.ttf"), 0, sMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sTitle.setSpan(new TypefaceSpan(context, "Oswald-Bold.ttf"), 0, sTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.MyTheme);
		new AlertDialog.Builder(ctw)
			.setTitle(sTitle)
			.setMessage(sMessage)
				.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Example: "12a" becomes "12".
						String res=RemoveInvalidIdentifier(originalText);
						ed.setText(res);
					}
				})
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setCancelable(false)
				.show();
	}
	
	// Drops the last typed character
	public String RemoveInvalidIdentifier(String str)
	{
		// An empty string is returned unchanged, so the substring call never gets a negative end.
		return str.length() > 0 ? str.substring(0,str.length() -1) : str;
	}
}
