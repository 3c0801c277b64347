/*
 * Collects an email address, checks it against a regular expression and posts it as a JSON body to
 * the sign-up endpoint through an HttpTask. A click on the sign-up button checks connectivity
 * first, then the address, and only then calls CreateAccount. CreateAccount shows the progress
 * dialog held in ringProgressDialog and passes the reply to a SignUpHandler. That handler
 * dismisses the progress dialog and shows an information or error dialog whose OK button finishes
 * the activity. Because currentTask is shared, starting a new sign-up cancels an unfinished
 * earlier request first.
 */
package com.solbevex.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends Activity  {
	private String TAG = getClass().getSimpleName();

	Button signUp,cancel;
	EditText signUpEmailAddress;
	TextView textDescription;
	 /**
	  * Holds the latest request so that CreateAccount can cancel it if it is still running when
	  * another sign-up starts.
	  */
	 HttpTask currentTask;
		/**
		 * Set by CreateAccount before the request starts and dismissed by SignUpHandler on both
		 * the response and the exception path.
		 */
		ProgressDialog ringProgressDialog;
	
	/**
	 * Case-insensitive, so the [A-Z]{2,} ending also takes lowercase. It accepts "a.b@x-y.co" but
	 * rejects a final label shorter than two letters.
	 */
	public static boolean isEmailValid(String email) {
		boolean isValid = false;

		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
		CharSequence inputStr = email;

		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	private String mAccountType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.lay_act_signup);

		// getStringExtra gives null when the launching intent has no such extra.
		mAccountType = getIntent().getStringExtra("ACCOUNT_TYPE");
		
		// One typeface is loaded from assets and shared by the description and both buttons.
		Typeface Font = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Bold.ttf");
		textDescription = (TextView) findViewById(R.id.signuptextDescription);

		signUp = (Button) findViewById(R.id.btnSignUpDone);
		cancel = (Button) findViewById(R.id.btnSignUpCancel);

		
		textDescription.setTypeface(Font);
		signUp.setTypeface(Font);
		cancel.setTypeface(Font);
		
		signUpEmailAddress = (EditText) findViewById(R.id.signupEmailAddress);

				signUp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Connectivity is checked before the address, so an offline user sees the
					// connectivity dialog even when the address is invalid.
					boolean is_connected = UploadData.checkConnectivity(SignUpActivity.this);
					if (is_connected) {
						if (isEmailValid(signUpEmailAddress.getText()
								.toString())) {
							// Validation runs on the text as typed, and the lowercased copy, using
							// the default locale, is what gets sent.
							CreateAccount(signUpEmailAddress.getText()
									.toString().toLowerCase(Locale
									.getDefault()), new SignUpHandler());
						} else {

							Toast.makeText(SignUpActivity.this,
									"Enter a Valid Email Address",
									Toast.LENGTH_SHORT).show();

						}
					} else {
						UploadData.noConnectivityDialog(SignUpActivity.this);
					}

				}
			});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}
	
	/**
	 * The dialog is built on this activity rather than on the context argument, and its OK button
	 * finishes the activity, so both success and error replies end the sign-up screen.
	 */
	public void openDialog(Context context,String message,String title) {
		new AlertDialog.Builder(this)
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.show();
	}
	@Override
	public void onBackPressed() {
		// The caller sees back as a cancelled sign-up.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
	
	public void CreateAccount(String email,
			final SignUpHandler handler) {
		// Shown before the request is built, so the user is blocked until SignUpHandler dismisses
		// it.
		ringProgressDialog = ProgressDialog.show(this, "",
				"Please Wait");

		final HttpPost httpPost = new HttpPost(ApiURL.USERSIGNUP);
		final JSONObject json_user = new JSONObject();
		try {
			// The body is a single-field object, for example {"email":"a.b@x-y.co"}, sent as a
			// string entity.
			json_user.put("email", email);
			StringEntity se = new StringEntity(json_user.toString());
			httpPost.setEntity(se);
			// A task that is pending or running is cancelled so that only the newest request
			// reaches a handler.
			if (SignUpActivity.this.currentTask != null
					&& SignUpActivity.this.currentTask.getStatus() != AsyncTask.Status.FINISHED) {
				SignUpActivity.this.currentTask.cancel(true);
			}

			// The adapter logs each outcome and then passes it unchanged to the caller's handler.
			SignUpActivity.this.currentTask = new HttpTask(
					ApiURL.HTTP_HOST,
					new HttpResponseHandler() {
						@Override
						public void handleException(
								final Exception paramException) {

							Log.e("Exception:", paramException + "");

							handler.handleException(paramException);
						}

						@Override
						public void handleResponse(
								final JSONObject json)
								throws IOException {
							Log.d("response", json + "");

							handler.handleResponse(json);

						}
					});

			SignUpActivity.this.currentTask.execute(new HttpUriRequest[]{httpPost});

		} catch (Exception exception) {
			Log.e("", exception + "");
		}

	}

	
	/**
	 * A reply with a "data" object is treated as success and shows data.message. Any other reply
	 * must carry a top-level "message" and is shown as an error. If the expected key is missing,
	 * the JSONException is shown as the exception.
	 */
	class SignUpHandler implements HttpResponseHandler {
		@Override
		public void handleException(final Exception paramException) {

			// The exception's message text is shown, and it may be null if the exception carries
			// none.
			UploadData.showExceptionDialog(SignUpActivity.this,
					paramException.getMessage(), "Exception");
			ringProgressDialog.dismiss();
		}

		@Override
		public void handleResponse(final JSONObject json)
				throws IOException {
			
			// Dismissed before parsing, so the progress dialog is gone before either message
			// dialog appears.
			ringProgressDialog.dismiss();

			try {
				String msg ;
				if(json.has("data")){
					// A success reply looks like {"data":{"message":"..."}}, and the inner message
					// becomes the dialog text.
					msg = json.getJSONObject("data").getString("message");
					openDialog(SignUpActivity.this, msg,"INFORMATION");
				}else{
					msg = json.getString("message");
					openDialog(SignUpActivity.this, msg,"ERROR");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				// This reuses the handler's own exception path, which shows the JSON error and
				// calls dismiss on the progress dialog a second time.
				handleException(e);
			}
		}
	}
}
