/*
 * Runs the sign-in screen. It checks two input fields, posts the email and password as JSON
 * through an HttpTask, and turns a successful reply into an account registered with
 * AccountManager, which is then returned to the authenticator caller. A sign-in tap goes through
 * the connectivity and empty-field checks, starts the loading animation, then goes through
 * registerUser and userSignIn, and SignInHandler parses the reply and calls finishLogin.
 * paccountName and paccountPassword are stored before the request and read back when the reply
 * arrives. myAnimationDrawable1 must be started before any handler callback runs, because each
 * handler branch stops it.
 */
package com.solbevex.account;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbenix.numafitversiontwo.R;
import com.solbevex.http.ApiURL;
import com.solbevex.http.HttpResponseHandler;
import com.solbevex.http.HttpTask;
import com.solbevex.track.UploadData;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in screen: sends the credentials to the server and, on success, adds
 * the account to the AccountManager.
 */

public class AuthenticatorActivity extends AccountAuthenticatorActivity {
	
	ImageView box;
	Point p;
	RelativeLayout containerLayout;
	Button signinbtn, signinfacebookbtn;
	TextView signintitle, signinnewuser, forgotpassword, signinpassword;

	private AnimationDrawable myAnimationDrawable1;
	public static final String KEY_ERROR_MESSAGE = "ERR_MSG";
	
	/**
	 * Intent extra key that carries the typed password from SignInHandler to finishLogin, where it
	 * becomes the account password.
	 */
	public static final String PARAM_USER_PASS = "USER_PASS";

	static final int CUSTOM_DIALOG_ID = 0;

	/**
	 * Request code checked in onActivityResult; a matching OK result closes this screen.
	 */
	private final int REQ_SIGNUP = 1;
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Latest sign-in request; kept so a new tap can cancel one that is still running.
	 */
	private HttpTask currentTask;

	private AccountManager mAccountManager;
	/**
	 * Token type later passed to setAuthToken in finishLogin; it comes from the intent or falls
	 * back to a default.
	 */
	private String mAuthTokenType;
	/** The Intent extra to store the account name. */
	public static final String ARG_ACCOUNT_NAME = "NUMAFORCE";
	/** The Intent extra to store the account type. */
	public static final String ARG_ACCOUNT_TYPE = "ACCOUNT_TYPE";
	/** The Intent extra to store the auth token type. */
	public static final String ARG_AUTH_TYPE = "AUTH_TYPE";
	/** The Intent extra telling whether a new account is being added. */
	public static final String ARG_IS_ADDING_NEW_ACCOUNT = "IS_ADDING_ACCOUNT";

	/**
	 * Set in registerUser and read later by SignInHandler, because the reply arrives
	 * asynchronously after the fields may have changed.
	 */
	String paccountName;
	String paccountPassword;
	EditText email, password;
	User u;
	
	private static final String REGISTRATION_URL = "http://google.com";
	private WebView webView;
	private ProgressDialog ringProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds the content, so this order
		// is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.lay_act_signin);

		init();

		mAccountManager = AccountManager.get(getBaseContext());

		String accountName = getIntent().getStringExtra(ARG_ACCOUNT_NAME);
		mAuthTokenType = getIntent().getStringExtra(ARG_AUTH_TYPE);
		// With no ARG_AUTH_TYPE extra, the token type defaults to "Full access", the same value
		// the login actions pass.
		if (mAuthTokenType == null)
			mAuthTokenType = "Full access";
		// Pre-fills the email field when the caller names an existing account, e.g. when signing
		// in again.
		if (accountName != null) {
			email.setText(accountName);
		}

		signinbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The offline case is checked first, so validation and the network call are
				// skipped and only a toast appears.
				boolean is_connected = UploadData.checkConnectivity(getBaseContext());
				if (is_connected) {
					boolean res = checkValidation();
					if (res) {
						
						// The animation is started before the request so that the handler
						// callbacks always have a running drawable to stop.
						incrementalHorizontalLoading();
						registerUser();
										}else
					{
						Toast toast = Toast.makeText(getApplicationContext(),
								"EMAIL/PASSWORD CANNOT BE EMPTY",
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
						toast.show();
					}
							} else
				{
					Toast toast = Toast.makeText(getApplicationContext(),
							"No Internet Connection", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});

		forgotpassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent =new  Intent(getBaseContext(),ActForgotPassword.class);
				startActivity(intent);
			}
		});
		signinnewuser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent i = new Intent(getBaseContext(),SignUpActivity.class);
				// Forwards every extra this activity was started with, so sign-up receives the
				// same account and token-type arguments.
				i.putExtras(getIntent().getExtras());
				startActivity(i);
			}
		});


		signinfacebookbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				boolean is_connected = UploadData.checkConnectivity(getBaseContext());
				if (is_connected) {
					// Social login is started only when connectivity is present; otherwise the
					// same toast as normal sign-in is shown.
					Intent intent =new  Intent(getApplicationContext(),ActSocialNetworkLogin.class);
					startActivity(intent);
									} else
				{
					Toast toast = Toast.makeText(getApplicationContext(),
							"No Internet Connection", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});

		containerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				//It will hide keypad when clicked outside edittext.
				InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(AuthenticatorActivity.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

			}
		});
	}

	public void init()
	{
		// One bold font from the app assets is applied to the seven text views bound below.
		Typeface myFont = Typeface.createFromAsset(getAssets(),"fonts/Lato-Bold.ttf");

		box = (ImageView) findViewById(R.id.incrementingBoxView);
		email = (EditText) findViewById(R.id.signinEmailAddress);
		password = (EditText) findViewById(R.id.signinPassword);
		forgotpassword=(TextView)findViewById(R.id.textForgotPassword);
		signinbtn = (Button) findViewById(R.id.signinRegisterbtn);
		signinfacebookbtn = (Button) findViewById(R.id.signinFaceBookBtn);
		signintitle = (TextView) findViewById(R.id.textsigninnewusertitle);
		signinnewuser = (TextView) findViewById(R.id.textsigninnewuser);
		containerLayout = (RelativeLayout) findViewById(R.id.container);

		email.setTypeface(myFont);
		password.setTypeface(myFont);
		forgotpassword.setTypeface(myFont);
		signinbtn.setTypeface(myFont);
		signinfacebookbtn.setTypeface(myFont);
		signintitle.setTypeface(myFont);
		signinnewuser.setTypeface(myFont);

		// The layout must give both buttons shape backgrounds; the cast to GradientDrawable throws
		// otherwise. Only the fill color is replaced, so the shape from the layout is kept.
		GradientDrawable signinBtnBackground = (GradientDrawable) signinbtn.getBackground();
		signinBtnBackground.setColor(getResources().getColor(R.color.login_button_bgcolor));

		GradientDrawable facebookBtnBackground = (GradientDrawable) signinfacebookbtn.getBackground();
		facebookBtnBackground.setColor(getResources().getColor(R.color.facebook_button_bgcolor));

	}
	public boolean checkValidation()
	{
		// Uses only an exact empty-string test, so whitespace counts as filled: an email of "  "
		// with password "x" returns true and the request is still sent.
		if(!email.getText().toString().equalsIgnoreCase("")
				&& !password.getText().toString().equalsIgnoreCase(""))
		{
			return  true;
		}else
		{
			return  false;
		}


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every other request code or result is passed on to the default handling.
		if (requestCode == REQ_SIGNUP && resultCode == RESULT_OK) {
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Handles the sign-in button. Sends username/password to the server for
	 * authentication. The UI is updated depending on the server response.
	 */
	public void registerUser() {
		String userName = ((EditText) findViewById(R.id.signinEmailAddress))
				.getText().toString().toLowerCase();
		String userPass = ((EditText) findViewById(R.id.signinPassword))
				.getText().toString();

		
		SessionManager sessionManager = new SessionManager(getApplicationContext());
		// The stored first-login flag for this username picks the branch, but both actions call
		// userSignIn with the same name, token type and handler, so the request is identical
		// either way.
		boolean is_first_login=	sessionManager.getFirstLoginStatusForAccount(userName);

		Log.d("userName", "" + userName);
		Log.d("result", "" + is_first_login);
		// The lower-cased name is kept, so the AccountManager account is created under the
		// lower-case form.
		paccountName = userName;
		paccountPassword = userPass;
		if (is_first_login) {
			System.out.println("NormalLogin Attempt");
			NormalLoginAction(userName, userPass);
		}
		else {
			System.out.println("FirstLogin Attempt");
			FirstLoginAction(userName, userPass);
		}
	}
	 public void FirstLoginAction(String accountName,String accountPassword)
	 {
		 String name = "NumaForce";
		 userSignIn(name, accountName, accountPassword, "Full access",new SignInHandler());
	 }
	 public void NormalLoginAction(String userName,String userPass)
	 {
		 String name = "NumaForce";
		 userSignIn(name, userName, userPass, "Full access",new SignInHandler());
	 }

	private void finishLogin(Intent intent) {
		Log.d("authlog", TAG + "> finishLogin");

		// All values are read back from the extras that SignInHandler put into the intent.
		String accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
		Log.d("AccountName iSSSSSS", "" + accountName);
		String accountPassword = intent.getStringExtra(PARAM_USER_PASS);
		final Account account = new Account(accountName, intent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));

		// The only caller in this file is SignInHandler, which always sets this flag to true, so
		// that path adds the account and stores the token.
		if (intent.getBooleanExtra(ARG_IS_ADDING_NEW_ACCOUNT, false)) {
			Log.d("authlog", TAG + "> finishLogin > addAccountExplicitly");
			String authtoken = intent.getStringExtra(AccountManager.KEY_AUTHTOKEN);
			String authtokenType = mAuthTokenType;

			// Creating the account on the device and setting the auth token we got
			// (Not setting the auth token will cause another call to the server to authenticate the user)
			mAccountManager.addAccountExplicitly(account, accountPassword, null);
			mAccountManager.setAuthToken(account, authtokenType, authtoken);
		} else {
			Log.d("authlog", TAG + "> finishLogin > setPassword");
			mAccountManager.setPassword(account, accountPassword);
		}
		// Hands the extras back to the AccountManager request that opened this screen, and also
		// sets a normal activity result before closing.
		setAccountAuthenticatorResult(intent.getExtras());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Close the app when back click happen from this page. So user doesn't get
	 * back on the login page
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Closes this activity and those below it in the task that share its affinity, so Back
		// leaves the app instead of revealing earlier screens.
		finishAffinity();
		super.onBackPressed();
	}

	public void UsedEmailDialog(Context context, String message) {
		// The OK listener has an empty body, so pressing it only dismisses the dialog.
		new AlertDialog.Builder(context)
				.setTitle("Error")
				.setMessage(message)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();
	}
	public void userSignIn(String name,String email,String pass,String authType,SignInHandler handler)
	{
		// The request body is a JSON object with exactly two keys, email and password, posted to
		// the sign-in endpoint.
		HttpPost httpPost = new HttpPost(ApiURL.USERSIGNIN);
		JSONObject json_user = new JSONObject();
		try {
			json_user.put("email", email);
			json_user.put("password", pass);
			StringEntity entity = new StringEntity(json_user.toString());
			httpPost.setEntity(entity);
			// A previous request that has not finished is cancelled before a new one is created,
			// so currentTask always refers to the latest tap.
			if(this.currentTask != null && this.currentTask.getStatus() != AsyncTask.Status.FINISHED)this.currentTask.cancel(true);
			this.currentTask = new HttpTask(ApiURL.HTTP_HOST,new HttpResponseHandler() {
				@Override
				public void handleException(Exception paramException) {
					Log.e("Exception:", "" + paramException);
					// Both callbacks only log and then delegate, so the passed handler decides how
					// the UI reacts.
					handler.handleException(paramException);
				}

				@Override
				public void handleResponse(JSONObject json) throws IOException {
					// The response carries the auth token, so its content is not logged
					Log.d("response", "received");
					handler.handleResponse(json);
				}
			});
			this.currentTask.execute(new HttpUriRequest[]{httpPost});

		} catch (Exception e) {
			// Failures while building the request are only logged here; neither handler method is
			// called for them.
			Log.d("Exception ID", "" + e.getMessage());
		}
	}
	public void incrementalHorizontalLoading()
	{
		box.setVisibility(View.VISIBLE);
		// The ImageView's drawable must be an AnimationDrawable. It is stored in a field so the
		// response handler can stop it later.
		myAnimationDrawable1 = (AnimationDrawable) box.getDrawable();
		myAnimationDrawable1.start();

	}
	/**
	 * Interprets the sign-in reply. Every branch, including exceptions, stops the animation and
	 * hides the box before showing a result.
	 */
	class SignInHandler implements HttpResponseHandler {
		@Override
		public void handleException(Exception paramException) {
			// Shows the exception message in a dialog; JSON parsing errors from handleResponse
			// arrive here too.
			UploadData.showExceptionDialog(AuthenticatorActivity.this,paramException.getMessage(),"Exception");
			myAnimationDrawable1.stop();
			box.clearAnimation();
			box.setVisibility(View.GONE);
		}

		@Override
		public void handleResponse(JSONObject json) throws IOException {
			try {
				// The status is compared as a string. With org.json, a numeric 200 is read as
				// "200", so both forms count as success.
				String status_response = json.getString("status");
				if (status_response.equalsIgnoreCase("200")) {
					if (json.has("data")) {
						JSONObject dataObject = json.getJSONObject("data");
						// All five data keys are required; if any is missing, getString throws
						// JSONException and the user sees the exception dialog instead of signing
						// in.
						String rtoken = dataObject.getString("token");
						String remail = dataObject.getString("email");
						String _id = dataObject.getString("_id");
						String rexpires = dataObject.getString("expires");
						String rcreated = dataObject.getString("created");
						// Of the parsed values, only the token is used further, as the auth token
						// handed to finishLogin.
						User createdUser = new User(0, rtoken, remail, _id, rexpires, rcreated);
						// The account type comes from the intent that started this screen and
						// becomes the type of the created Account.
						final String mAccountType = getIntent().getStringExtra(ARG_ACCOUNT_TYPE);
						Log.e("", mAccountType);
						final Bundle data = new Bundle();
						final Intent res = new Intent();
						data.putString(AccountManager.KEY_ACCOUNT_NAME, paccountName);
						data.putString(AccountManager.KEY_ACCOUNT_TYPE, mAccountType);
						data.putString(AccountManager.KEY_AUTHTOKEN, createdUser.getToken());
						data.putString(PARAM_USER_PASS, paccountPassword);
						data.putBoolean(ARG_IS_ADDING_NEW_ACCOUNT, true);

						// The animation is stopped before finishLogin, because finishLogin ends
						// the activity.
						res.putExtras(data);
						myAnimationDrawable1.stop();
						box.clearAnimation();
						box.setVisibility(View.GONE);
						finishLogin(res);
					} else {
						// A success status without a data object is shown as an error using the
						// server's message. The reply must contain a message key, or JSONException
						// follows.
						String message = json.getString("message");
						String status = json.getString("status");
						UploadData.showCustomDialog(AuthenticatorActivity.this,"Error",message);
						myAnimationDrawable1.stop();
						box.clearAnimation();
						box.setVisibility(View.GONE);
					}
				} else {
					// Any non-"200" status shows the server message; a reply that has no message
					// key falls through to handleException.
					String message = json.getString("message");
					UploadData.showErrorDialog(AuthenticatorActivity.this,message);
					myAnimationDrawable1.stop();
					box.clearAnimation();
					box.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				handleException(e);
			}
		}
	}
}
