/*
 * Lets a user request a password reset by email. A click on submit checks connectivity, then the
 * address format; ForgetPassword then shows a progress dialog and posts the address as JSON on a
 * background HttpTask. The task's reply goes to ForgetPasswordHandler, which dismisses that dialog
 * and shows the server's message in an alert whose OK button closes the screen. The dialog and
 * currentTask fields are shared between the request and its handler, so the dialog must exist
 * before any reply arrives.
 */
package com.solbevex.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torbenix.numafitversiontwo.R;
import com.solbevex.http.ApiURL;
import com.solbevex.http.HttpResponseHandler;
import com.solbevex.http.HttpTask;
import com.solbevex.track.UploadData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ActForgotPassword extends Activity {
	
	
	Button  submitButton,cancelButton;
	EditText  emailAddress;
	TextView textDescription;
	ProgressDialog ringProgressDialog;
	
	/**
	 * Request in flight; an unfinished earlier request is cancelled before the next one starts.
	 */
	HttpTask currentTask;
	
	 public static boolean isEmailValid(String email)
	    {
	        boolean isValid = false;

	        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
	        CharSequence inputStr = email;

	        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
	        Matcher matcher = pattern.matcher(inputStr);
	        if (matcher.matches())
	        {
	            isValid = true;
	        }
	        return isValid;
	    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        setContentView(R.layout.lay_forgot_password); 
	        init();
	        
	        
	        submitButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				boolean res =UploadData.checkConnectivity(ActForgotPassword.this);
				if(res)
				{
				// The raw text is checked, so a leading or trailing space makes it fail even
				// though the trimmed form is what gets sent.
				if(isEmailValid(emailAddress.getText().toString())){
								
					// Sent lower-cased with the default locale.
					ForgetPassword(emailAddress.getText().toString().trim().toLowerCase(Locale.getDefault()),new ForgetPasswordHandler());
					}
				else{
                    Toast.makeText(ActForgotPassword.this, "Enter a Valid Email Address", Toast.LENGTH_LONG).show();
                }
				}
				else
				{
				// Offline: no request is made and no progress dialog is shown.
				UploadData.noConnectivityDialog(ActForgotPassword.this);
				}
			}
		});
	        
	        cancelButton.setOnClickListener(new OnClickListener()
	        {

				@Override
				public void onClick(View v) {
					finish();
				}
	        	
	        });
	}
	
	/**
	 * Must run after setContentView, since the views are looked up in the inflated layout; the
	 * bold font is loaded from assets once and shared by all four views.
	 */
	public void init()
	{
		emailAddress=(EditText) findViewById(R.id.forgetPasswordEmailAddress);
		submitButton=(Button) findViewById(R.id.btnForgetPasswordDone);
		cancelButton=(Button) findViewById(R.id.btnForgetPasswordCancel);
		textDescription=(TextView) findViewById(R.id.forgetPasswordtextDescription);
		Typeface Font = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Bold.ttf");
		emailAddress.setTypeface(Font);
		submitButton.setTypeface(Font);
		textDescription.setTypeface(Font);
		cancelButton.setTypeface(Font);
	}
	
	
	 /**
	  * Every server reply ends here, and pressing OK finishes the activity.
	  */
	 public void showAlertResponseMessage(String text)
		{
		 
		 new AlertDialog.Builder(this)
		
          .setTitle("Forgot Password")
          .setMessage(text)
          .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
              	finish();
              }
          })    

          .setIcon(R.drawable.app_icon)
           .show();
		}
	 
	 public void  ForgetPassword (String email,final ForgetPasswordHandler handler) 
	 {
		 // Shown before the request is built; only ForgetPasswordHandler dismisses it.
		 ringProgressDialog= ProgressDialog.show(ActForgotPassword.this, "", "Please Wait");
		 // Only the path is given here; HttpTask gets the host from ApiURL.HTTP_HOST.
		 HttpPost localHttpPost = new HttpPost("/api/oauth/forgot_password"); 
		 StringEntity se;
	     JSONObject json_user = new JSONObject();

	     try{
	    	 
	            json_user.put("email", email);

	          se = new StringEntity(json_user.toString());
	          localHttpPost.setEntity(se);
	    	  
	    	  if (currentTask != null && currentTask.getStatus() != AsyncTask.Status.FINISHED) {
				currentTask.cancel(true);
			}
	    	  // Logs each outcome, then forwards it unchanged to the given handler.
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
	    	  
	    	  currentTask.execute(new HttpUriRequest[] { localHttpPost });
	       }
	       catch (Exception localException)
	       {
	    	   Log.e("", "" + localException);
	        } 
		 
	 }
	 
	 /**
	  * Dismisses the progress dialog on both outcomes. A reply of {"data":{"message":"M"}} shows
	  * M; without a data key the top-level message is shown. If neither form holds a message, the
	  * JSONException is only printed and no alert appears, so the screen stays open.
	  */
	 class ForgetPasswordHandler implements HttpResponseHandler
		{

			@Override
			public void handleException(Exception paramException) {
				UploadData.showExceptionDialog(ActForgotPassword.this, paramException.getMessage(),"Exception");
				ringProgressDialog.dismiss();
			}

			@Override
			public void handleResponse(JSONObject json) throws IOException {
				ringProgressDialog.dismiss();
				 String msg = null;
	             			 
	           try {
	        	   if(json.has("data"))
	        	   {
	        		   JSONObject data=json.getJSONObject("data");
		        	   msg=data.getString("message");
		        	   showAlertResponseMessage(msg);
	        	   }
	        	   else
	        	   {
	        		msg= json.getString("message");
	        		showAlertResponseMessage(msg);
	        	   }
					}
	           catch (JSONException e) {
					
					e.printStackTrace();
				}
			}
			
			
		}
	
    /**
     * Shows the message entry of a HashMap carried in msg.obj; any other object type in obj fails
     * the cast with a ClassCastException.
     */
    @SuppressLint("HandlerLeak")
	class ForgotPasswordHandler extends Handler
	{

    	@Override
		public void handleMessage(Message msg) {
			HashMap<String, String> map=new HashMap<String, String>();
			map=(HashMap<String, String>) msg.obj;
			
			
			showAlertResponseMessage(map.get("message"));
			
		
    	}
    	
	}
    

}
