/*
 * Shows a form for the daily calorie goal, daily percent and daily water and calorie consumption,
 * pre-filled from the goal stored by SessionManager. As calories are typed, or when the Kg/Lb
 * spinner changes, it derives read-only step, distance and weight values from that figure. The
 * calories watcher and updateUI share the same arithmetic, and both write the totalDistance field
 * that the save request later sends. Text watchers reject any non-digit and offer to drop the last
 * character. Save checks connectivity and posts the goal as JSON through an HttpTask;
 * ChangeGoalHandler then dismisses the progress dialog, stores the server's values in the session
 * and pops the fragment off the back stack.
 */
package com.solbevex.goals;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torbenix.numafitversiontwo.R;
import com.solbevex.account.SessionManager;
import com.solbevex.http.ApiURL;
import com.solbevex.http.HttpResponseHandler;
import com.solbevex.http.HttpTask;
import com.solbevex.track.CustomDialog;
import com.solbevex.track.SpinnerAdapter;
import com.solbevex.track.UploadData;
import com.solbevex.track.ViewSpinner;
import com.solbevex.ui.MainActivity;
import com.solbevex.ui.TypefaceSpan;
import com.solbevex.ui.UnAuthorizeUser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeGoal extends Fragment{
	
	static ChangeGoal instance;
	EditText edCaloriesValue,edDailyPercentValue,edDistanceGoalValue,edStepGoalValue,edWeightValue,edDailyWaterConsumption,edDailyCaloriesConsumption;
	TextView txtCalories,txtDailyPercent,txtDistanceGoalTitle,txtStepGoalTitle,txtWeight,
	txtDailyWaterConsumption,txtDailyCalorieConsumption,txtDailyWaterConsumptionUnit,txtTitleDailyPercent;
	Button Save,Cancel;
	SessionManager manager;
	CustomDialog ringProgressDialog;
	RelativeLayout layout;
	Spinner weightType;
	String strWeightType;
	/**
	 * Last distance derived from the calorie goal (calories × 18, cut to an int), before any unit
	 * conversion; it stays 0 until a non-empty calorie value has been processed, and changeGoal
	 * sends this number rather than the displayed text.
	 */
	int totalDistance;
	
	 /**
	  * The goal request now running, kept so that a second save can cancel it before it finishes.
	  */
	 private HttpTask currentTask;
	 SpinnerAdapter quantityAdapter;
	
	/**
	 * Builds the fragment and stores the given title in its arguments under the key "changegoal".
	 */
	public static ChangeGoal newInstance(String title) {
		ChangeGoal fragment = new ChangeGoal();
	        Bundle bundle = new Bundle();
	        bundle.putString("changegoal", title);
	        fragment.setArguments(bundle); 
	         return fragment;
	    }
	
	 public static ChangeGoal getInstance() {
	    return instance;
  }
	 
	 /**
	  * Truncates rather than rounds: the value is scaled by 10^n, floored and scaled back, so
	  * 0.12987 with 2 places gives floor(12.987) = 12, then 0.12; floor also moves negatives down,
	  * so -0.125 gives -0.13.
	  */
	 public static double roundMyData(double Rval, int numDecimalPlaces) {
	      
		  double p = (float)Math.pow(10,numDecimalPlaces);
        double tmp = Math.floor(Rval * p);  
        return tmp/p;
         
	     }
	 
  @Override
     public View onCreateView(
             LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View rootView = inflater.inflate(
                 R.layout.lay_change_goal, container, false);
         
         // init binds every view the listeners below use, so it runs first; manager is assigned
         // before the stored values are written at the end, because writing the calorie text fires
         // the calories watcher, which reads the distance unit from manager.
         init(rootView);
         
         //set the manager
         manager=new SessionManager(getActivity());
         
         //set the goal values
         HashMap<String, String> goalDetails = new HashMap<String, String>();
         // The map is read by the keys dailycalorie, dailycalorieconsumption,
         // dailywaterconsumption and dailypercentage when the fields are filled at the end of this
         // method.
         goalDetails = manager.getDailyGoal();
        
         //update layout listener
         layout.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View arg0) {
 				
 				// Tapping the background closes the soft keyboard; with no focused view there is
 				// no window token to pass, so nothing is done.
 				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(MainActivity.INPUT_METHOD_SERVICE);
 				View focus = getActivity().getCurrentFocus();
 				if (focus != null)
 					imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
 				
 			}
 		});
         
       //Change percent listener
       		edDailyPercentValue.addTextChangedListener(new TextWatcher(){

               @Override
               public void onTextChanged(CharSequence s, int start, int before, int count) {
            	           	  
               }
               @Override
               public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
               @Override
               public void afterTextChanged(Editable str) {
           
            	   // Only text made wholly of digits passes, and empty text passes too, so
            	   // deleting the last character never raises the dialog.
            	   boolean flag = validateString(str.toString());
                 	if(flag == false)
                 	{
                 		// The current text, bad character included, is captured here; the dialog's
                 		// OK button trims its last character.
                 		showExceptionDialog(getActivity(), "SPECIAL CHARACTER FOUND","INVALID INPUT",edDailyPercentValue.getText().toString(), edDailyPercentValue);
                 	}
               }
           }); 	
       		
       		//Edit calories listener
       		edCaloriesValue.addTextChangedListener(new TextWatcher() {
										       			
         		@Override
         		public void onTextChanged(CharSequence s, int start,
         				int before, int count) {
         		
         		}
         		@Override
         		public void beforeTextChanged(CharSequence s, int start,
         				int count, int after) {
         		}
         		@Override
         		public void afterTextChanged(Editable str) {
         			
         			boolean flag = validateString(str.toString());
                 if(flag == false)
                 {
                 	showExceptionDialog(getActivity(), "SPECIAL CHARACTER FOUND","INVALID INPUT",edCaloriesValue.getText().toString(), edCaloriesValue);
                 }
                 else
                 {
         			 
							// Empty text leaves the derived step, distance and weight fields as
							// they were.
							if (!str.toString().equalsIgnoreCase("")) {
								
								// Only digit strings get here, so the parse cannot meet a sign,
								// dot or letter.
								double calories = Double.valueOf(str.toString());

								// Example: 1000 calories gives 24000 steps and 18000 for
								// totalDistance.
								int totalSteps = (int) (calories * 24);
								 totalDistance = (int) (calories * 18);
								 // Position 0 is "Kg" and 1 is "Lb", in the order init adds them
								 // to the spinner list.
								 int pos = weightType.getSelectedItemPosition();
								 Log.d("pos","position"+weightType.getSelectedItemPosition());
					               double weightValue=0;
					                // Example: 1000 calories gives 1000 / 7700 = 0.1298… for Kg
					                // and 1000 / 3500 = 0.2857… for Lb, shown after truncation as
					                // 0.12 and 0.28.
					                if (pos == 0) {
					                	 Log.d("calories",""+calories);
					                    weightValue = calories / 7700.0;
					                } else {
					                    weightValue = calories / 3500.0;
					                    
					                }
					                	
				              // set distance goal value based on distance units
								 edStepGoalValue.setText(""+totalSteps);
								 
								 	// "m" shows totalDistance unchanged, "Km" converts it through
								 	// UploadData, and any other unit string falls through to the
								 	// "mi" branch.
								 	String unit=manager.getDistanceUnit();
						            if(unit.equalsIgnoreCase("m"))
						            { 
						            	edDistanceGoalValue.setText(totalDistance+"m");
						            }
						            else if(unit.equalsIgnoreCase("Km"))
						            {
						            	Double newDistance=UploadData.DistanceConversion("Km", totalDistance);
						            	edDistanceGoalValue.setText(newDistance+"Km");
						            	
						            }
						            else
						            {
						            	Double newDistance=UploadData.DistanceConversion("mi", totalDistance);
						            	edDistanceGoalValue.setText(newDistance+"mi");
						            }
									 Log.d("weightValue",""+weightValue);
											                
										 // Two decimal places, truncated by roundMyData.
										 weightValue = roundMyData(weightValue, 2);
										 edWeightValue.setText(""+weightValue);
						                
										
										
							}
							
                 }
					

     			}
     		});
       		
   		
		 //click listener for cancel button
	        Cancel.setOnClickListener(new Button.OnClickListener() {
	 			
	 			@Override
	 			public void onClick(View arg0) {
	 				
	 				// Cancel leaves without saving: the drawer indicator is turned back on and the
	 				// fragment is popped, the same steps as the action bar's up button.
	 				MainActivity.mDrawerToggle.setDrawerIndicatorEnabled(true);
	 				getFragmentManager().popBackStack();
	 				
	 			}
	 		});
	 		//click listener for save button
	 		Save.setOnClickListener(new Button.OnClickListener() {
	 			
	 			@Override
	 			public void onClick(View view) {
	 				updateGoal();
	 			}
	 		});
	 		//set the values
	 		edCaloriesValue.setText(goalDetails.get("dailycalorie"));
	 		// Writing the percent value below fires its digit check, and writing the calorie value
	 		// above has already fired the derivation that fills steps, distance and weight.
	 		edDailyCaloriesConsumption.setText(goalDetails.get("dailycalorieconsumption"));
	 		edDailyWaterConsumption.setText(goalDetails.get("dailywaterconsumption"));
	 		edDailyPercentValue.setText(goalDetails.get("dailypercentage"));
			 		
		 
         return rootView;
     }


  	@Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         // Required so that onOptionsItemSelected receives the action bar's home button.
         setHasOptionsMenu(true);
         }


  	/**
  	 * Styles the action bar, binds and styles every view, restricts input types and sets up the
  	 * Kg/Lb spinner; it must run before any listener that touches these fields is attached.
  	 */
  	public void init(View rootView) {
  		//instantiate the actionbar
  		ActionBar bar= getActivity().getActionBar();
  		// The home button is enabled so that up navigation reaches onOptionsItemSelected.
  		bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_actionbar));
          bar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
          bar.setHomeButtonEnabled(true);
          bar.setDisplayHomeAsUpEnabled(true);
          //set font for actionbar title
          SpannableString sTitle = new SpannableString("CHANGE GOAL");
  		sTitle.setSpan( new TypefaceSpan(getActivity(), "Oswald-Bold.ttf") , 0 , sTitle.length(),   
  		        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
  		bar.setTitle(sTitle);    		
  		  		
  		edCaloriesValue=(EditText)rootView.findViewById(R.id.editcaloriesValue);
  		edDailyPercentValue=(EditText)rootView.findViewById(R.id.editdailyPercentValue);
  		edDistanceGoalValue=(EditText)rootView.findViewById(R.id.editdistanceGoals);
  		edStepGoalValue=(EditText)rootView.findViewById(R.id.editstepGoals);
  		edWeightValue=(EditText)rootView.findViewById(R.id.editweightvalue);
  		txtCalories=(TextView)rootView.findViewById(R.id.textcalories);
  		txtDailyPercent=(TextView)rootView.findViewById(R.id.textdailyPercent);
  		txtDistanceGoalTitle=(TextView)rootView.findViewById(R.id.distancegoaltitle);
  		txtStepGoalTitle=(TextView)rootView.findViewById(R.id.stepGoalTitle);
  		txtWeight=(TextView)rootView.findViewById(R.id.textweight);
  		Cancel=(Button)rootView.findViewById(R.id.btncancelchange);
  		Save=(Button)rootView.findViewById(R.id.btnchangegoal);
  		edDailyWaterConsumption=(EditText)rootView.findViewById(R.id.editdailyWaterConsumption);
  		edDailyCaloriesConsumption=(EditText)rootView.findViewById(R.id.editdailyCalorieConsumption);
  		txtDailyCalorieConsumption=(TextView)rootView.findViewById(R.id.textdailyCalorieConsumption);
  		txtDailyWaterConsumption=(TextView)rootView.findViewById(R.id.textdailyWaterConsumption);
  		txtDailyWaterConsumptionUnit=(TextView)rootView.findViewById(R.id.textDailyWaterConsumptionunit);
  		Typeface face = Typeface.createFromAsset(getActivity().getAssets(),
              "fonts/Oswald-Regular.ttf");
  		Typeface faceBold = Typeface.createFromAsset(getActivity().getAssets(),
			                	              "fonts/Oswald-Bold.ttf");
  		
  		txtCalories.setTypeface(faceBold);
  		txtDailyWaterConsumption.setTypeface(faceBold);
  		txtDailyWaterConsumptionUnit.setTypeface(faceBold);
  		txtDailyCalorieConsumption.setTypeface(faceBold);
  		txtDailyPercent.setTypeface(faceBold);
  		txtDistanceGoalTitle.setTypeface(faceBold);
  		txtStepGoalTitle.setTypeface(faceBold);
  		txtWeight.setTypeface(faceBold);
  		edCaloriesValue.setTypeface(face);
  		edDailyPercentValue.setTypeface(face);
  		edDistanceGoalValue.setTypeface(face);
  		edStepGoalValue.setTypeface(face);
  		edWeightValue.setTypeface(face);
  		edDailyCaloriesConsumption.setTypeface(face);
  		edDailyWaterConsumption.setTypeface(face);
  		Save.setTypeface(faceBold);
  		Cancel.setTypeface(faceBold);
  		// The phone input class brings up a dial pad, whose symbol keys are caught by the digit
  		// check only on the calories and percent fields, the two that have watchers.
  		edCaloriesValue.setRawInputType(InputType.TYPE_CLASS_PHONE);
  		edDailyPercentValue.setRawInputType(InputType.TYPE_CLASS_PHONE);
  		edDailyCaloriesConsumption.setRawInputType(InputType.TYPE_CLASS_PHONE);
  		edDailyWaterConsumption.setRawInputType(InputType.TYPE_CLASS_PHONE);
  		// Steps, distance and weight are computed from calories, so they are not editable.
  		edStepGoalValue.setEnabled(false);
  		edDistanceGoalValue.setEnabled(false);
  		edWeightValue.setEnabled(false);
  		
  		//set up the weight type spinner
  		weightType=(Spinner)rootView.findViewById(R.id.spweighttype);
  		txtTitleDailyPercent=(TextView)rootView.findViewById(R.id.textDailyPercentTitle);
    	List<String> weightTypeList = new ArrayList<String>();
	 		
    	weightTypeList.add("Kg");
    	weightTypeList.add("Lb");
    	
    	 // The cast requires each button's background to be a GradientDrawable; the colour is then
    	 // set on that drawable.
    	 GradientDrawable  save = (GradientDrawable ) Save.getBackground();
    	 save.setColor(Color.parseColor("#31d4fd"));
    	 
    	 GradientDrawable  cancel= (GradientDrawable ) Cancel.getBackground();
    	 cancel.setColor(Color.parseColor("#fb5e93"));
    	
    	 layout=(RelativeLayout)rootView.findViewById(R.id.changegoallayout);
    	 	 	 

    	 txtDailyPercent.setTypeface(faceBold);
    	 // The spinner listener maps the selected item's tag to position 0 or 1 for updateUI.
    	 quantityAdapter = new SpinnerAdapter(getActivity(),weightTypeList);
   		 weightType.setAdapter(quantityAdapter);
   		 // Attaching the adapter makes the spinner report position 0 ("Kg").
   		 weightType.setOnItemSelectedListener(new CustomOnItemSelectedListener());
  		

  	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 // Home hides the keyboard, restores the drawer indicator and pops this fragment,
		 // returning true; any other item returns false so other handlers can take it.
		 boolean result = true;
	      int id = item.getItemId();
	      switch (id) {
	      case android.R.id.home:

	    	  InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
	    	  View focus = getActivity().getCurrentFocus();
	    	  if (focus != null)
	    	   imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	    	   MainActivity.mDrawerToggle.setDrawerIndicatorEnabled(true);
	    	   getFragmentManager().popBackStack();

	          break;
	      default:
	          result = false;
	          break;
	      }
	      return result;
	    
	}
	 /**
	  * Recomputes the derived fields for a weight unit chosen by the spinner, with the same
	  * formulas as the calories watcher: pos 0 divides by 7700 and any other value divides by
	  * 3500.
	  */
	 public void updateUI(int pos)
	 {
		 // With no calorie value there is nothing to derive, so the fields and totalDistance stay
		 // as they were.
		 if(!edCaloriesValue.getText().toString().equalsIgnoreCase(""))
         {
		 
	                Log.d("edCaloreisVlue",""+edCaloriesValue.getText().toString());
	                double calories = Double.valueOf(edCaloriesValue.getText().toString());
	                int totalSteps = (int) (calories * 24);
	                totalDistance = (int) (calories * 18);
	                double weightValue=0;
	                if (pos == 0) {
	                	 Log.d("calories",""+calories);
	                    weightValue = calories / 7700.0;
	                } else {
	                    weightValue = calories / 3500.0;
	                    
	                }
	                	
		                
	                	edStepGoalValue.setText(""+totalSteps);
	                	String unit=manager.getDistanceUnit();
	                	if(unit.equalsIgnoreCase("m"))
	                		edDistanceGoalValue.setText(totalDistance+"m");
	                	else if(unit.equalsIgnoreCase("Km"))
	                		edDistanceGoalValue.setText(UploadData.DistanceConversion("Km", totalDistance)+"Km");
	                	else
	                		edDistanceGoalValue.setText(UploadData.DistanceConversion("mi", totalDistance)+"mi");
						 Log.d("weightValue",""+weightValue);
								                
						 weightValue = roundMyData(weightValue, 2);
						 edWeightValue.setText(""+weightValue);
		                
		            
         }
	   
	 }
	 /**
	  * find succeeds on the first character outside 0-9, so "12a" returns false, while "120" and
	  * "" return true.
	  */
	 public boolean validateString(String str)	 
	 {
	       // matches any character that is not a digit
			Pattern pt = Pattern.compile("[^0-9]");
		   Matcher match = pt.matcher(str);
		   boolean hasSpecialChar = false;
		   hasSpecialChar=match.find();
		   return !hasSpecialChar;
	}
	 /**
	  * Drops the final character; empty input returns an empty string rather than failing on
	  * substring.
	  */
	 public String RemoveInvalidIdentifier(String str)
	 {
		 String str_txt_goal = "";
		 if(str.length() > 0)
	          str_txt_goal = str.substring(0, str.length() - 1);
		 
		 return str_txt_goal;
	}
	 /**
	  * Shows a modal alert that can only be closed with OK; OK writes OldGoalValue without its
	  * last character back into ed.
	  */
	 public void showExceptionDialog(Context Regcontext,final String strtext,String title,final String OldGoalValue,final EditText ed)
	 {
		 SpannableString sMessage = new SpannableString(strtext);
	      SpannableString sTitle = new SpannableString(title);
	      sMessage.setSpan( new TypefaceSpan(Regcontext, "Oswald-Regular.ttf") , 0 , sMessage.length(),   
		        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	      sTitle.setSpan( new TypefaceSpan(Regcontext, "Oswald-Bold.ttf") , 0 , sTitle.length(),   
	    		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		  
		  // The theme wrapper styles the dialog without changing the caller's context.
		  ContextThemeWrapper ctw = new ContextThemeWrapper( Regcontext, R.style.MyTheme );
		  
		    new AlertDialog.Builder(ctw)
		        .setTitle(sTitle)
		        .setMessage(sMessage)
		        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) { 
		                // drop the last typed character
		            	String res = RemoveInvalidIdentifier(OldGoalValue);  
		            	// setText fires ed's watcher again, so if the trimmed text still holds a
		            	// non-digit, another dialog follows.
		            	ed.setText(res);
		            }
		         })
		        .setIcon(android.R.drawable.ic_dialog_alert)
		        .setCancelable(false)
		        .show();
	 }
	 /**
	  * The request is sent only when both checks pass: checkConnectivity on the device and then
	  * isOnline, each failure with its own dialog.
	  */
	 public void updateGoal() {
		 if (UploadData.checkConnectivity(getActivity())) {
             if (UploadData.isOnline()) {
 				changeGoal(new ChangeGoalHandler());

             } else {
                 UploadData.noInternetAccessDialog(getActivity());
             }
         } else {
             UploadData.noConnectivityDialog(getActivity());
         }
	  }
	 
	 /**
	  * Checks the input, shows a progress dialog and posts the goal; handler receives the result
	  * or the error from the HTTP task.
	  */
	 public void changeGoal(final ChangeGoalHandler handler) {
		 if(!edCaloriesValue.getText().toString().equalsIgnoreCase(""))
		    {
			         SessionManager manager=new SessionManager(getActivity());
			         HashMap<String, String> userAccountDetails = new HashMap<String, String>();
			         userAccountDetails=manager.getUserAccountDetails();
			         int dailyPercent;
			         String daily_percent=edDailyPercentValue.getText().toString();
			         Log.e("daily_percent","sdsdsd"+daily_percent);
			         // A calorie value of "0" is refused before anything is sent.
			         if(edCaloriesValue.getText().toString().equalsIgnoreCase("0")) 
			         {
			        		 UploadData.showExceptionDialog(getActivity(), "GOAL CANNOT BE SET TO ZERO", "INVALID GOAL");
			         }
			         else
			         {
			        	 // An empty percent field is sent as 0.
			        	 if(daily_percent.equalsIgnoreCase(""))
			        	 {
			        		 dailyPercent=0;
			        	 }
			        	 else
			        	 {
			        		 // Only digits get this far, but too many of them overflow an int.
			        		 try {
			        			 dailyPercent=Integer.valueOf(edDailyPercentValue.getText().toString());
			        		 } catch (NumberFormatException e) {
			        			 UploadData.showExceptionDialog(getActivity(), "DAILY PERCENT TOO LARGE", "INVALID INPUT");
			        			 // The return comes before the progress dialog is created, so
			        			 // there is nothing to dismiss.
			        			 return;
			        		 }
			        	 }
			        
			         SpannableString sMessage = new SpannableString("Please Wait");
			     	 sMessage.setSpan( new TypefaceSpan(getActivity(), "Oswald-Bold.ttf") , 0 , sMessage.length(),   
					        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			     	 
			     	// Cancellable false keeps the dialog up until ChangeGoalHandler dismisses it.
			     	ringProgressDialog = CustomDialog.show(getActivity(), sMessage, true,false);
	             
			         HttpPost httpPost =null;
			         // The path is relative; HttpTask gets the host from ApiURL.HTTP_HOST.
			         httpPost=new HttpPost("/api/goals/create");
                     JSONObject json_user = new JSONObject();
                     try{
                    	
                   	 
                   	 json_user.put("user_id", userAccountDetails.get("user_ID"));
                   	 json_user.put("daily_percent", dailyPercent);
                   	 json_user.put("daily_calories",edCaloriesValue.getText().toString());
                   	 // Sent as the unconverted totalDistance, so the server gets the same number
                   	 // whatever distance unit is displayed.
                   	 json_user.put("daily_distance",String.valueOf(totalDistance));
                   	 json_user.put("daily_steps",edStepGoalValue.getText().toString());
                   	 json_user.put("token",userAccountDetails.get("token_ID"));
                     json_user.put("daily_calorie_consumption",edDailyCaloriesConsumption.getText().toString());
                 	 json_user.put("daily_water_consumption",edDailyWaterConsumption.getText().toString());
                   	
                      StringEntity se = new StringEntity(json_user.toString());
                        httpPost.setEntity(se);
                       
                       // A new save cancels a request still pending or running, so only the latest
                       // save keeps a live task.
                       if (currentTask != null && currentTask.getStatus() != AsyncTask.Status.FINISHED)
                           currentTask.cancel(true);
                       currentTask = new HttpTask(ApiURL.HTTP_HOST, new HttpResponseHandler() {
                           @Override
                           public void handleResponse(JSONObject json) throws IOException {
                           	Log.d("response",""+json);
                           	// Both callbacks log and pass the result to the ChangeGoalHandler
                           	// given by the caller.
                           	handler.handleResponse(json);
                           }

                           @Override
                           public void handleException(Exception paramException) {
                           	Log.e("Exception:",""+paramException);
                           	handler.handleException(paramException);
                           }
                       });
                       currentTask.execute(new HttpUriRequest[]{ httpPost });
                        }catch(Exception e)
                       {
                    	 Log.e("",""+e);  
                       }
			      	}
		    }	
		     else
		     {
		     UploadData.showExceptionDialog(getActivity(), "GOAL CANNOT BE EMPTY", "INVALID INPUT");
		     }
	}

	/**
	 * Handles the goal request's result: every path first dismisses the progress dialog shown by
	 * changeGoal.
	 */
	class ChangeGoalHandler implements HttpResponseHandler {

		@Override
        public void handleException(Exception paramException) {
			ringProgressDialog.dismiss();
            // The exception's message becomes the dialog text.
            UploadData.showExceptionDialog(getActivity(), paramException.getMessage(), "Exception");
        }
		@Override
		public void handleResponse(JSONObject json) throws IOException {

			        ringProgressDialog.dismiss();
			        Log.d("str",""+json);
			        SessionManager manager=new SessionManager(getActivity());
			      
			        try {
						// The status is read from the JSON as a string, so "200" and "401" are
						// compared as text.
						String status=json.getString("status");
						if(status.equalsIgnoreCase("200"))
						{
							JSONObject jObject=json.getJSONObject("data");
							jObject.getString("status");
							 JSONObject jsonOut = jObject.getJSONObject("goal");
							 String dailyPercent=jsonOut.getString("daily_percent");
							 String step=jsonOut.getString("daily_steps");
							 String distance=jsonOut.getString("daily_distance");
							 String calories=jsonOut.getString("daily_calories");
							  // The daily-percentage flag is set only when the server returns a
							  // non-zero percent; a zero leaves the stored flag as it was.
							  if(!dailyPercent.equalsIgnoreCase("0")) 
							 manager.setDailyPercentageUpdate(true);
							
							 //calculate date for daily details
				        	   SimpleDateFormat sdf = new SimpleDateFormat(
				                       "dd/MM/yyyy", Locale.getDefault());
				              // The save date uses day/month/year in the device locale.
				              String date = sdf.format(new Date());
							 
							 if(status.equalsIgnoreCase("200"))
							 {
								//update the session
								 manager.setDailyGoalUpdate(step,distance,calories,date,dailyPercent,edDailyWaterConsumption.getText().toString(),
										 edDailyCaloriesConsumption.getText().toString());
								 // A new goal clears the step, calories and distance goal-reached
								 // flags, so the new targets start unreached.
								 manager.setStepGoalReachedFlag(false);
								 manager.setCaloriesGoalReachedFlag(false);
								 manager.setDistanceGoalReachedFlag(false);
								 Log.d("dailyCalories",""+edDailyCaloriesConsumption.getText().toString());
								 Log.d("dailyWater",""+edDailyWaterConsumption.getText().toString());
								//display success message
							   	 Toast tm = Toast.makeText(getActivity(), "Goal Updated Successfully", Toast.LENGTH_LONG);
					    			  tm.setGravity(Gravity.CENTER, 0, 0);
					    				tm.show();
					    				
					    				MainActivity.mDrawerToggle.setDrawerIndicatorEnabled(true);
					    				// After success the fragment closes the same way as
					    				// Cancel.
					    				getFragmentManager().popBackStack();
							 }
							
							
						}
						else if(status.equalsIgnoreCase("401"))
						{
							String message = json.getString("message");
							// Only these three messages invalidate the token; any other 401
							// message is shown as an error.
							if(message.equalsIgnoreCase("Token Not found") || message.equalsIgnoreCase("Access token has expired. Please login again")|| message.equalsIgnoreCase("Access token has expired."))
							{
								//invalidate the token
								UnAuthorizeUser logout=new UnAuthorizeUser();
								logout.InvalidateToken();
									  											
							}
							else
							{
								UploadData.showErrorDialog(getActivity(), message);
							}
						} 
						else
						{
							String message = json.getString("message");
							UploadData.showErrorDialog(getActivity(), message);	
						}
	            				        
			       	        	 
					} catch (JSONException e) {
						
						// A missing key throws here after the progress dialog is gone, so the user
						// is left on the form with no message.
						e.printStackTrace();
					}
				 		
		}
	}
	/**
	 * Turns the spinner choice into the position updateUI expects, using the selected view's tag
	 * rather than the index.
	 */
	class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		 
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View selectedItemView, int pos,
				long id) {
			
			    ViewSpinner v = (ViewSpinner ) selectedItemView;
	            // The cast requires the adapter's item views to be ViewSpinner with a tag set; a
	            // tag of "KG" in any letter case gives 0, and any other tag gives 1.
	            strWeightType = v.getTag().toString();
	            
				if(strWeightType.equalsIgnoreCase("KG"))
				{	
					
						updateUI(0);
				}
				else
				{
					
					    updateUI(1);
				}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
 
	}
}
