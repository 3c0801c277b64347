/*
 * Signs a user in with Facebook and then into the app's own backend. onCreate runs connectToFB,
 * which either clears an already open Facebook session and jumps to MainActivity, or starts a
 * fresh web login whose result arrives in onActivityResult and leads to a profile request.
 * fetchUserDetails passes names, email and id to setUpNumaAccount, whose reply goes to
 * NumaAccountHandler; on success getNumaProfile fetches the stored profile, and NumaProfileHandler
 * saves it with SessionManager and opens MainActivity. The fields progressDialog, token, imagePath
 * and currentTask carry state between these steps, so they must run in this order.
 */
package com.solbevex.account;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.torbenix.numafitversiontwo.R;
import com.solbevex.http.ApiURL;
import com.solbevex.http.HttpResponseHandler;
import com.solbevex.http.HttpTask;
import com.solbevex.ui.MainActivity;
import com.solbevex.ui.TypefaceSpan;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ActSocialNetworkLogin extends Activity implements OnClickListener {
	/**
	 * Created in setUpNumaAccount and cancelled only after the profile is saved.
	 */
	ProgressDialog progressDialog;
	/**
	 * imagePath is set in fetchUserDetails and token in getNumaProfile; both are read later by
	 * NumaProfileHandler.
	 */
	String imagePath,token;
	
	 
	/**
	 * The one request in flight; each new request cancels an unfinished earlier one.
	 */
	HttpTask currentTask;
	
	/**
	 * Built in onCreate; NumaProfileHandler saves through its own new SessionManager, not this
	 * one.
	 */
	public SessionManager session;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		session= new SessionManager(this);
		
		 // getActionBar returns null when the theme has no action bar, which would make the next
		 // call throw.
		 ActionBar bar = getActionBar();
       
        bar.setBackgroundDrawable(
        	    getResources().getDrawable(R.drawable.gradient_actionbar));
       bar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        connectToFB();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	
    

    /**
     * Receives activity results, including the Facebook login started in connectToFB.
     */
    protected void onActivityResult(int requestCode, int responseCode,Intent intent) {
    	Log.d("requestCode",requestCode+"");
    	Log.d("responseCode",responseCode+"");
    	
    	// finish only marks the activity to close; the rest of this method still runs after a
    	// cancel.
    	if(responseCode==RESULT_CANCELED){
    		finish();
    	}
    	// The session must see the result to complete its login before its state is checked below.
    	if (Session.getActiveSession() != null)
            Session.getActiveSession().onActivityResult(this, requestCode,responseCode, intent);

        Session currentSession = Session.getActiveSession();
        
        // try to restore from cache if there is not an active session
        if (currentSession == null || currentSession.getState().isClosed()) {
            Session session = new Session.Builder(this).build();
            Session.setActiveSession(session);
            currentSession = session;
            Log.d("Session Expiry Date",session.getExpirationDate()+"");
            
        }
       
		// Only an open session goes on: openActiveSession with the login UI allowed registers a
		// callback, and each call of it sends a /me request whose user, when not null, goes to
		// fetchUserDetails.
		if (currentSession.isOpened()) {
			
			Session.openActiveSession(this, true, new Session.StatusCallback() {

				// callback when session changes state
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					// make request to the /me API
					Request.newMeRequest(session, new Request.GraphUserCallback() {

						@Override
						public void onCompleted(GraphUser user,
								Response response) {

							if (user != null) {
								fetchUserDetails(user);
							}

						}
					}).executeAsync();
					

				}
			});
		}

}

		@Override
		public void onClick(View v) {
			
			
		}
		
		/**
		 * Reuses the active Facebook session unless it is missing or closed, in which case a new
		 * one is built and made active.
		 */
		public void connectToFB(){
			
			 Session currentSession = Session.getActiveSession();
		        if (currentSession == null || currentSession.getState().isClosed()) {
		            Session session = new Session.Builder(this).build();
		            Session.setActiveSession(session);
		            currentSession = session;
		        }
		       
	    		// An already open session is cleared and MainActivity started directly, without
	    		// the backend login below; this activity is not finished.
	    		if (currentSession.isOpened()) {
	    			Log.d("session is opened", "opend sesson");
	    			
	    			System.out.println(currentSession.getExpirationDate());
	    			currentSession.closeAndClearTokenInformation();
                    Intent intent= new Intent(this,MainActivity.class);
                    startActivity(intent);
	    			
	        	}
	    		 else if (!currentSession.isOpened()) {
	    			  
	    			 // SUPPRESS_SSO makes the login use the web dialog rather than the Facebook
	    			 // app; with no callback, the outcome is picked up in onActivityResult. Only
	    			 // public_profile is requested.
	    			 Session.OpenRequest op = new Session.OpenRequest(this);
			            op.setLoginBehavior
			            (SessionLoginBehavior.SUPPRESS_SSO);
			            op.setCallback(null);

			            List<String> permissions = new ArrayList<String>();
			            permissions.add("public_profile");
			            
			            op.setPermissions(permissions);

			            // A further new session replaces whichever one was chosen above, and the
			            // login is opened on it.
			            Session session = new Session.Builder(this).build();
			            Session.setActiveSession(session);
			            session.openForPublish(op);
	 	        		   
	            }
		}
		
		

		/**
		 * Only logs; the callback that drives the login is the anonymous one in onActivityResult.
		 */
		public void call(Session session, SessionState state, Exception exception) {
			Log.d("In Call", "In call");
			
			return;
		}

		
		
		
		/**
		 * Reads the Facebook user's names, id and email, and builds the square profile picture
		 * address from the id into imagePath for saving later. Country and gender are read only
		 * for logging; just first name, last name, email and id go to setUpNumaAccount.
		 */
		public void fetchUserDetails(GraphUser user){
			Log.d("user is", "User"+user);  
            Log.d("username", "name"+user.getFirstName());
            Log.d("birthday", "birthday"+user.getBirthday());
            Log.d("email", "email"+user.getProperty("email"));
            
			    String name = user.getFirstName();
			    String lastName=user.getLastName();
			    String id = user.getId();
			    imagePath="https://graph.facebook.com/"+id+"/picture?type=square";
			   	String email=(String) user.getProperty("email");
			    user.getBirthday();
				String country = (String) user.getProperty("country");
				Log.d("Country", "Country is "+country);
				String gender=(String) user.getProperty("gender");
				System.out.println("lastname"+lastName);
				System.out.println("email"+email);
				System.out.println("name"+name);
				System.out.println("id"+id);
				
				setUpNumaAccount(name,lastName,email,id,new NumaAccountHandler());
				 
              
		}
		
		
		/**
		 * Remembers the token for NumaProfileHandler, then sends a GET for the profile through a
		 * new HttpTask, handing each outcome to the given handler.
		 */
		public void getNumaProfile(String email,String token,final NumaProfileHandler handler) 
		 {		this.token=token;
		 		// Email and token are appended without URL encoding: email e and token t give
		 		// ApiURL.GETNUMAPROFILE + e + "?token=" + t.
		 		String profileURL=ApiURL.GETNUMAPROFILE+email+"?token="+token;
			    HttpGet localHttpGet = new HttpGet(profileURL); 
		       try{
		    	   
		    	  if (currentTask != null && currentTask.getStatus() != AsyncTask.Status.FINISHED) {
					currentTask.cancel(true);
				}
		    	  currentTask = new HttpTask(ApiURL.HTTP_HOST, new HttpResponseHandler() {
					
					public void handleException(Exception paramException) {
						Log.e("Exception:", "" + paramException);
						handler.handleException(paramException);
					}

					public void handleResponse(JSONObject paramJSONObject) throws IOException {
						Log.d("response", "" + paramJSONObject);
						handler.handleResponse(paramJSONObject);
						
		              } 

					});
		    	  
		    	  currentTask.execute(new HttpUriRequest[] { localHttpGet });
		       }
		       catch (Exception localException)
		       {
		    	   Log.e("", "" + localException);
		        } 
			 
			 
		 }
		    
		
		 /**
		  * On error, shows the message and closes this activity.
		  */
		 class NumaProfileHandler implements HttpResponseHandler
			{

				@Override
				public void handleException(Exception paramException) {
					Toast.makeText(ActSocialNetworkLogin.this, paramException.getMessage(), Toast.LENGTH_LONG).show();
					ActSocialNetworkLogin.this.finish();
				}

				@SuppressWarnings("deprecation")
				@Override
				public void handleResponse(JSONObject json) throws IOException {
					HashMap<String, String> userProfile=new HashMap<String, String>();
           	    	 String userAddress=null,
           	    			deviceManufacturer=null,deviceModel=null,profile_ID=null,profile_City = null,
           	    			profile_Country= null,profile_Date_Of_Birth = null, device_ID = null, first_name = null,
           	    			last_name = null,gender = null,height = null,height_unit= null,mobile = null,weight = null,weight_unit= null,
           	    			state= null,zip= null;
           	    	
           		   try {
           			   Log.d("dataObject",""+json);
           			 JSONObject dataObject=json.getJSONObject("data");
           	    	 
           			 
           	    	 if(dataObject.has("id") && dataObject.getString("id")!=null){
           	    		profile_ID=dataObject.getString("id");
           	    		System.out.println(profile_ID);}
           	    	 if(dataObject.has("city") && dataObject.getString("city")!=null){
           	    		profile_City=dataObject.getString("city");
           	    		System.out.println(profile_City);}
           	    	 if(dataObject.has("country") && dataObject.getString("country")!=null){
           	    		profile_Country=dataObject.getString("country");
           	    		System.out.println(profile_Country);}
           	    	 if(dataObject.has("date_of_birth") && dataObject.getString("date_of_birth")!=null){
           	    		 String dateOfBirth =dataObject.getString("date_of_birth");
           	    		 // Keeps the part before the first T, so YYYY-MM-DDThh:mm:ss becomes
           	    		 // YYYY-MM-DD; a value without T is kept whole.
           	    		 String dateParts []= dateOfBirth.split("T");
           	    		profile_Date_Of_Birth=dateParts[0];
           	    		System.out.println(profile_Date_Of_Birth);
           	    		 
           	    		 }
           	    	 if(dataObject.has("device_id") && dataObject.getString("device_id")!=null){
           	    		device_ID=dataObject.getString("device_id");
           	    		System.out.println(device_ID);}
           	    	 if(dataObject.has("first_name") && dataObject.getString("first_name")!=null){
           	    		first_name=dataObject.getString("first_name");
           	    		System.out.println(first_name);}
           	    	 if(dataObject.has("gender") && dataObject.getString("gender")!=null){
           	    		gender=dataObject.getString("gender");
           	    		System.out.println(gender);}
           	    	 if(dataObject.has("height") && dataObject.getString("height")!=null){
           	    		height=dataObject.getString("height");
           	    		System.out.println(height);}
           	    	 if(dataObject.has("height_unit") && dataObject.getString("height_unit")!=null){
           	    		height_unit=dataObject.getString("height_unit");
           	    		System.out.println(height_unit);}
           	    	 if(dataObject.has("last_name") && dataObject.getString("last_name")!=null){
           	    		last_name=dataObject.getString("last_name");
           	    		System.out.println(last_name);}
           	    	 if(dataObject.has("mobile") && dataObject.getString("mobile")!=null){
           	    		mobile=dataObject.getString("mobile");
           	    		System.out.println(mobile);}
           	    	 if(dataObject.has("state") && dataObject.getString("state")!=null){
           	    		state=dataObject.getString("state");
           	    		System.out.println(state);}
           	    	 if(dataObject.has("weight") && dataObject.getString("weight")!=null){
           	    		weight=dataObject.getString("weight");
           	    		System.out.println(weight);}
           	    	 if(dataObject.has("weight_unit") && dataObject.getString("weight_unit")!=null){
           	    		weight_unit=dataObject.getString("weight_unit");
           	    		System.out.println(weight_unit);}
           	    	 if(dataObject.has("zip") && dataObject.getString("zip")!=null){
           	    		zip=dataObject.getString("zip");
           	    		System.out.println(zip);}
           	    	 if(dataObject.has("device_model") && dataObject.getString("device_model")!=null){
           	    		deviceModel=dataObject.getString("device_model");
           	    		System.out.println(deviceModel);}
           	    	 if(dataObject.has("device_manufacturer") && dataObject.getString("device_manufacturer")!=null){
           	    		deviceManufacturer=dataObject.getString("device_manufacturer");
           	    		System.out.println(deviceManufacturer);}
           	    	 if(dataObject.has("address") && dataObject.getString("address")!=null){
           	    		 userAddress=dataObject.getString("address");
           	    		System.out.println(userAddress);}
           	    	
           			 // Map keys differ from the JSON keys in places: id is stored as userID and
           			 // device_id as deviceID, and image_Path comes from the Facebook step.
           			 userProfile.put("userID",profile_ID);
           	    	 userProfile.put("city",profile_City);
           	    	 userProfile.put("country",profile_Country);
           	    	 userProfile.put("date_of_birth",profile_Date_Of_Birth);
           	    	 userProfile.put("deviceID",device_ID);
           	    	 userProfile.put("first_name",first_name);
           	    	 userProfile.put("last_name",last_name);
           	    	 userProfile.put("gender",gender);
           	    	 userProfile.put("height",height );
           	    	 userProfile.put("height_unit",height_unit );
           	    	 userProfile.put("mobile",mobile );
           	    	 userProfile.put("weight",weight );
           	    	 userProfile.put("weight_unit",weight_unit );
           	    	 userProfile.put("state",state );
           	    	 userProfile.put("zip", zip);
           	    	 userProfile.put("device_model",deviceModel );
           	    	 userProfile.put("device_manufacturer",deviceManufacturer );
           	    	 userProfile.put("address",userAddress );
           	    	 userProfile.put("image_Path",imagePath); 
	           	    	 // Closes the dialog from setUpNumaAccount before leaving.
	           	    	 progressDialog.cancel();
	           	    	 SessionManager session= new SessionManager(ActSocialNetworkLogin.this);
	           	    	 
	           	    	 // The user id saved with the token is the backend id, not the Facebook
	           	    	 // id.
	           	    	 session.setAllUserDetails(userProfile);
	           	    	 session.setUserAccountDetails(token, userProfile.get("userID"));
	           	    	 // Stored as the string "true", not a boolean.
	           	    	 session.setFaceBookLoginStatus("true");
	           	    	Intent intent=new Intent(ActSocialNetworkLogin.this.getBaseContext(),MainActivity.class);
	     	    		startActivity(intent);
	     	    		// finishAffinity closes this activity and those below it in the task, so
	     	    		// Back from MainActivity does not return to the login flow.
	     	    		ActSocialNetworkLogin.this.finishAffinity();
           			 
           			 
           			 }
           		   catch(Exception e) {
      				}

          		 	}
				
			}
		    
		 /**
		  * Handles the backend login reply.
		  */
		 class NumaAccountHandler implements HttpResponseHandler
			{

				@Override
				public void handleException(Exception paramException) {
					Toast.makeText(ActSocialNetworkLogin.this.getBaseContext(), paramException.getMessage(), Toast.LENGTH_LONG).show();
					ActSocialNetworkLogin.this.finish();
				}

				@Override
				public void handleResponse(JSONObject json) throws IOException {

					try {
						// status is compared as text; org.json's getString turns a numeric 200
						// into "200". Any other status shows the message and closes the screen;
						// with status "200", data.email and data.token start the profile fetch. A
						// reply with no status key makes the else branch throw a JSONException,
						// which is only printed.
						if(json.has("status") && !json.getString("status").equalsIgnoreCase("200"))
							
						{
							Toast.makeText(ActSocialNetworkLogin.this, json.getString("message"), Toast.LENGTH_LONG).show();
							ActSocialNetworkLogin.this.finish();
						}
						else if(json.getString("status").equalsIgnoreCase("200"))
						{
							JSONObject data = json.getJSONObject("data");
							getNumaProfile(data.getString("email"), data.getString("token"), new NumaProfileHandler());
						}
					}
					catch (JSONException e) {
						
						e.printStackTrace();
					}
					
					
				}
		 }
		 
		 /**
		  * Clears the Facebook token first, so the Facebook session is not kept once its details
		  * are read. Then shows a non-cancelable progress dialog whose whole title uses the
		  * Oswald-Bold font, and posts first_name, last_name, email and profile_id as JSON to
		  * ApiURL.FACEBOOKLOGIN.
		  */
		 public void setUpNumaAccount(String firstName,String lastName,String email,String profileID,final NumaAccountHandler handler) 
		 {		Session.getActiveSession().closeAndClearTokenInformation();
				SpannableString sTitle= new SpannableString("Please Wait ... ");
				sTitle.setSpan(new TypefaceSpan(ActSocialNetworkLogin.this, "Oswald-Bold.ttf"), 0, sTitle.length(),        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				progressDialog = ProgressDialog.show(ActSocialNetworkLogin.this, "", sTitle);
				progressDialog.setCancelable(false);
		 
		 		HttpPost localHttpPost = new HttpPost(ApiURL.FACEBOOKLOGIN); 
			    StringEntity se;
			    JSONObject json_user = new JSONObject();
		       try{
		    	   
		          json_user.put("first_name", firstName);
		          json_user.put("last_name", lastName);
		          json_user.put("email", email);
		          json_user.put("profile_id", profileID);
		         

		          // The explicit UTF-8 charset keeps non-ASCII names intact in the body.
		          se = new StringEntity(json_user.toString(), "UTF-8");
		          localHttpPost.setEntity(se);
		    	  
		    	  if (currentTask != null && currentTask.getStatus() != AsyncTask.Status.FINISHED) {
					currentTask.cancel(true);
				}
		    	  // Logs each outcome and passes it unchanged to the given handler.
		    	  currentTask = new HttpTask(ApiURL.HTTP_HOST, new HttpResponseHandler() {
					
					public void handleException(Exception paramException) {
						Log.e("Exception:", "" + paramException);
						handler.handleException(paramException);
					}

					public void handleResponse(JSONObject paramJSONObject) throws IOException {
						Log.d("responsessssssssss", "" + paramJSONObject);
						handler.handleResponse(paramJSONObject);
						
		              } 

					});
		    	  
		    	  currentTask.execute(new HttpUriRequest[] { localHttpPost });
		       }
		       catch (Exception localException)
		       {
		    	   Log.e("", "" + localException);
		        } 
			 
			 
		 }


		/**
		 * Downloads a bitmap from the first URL off the UI thread and sets it on the ImageView in
		 * onPostExecute; on failure a null bitmap is set, which clears the view.
		 */
		private class LoadProfileImage extends AsyncTask<String, Void, Bitmap> {
		    ImageView bmImage;

		    public LoadProfileImage(ImageView bmImage) {
		        this.bmImage = bmImage;
		    }

		    protected Bitmap doInBackground(String... urls) {
		        String urldisplay = urls[0];
		        Bitmap mIcon11 = null;
		        try {
		            InputStream in = new URL(urldisplay).openStream();
		            mIcon11 = BitmapFactory.decodeStream(in);
		        } catch (Exception e) {
		            Log.e("Error", e.getMessage());
		            e.printStackTrace();
		        }
		        return mIcon11;
		    }

		    protected void onPostExecute(Bitmap result) {
		        bmImage.setImageBitmap(result);
		    }
}
		
}
