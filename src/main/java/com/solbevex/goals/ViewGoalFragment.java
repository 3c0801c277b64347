/*
 * Shows the user's goals. onCreateView fills the screen from goals stored in SessionManager, while
 * fetchGoals requests /api/goals and FetchGoalHandler writes the first returned record into the
 * same text views. init must run first, because it binds every view and builds the progress dialog
 * that fetchGoals shows and that the handler and onDestroy dismiss. One HttpTask is kept in
 * currentTask, so a new request or the fragment's destruction cancels the earlier one. Both the
 * Change Goal button and the menu's add action replace the content frame with ChangeGoal on the
 * back stack.
 */
package com.solbevex.goals;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.torbenix.numafitversiontwo.R;
import com.solbevex.account.SessionManager;
import com.solbevex.http.ApiURL;
import com.solbevex.http.HttpResponseHandler;
import com.solbevex.http.HttpTask;
import com.solbevex.track.SpinnerAdapter;
import com.solbevex.track.UploadData;
import com.solbevex.ui.MainActivity;
import com.solbevex.ui.TypefaceSpan;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewGoalFragment extends Fragment {
	TextView txtSteps,txtStepsValue,txtCalories,txtCalorieValue,txtDistance,txtDistanceValue,txtDailyPercentage,txtDailyPercentageValue,txtLastUpdated,txtLastUpdatedValue;
	Button buttonChangeGoal;
	Spinner spgoalType;
	String goal_type="Daily";
	SpinnerAdapter goalAdapter;
	/**
	 * Holds only the latest request; fetchGoals cancels it before replacing it, and onDestroy
	 * cancels it along with dismissing pd.
	 */
	HttpTask currentTask;
	/**
	 * Created in init, so it exists only after onCreateView has run.
	 */
	TransparentProgressDialog pd;
	/**
	 * Becomes true when fetchGoals starts a request and goes back to false in
	 * FetchGoalHandler.handleException; each change is followed by invalidateOptionsMenu.
	 */
	private boolean mConnecting;
	RelativeLayout mainLayout;
	TextView txtGoalTitle,txtCalorieIntakeTitle,txtCalorieIntakeValue,txtWaterIntakeTitle,txtWaterIntakeValue;
	@Override
	public void onResume() {
		super.onResume();
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setHasOptionsMenu(true);
    }
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A goal request still running is cancelled, so its handler never runs without an
		// activity; the progress dialog it would have dismissed is dismissed here.
		if (currentTask != null) {
			currentTask.cancel(true);
			pd.dismiss();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// init must run before anything below, since it assigns the text views and button used
		// next.
		View rootView=inflater.inflate(R.layout.lay_view_goal, container, false);
		init(rootView);
		SessionManager manager=new SessionManager(getActivity());
		HashMap<String, String> dailyGoal=new HashMap<>();
		dailyGoal=manager.getDailyGoal();
		String dailyDistance=dailyGoal.get("dailydistance");
		String distanceUnit=manager.getDistanceUnit();
		Double newConverted=0.0;
		// For Km and mi the stored distance must parse as a whole number before
		// UploadData.DistanceConversion turns it into that unit; any other unit shows the stored
		// value unchanged as a double. A value that is not an integer string makes Integer.valueOf
		// throw NumberFormatException, which nothing here catches.
		if(distanceUnit.equalsIgnoreCase("Km"))
		newConverted=UploadData.DistanceConversion("Km",Integer.valueOf(dailyDistance));
		else if(distanceUnit.equalsIgnoreCase("mi"))
			newConverted=UploadData.DistanceConversion("mi",Integer.valueOf(dailyDistance));
		else
			newConverted=Double.valueOf(dailyDistance);
		
		txtStepsValue.setText(dailyGoal.get("dailysteps"));
		// Concatenation shows the double with its decimal part, so a conversion result of 5.0 with
		// unit Km displays as 5.0 Km.
		txtDistanceValue.setText(""+newConverted+" "+distanceUnit);
		txtCalorieValue.setText(""+dailyGoal.get("dailycalorie"));
		txtDailyPercentageValue.setText(""+dailyGoal.get("dailypercentage")+" %");
		txtWaterIntakeValue.setText(""+dailyGoal.get("dailywaterconsumption")+" LITRE");
		txtCalorieIntakeValue.setText(dailyGoal.get("dailycalorieconsumption"));
		
		String dailyLastUpdated=dailyGoal.get("dailygoallastupdated");
		if(dailyLastUpdated!=null)
		{
			String date = dailyGoal.get("dailygoallastupdated");
			// Stored goal dates use dd/MM/yyyy. The server's updatedAt uses yyyy-MM-dd, parsed in
			// FetchGoalHandler.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
			Log.d("Date", ""+date);
		Date lastUpdatedDate;
		try {
			lastUpdatedDate = sdf.parse(date);
			// Formatting now and parsing it back drops the time of day, so both dates sit at
			// midnight and their difference is a whole number of days.
			String strcurrentDate=sdf.format(new Date());
			Date currentDate=sdf.parse(strcurrentDate);
			// Math.abs makes a date ahead of today count the same as one behind it. Three days
			// back gives 3 × 86,400,000 ms, which divided by 86,400,000 is 3, shown as 3 Days Ago;
			// a difference of 0 or 1 day shows Today.
			long diff=Math.abs(currentDate.getTime()-lastUpdatedDate.getTime());
			long diffdays=diff / (24 * 60 * 60 * 1000);
			if(diffdays>1){
				
			txtLastUpdatedValue.setText(""+diffdays+" Days Ago");
			txtLastUpdatedValue.setTextColor(Color.RED);
			}
			else
			{
				txtLastUpdatedValue.setText("Today");
				txtLastUpdatedValue.setTextColor(Color.RED);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}}
		else
		{
			txtLastUpdatedValue.setText(" ");
		}
		buttonChangeGoal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Fragment fragment=new ChangeGoal();
				if(fragment!=null)
				{
					// The drawer indicator is switched off through the static toggle on
					// MainActivity before ChangeGoal is shown.
					MainActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction transaction=fragmentManager.beginTransaction();
					transaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);
					transaction.replace(R.id.content_frame, fragment);
					// Putting the transaction on the back stack lets Back return to this fragment.
					transaction.addToBackStack(null);
					transaction.commit();
				}
				
			}
		});
		return rootView;
	}

	public void FetchGoal() 
	{  
		// Starts a request whose results a new FetchGoalHandler writes into this fragment's views.
		FetchGoalHandler handler=new FetchGoalHandler();
		fetchGoals(handler);
	}
	
	public void fetchGoals(FetchGoalHandler handler) {
			// pd is shown before anything else runs; the handler dismisses it on a response or an
			// exception, and onDestroy dismisses it if a task exists.
			pd.show();
		SessionManager manager=new SessionManager(getActivity());
		HashMap<String,String> userDetails=new HashMap<>();
		userDetails=manager.getUserAccountDetails();
		if (currentTask != null) 
	        	currentTask.cancel(true);
			// The options menu is rebuilt while mConnecting is true.
			// FetchGoalHandler.handleException sets it back to false.
			mConnecting = true;
			getActivity().invalidateOptionsMenu();
			// The request line is a relative path, and HttpTask is given ApiURL.HTTP_HOST as the
			// host. The user id and token come from the stored account details and go into the
			// query string as they are.
			String GetGoalURL = "/api/goals?user_id=" + userDetails.get("user_ID")+"&token="+ userDetails.get("token_ID");
			HttpGet httpGet = new HttpGet(GetGoalURL);
			 try{
		            // Cancels a task that is still pending or running; the cancelled task is not
		            // waited for.
		            if (currentTask != null && currentTask.getStatus() != AsyncTask.Status.FINISHED) {
		                currentTask.cancel(true);
		            }
			// The anonymous handler only logs each callback and passes it on to the given handler,
			// so the caller decides what happens to the data.
			currentTask = new HttpTask(ApiURL.HTTP_HOST, new HttpResponseHandler() 
			{
	    		@Override
	    		public void handleException(Exception paramException) 
	    		{
		    		/**
		    		 * Handle exception while fetching data from http request
		    		 */
	    			Log.e("Exception:","" + paramException);
	    			handler.handleException(paramException);
	       		}
	    		@Override
	    		public void handleResponse(JSONObject json)
	    				throws IOException
	    		{
	    			/**
	    		     * Pass the response on to the given handler
	    		     */
	    			Log.d("response", ""+json);
	    			handler.handleResponse(json);
	    			
	    		}
			});
				// Starts the task with the single GET request as its only argument.
				currentTask.execute(new HttpUriRequest[] { httpGet });
				

			}catch(Exception e)
		    {
				// Errors while building or starting the task are only logged.
				Log.e("",""+e);
		    }	
	}
	
	/**
	 * Writes the first element of the response's data array into the goal views, relying on pd and
	 * the views that init binds.
	 */
	class FetchGoalHandler implements HttpResponseHandler 
	{
		@Override
		public void handleException(Exception paramException) 
		{
			pd.dismiss();
			// The error message is shown to the user in a dialog titled Exception before the
			// connecting flag is cleared.
			UploadData.showExceptionDialog(getActivity(),paramException.getMessage(),"Exception");
	       	mConnecting = false;
	       	getActivity().invalidateOptionsMenu();
		}

		@Override
		public void handleResponse(JSONObject json) throws IOException 
		{
		       pd.dismiss();
		       Log.d("response", ""+json+"");
		       try 
		       {
		    	  JSONArray jArray = json.getJSONArray("data");
				 // On an empty data array getJSONObject(0) throws JSONException, which the catch
				 // below only logs, so the views and mainLayout stay as they were.
				 if ((jArray.length()>-1))
				   {
						Log.d("IN IF","true");
						JSONObject jObj = jArray.getJSONObject(0);
				
					   // getString throws JSONException when its key is missing, which skips every
					   // view update below.
					   String  daily_distance = jObj.getString("daily_distance");
					   String  daily_calories = jObj.getString("daily_calories");
					   String  daily_steps = jObj.getString("daily_steps");
					   String  daily_percentage = jObj.getString("daily_percent");
					  if(jObj.has("updatedAt"))
					  {
					 String lastUpdated=jObj.getString("updatedAt");
					  // A value shaped like yyyy-MM-ddThh:mm:ssZ splits into the date before T,
					  // which is parsed below, and the time after it. A value without T makes
					  // dateTime[1] throw ArrayIndexOutOfBoundsException, which none of the
					  // catches here handle.
					  String[] dateTime=lastUpdated.split("T");
					  Log.d("dateTime length",""+dateTime.length);
					  String strlastUpdateddate=dateTime[0];
					 String timeParameter=dateTime[1];
					 Log.d("timeParameter",""+timeParameter+"");
					 String[] actualTimeParameter=timeParameter.split("Z");
					 Log.d("dateTime length",""+actualTimeParameter.length);
					 String s=actualTimeParameter[0];
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
					SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
						// Same day arithmetic as in onCreateView but with the yyyy-MM-dd pattern;
						// here only the Today case turns the text red.
						Date lastUpdatedDate = sdf.parse(strlastUpdateddate);
				String strcurrentDate=sdf.format(new Date());
				Date currentDate=sdf.parse(strcurrentDate);
				long diff=Math.abs(currentDate.getTime()-lastUpdatedDate.getTime());
				long diffdays=diff / (24 * 60 * 60 * 1000);
				if(diffdays>1){
					
				txtLastUpdatedValue.setText(""+diffdays+" Days Ago");
				}
				else
				{
					txtLastUpdatedValue.setText("Today");
					txtLastUpdatedValue.setTextColor(Color.RED);
				}
					  }
					
				
					  else
					  {
						  String lastUpdated="NOT UPDATED YET";
						  txtLastUpdatedValue.setText(lastUpdated);
					  }
				   txtStepsValue.setText(daily_steps);
					  // Server values are shown as received with fixed suffixes, m and K, without
					  // the unit conversion that onCreateView applies to the stored distance.
					  txtDistanceValue.setText(daily_distance+" m");
					  txtCalorieValue.setText(""+daily_calories+" K");
					  txtDailyPercentageValue.setText(""+daily_percentage+" %");
					  // The main layout becomes visible only when parsing gets this far without an
					  // exception.
					  mainLayout.setVisibility(View.VISIBLE);
								
				   }
				 
		} 
		       catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
		       
				e.printStackTrace();
			} 
		}
		
	}
	@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			// menu_view_goal supplies the action_add item handled below.
			inflater.inflate(R.menu.menu_view_goal, menu);
		}
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean handled = false;
			switch(item.getItemId())
			{
			// Opens ChangeGoal the same way the Change Goal button does.
			case R.id.action_add:
				Log.d("Tested True", "true");
				Fragment fragment=new ChangeGoal();
				if(fragment!=null)
				{
					MainActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction transaction=fragmentManager.beginTransaction();
					transaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);
					transaction.replace(R.id.content_frame, fragment);
					transaction.addToBackStack(null);
					transaction.commit();
				}
				// With no break, the case runs on into default, which only breaks, so handled is
				// true for action_add and false for every other item.
				handled=true;
	     	default: 
	     		 break;
			}
			return handled;
		}

	public void init(View view)
	{
		// Styles the shared action bar each time the view is created: gradient background,
		// transparent icon, up navigation, and a GOALS title set in Oswald Bold through
		// TypefaceSpan.
		ActionBar actionBar=getActivity().getActionBar();
    	actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_actionbar));
        actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);	
		 SpannableString s = new SpannableString("GOALS");
		    s.setSpan(new TypefaceSpan(getActivity(), "Oswald-Bold.ttf"), 0, s.length(),
		            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    actionBar.setTitle(s);
		 txtSteps=(TextView)view.findViewById(R.id.textsteps);
		 txtStepsValue=(TextView)view.findViewById(R.id.textstepsValue);
		 txtCalories=(TextView)view.findViewById(R.id.textcalories);
		 txtCalorieValue=(TextView)view.findViewById(R.id.textcaloriesValue);
		 txtDistance=(TextView)view.findViewById(R.id.textdistance);
		 txtDistanceValue=(TextView)view.findViewById(R.id.textdistanceValue);
		 txtDailyPercentage=(TextView)view.findViewById(R.id.textdailyPercent);
		 txtDailyPercentageValue=(TextView)view.findViewById(R.id.textdailypercentValue);
		 txtLastUpdated=(TextView)view.findViewById(R.id.textlastupdated);
		 txtLastUpdatedValue=(TextView)view.findViewById(R.id.textlastupdatedValue);
		 buttonChangeGoal=(Button)view.findViewById(R.id.btnChangeGoal);
		 // The dialog is bound to the current activity and is replaced each time the view is
		 // recreated.
		 pd=new TransparentProgressDialog(getActivity(), android.R.drawable.ic_popup_sync);
		 txtGoalTitle=(TextView)view.findViewById(R.id.goalTitle);
		 mainLayout=(RelativeLayout)view.findViewById(R.id.viewgoalmainLayout);
		 txtCalorieIntakeTitle=(TextView)view.findViewById(R.id.textcalorieintake);
		 txtCalorieIntakeValue=(TextView)view.findViewById(R.id.textcalorieintakeValue);
		 txtWaterIntakeTitle=(TextView)view.findViewById(R.id.textdailywaterconsumptiontitle);
		 txtWaterIntakeValue=(TextView)view.findViewById(R.id.textdailywaterconsumptionValue);
		 // The cast requires btnChangeGoal's background to be a GradientDrawable, such as a shape
		 // drawable; setColor then fills it.
		 GradientDrawable sd = (GradientDrawable) buttonChangeGoal.getBackground();
		 sd.setColor(Color.parseColor("#02d8fe"));
		 			   
			    // Fonts are loaded from the fonts folder of the app's assets.
			    Typeface fontRegular = Typeface.createFromAsset(getActivity().getAssets(),
				  		 	"fonts/Oswald-Regular.ttf");

				 /*** Set font style by passing it into textview / button ***/

				 Typeface fontBold = Typeface.createFromAsset(getActivity().getAssets(),
				  		 	"fonts/Oswald-Bold.ttf");
				 Log.d("txtSteps",""+txtSteps+"");
				 Log.d("Typeface",""+fontBold+"");
				  // Every title, every value and the button use the bold face.
				  txtSteps.setTypeface(fontBold);
				  txtCalories.setTypeface(fontBold);
				  txtDistance.setTypeface(fontBold);
				  txtDailyPercentage.setTypeface(fontBold);
				  txtLastUpdated.setTypeface(fontBold);
				  buttonChangeGoal.setTypeface(fontBold);
				  txtGoalTitle.setTypeface(fontBold);
				  txtCalorieIntakeTitle.setTypeface(fontBold);
				  txtCalorieIntakeValue.setTypeface(fontBold);
				  txtWaterIntakeTitle.setTypeface(fontBold);
				  txtWaterIntakeValue.setTypeface(fontBold);
				  txtStepsValue.setTypeface(fontBold);
				  txtDistanceValue.setTypeface(fontBold);
				  txtCalorieValue.setTypeface(fontBold);
				  txtDailyPercentageValue.setTypeface(fontBold);
				  txtLastUpdatedValue.setTypeface(fontBold);
	}
	
	/**
	 * A dialog in the TransparentProgressDialog style that cannot be cancelled and holds one
	 * image, which spins while the dialog is showing.
	 */
	private class TransparentProgressDialog extends Dialog {
        
		private ImageView iv;
 
        public TransparentProgressDialog(Context context, int resourceIdOfImage) 
        { 
        	
            super(context, R.style.TransparentProgressDialog);
            // Centres the dialog horizontally; vertical placement comes from the style and the
            // window defaults.
            WindowManager.LayoutParams wlmp = getWindow().getAttributes();
            wlmp.gravity = Gravity.CENTER_HORIZONTAL; 
            getWindow().setAttributes(wlmp);
            setTitle(null);
            // Back presses and outside touches cannot close it, so only dismiss() removes it.
            setCancelable(false);
            setOnCancelListener(null);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            
            iv = new ImageView(context);
            iv.setImageResource(resourceIdOfImage);
            layout.addView(iv, params);
            // addContentView adds the layout alongside any content the dialog already has, instead
            // of replacing it.
            addContentView(layout, params);
        }
 
        @Override
        public void show() {
            super.show();
            // Each show builds a new rotation from 0 to 360 degrees around the image centre:
            // linear, one turn every 3000 ms, repeating without end.
            RotateAnimation anim = new RotateAnimation(0.0f, 360.0f , Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); 
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setDuration(3000);
            iv.setAnimation(anim);
            iv.startAnimation(anim);
        }
	}
	
}
