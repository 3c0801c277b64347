/*
 * Shows the user's contact details (address, zip code, phone number), lets them be saved, and
 * uploads them to the server along with the rest of the profile stored in SessionManager.
 * onCreateView sets up the views, first fills the phone field from the device's line number, then
 * calls getANDsetContactDetails to overwrite the fields with any saved values. Save runs
 * SendHttpRequestTask. Its onPreExecute checks connectivity and shows a progress dialog,
 * doInBackground posts a multipart form (plus a PNG when the picture changed), and onPostExecute
 * parses the JSON reply. On status 200 the fields are locked and the new values are stored back in
 * the session.
 */
package com.solbevex.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torbenix.numafitversiontwo.R;
import com.solbevex.account.SessionManager;
import com.solbevex.http.ApiURL;
import com.solbevex.http.HttpClient;
import com.solbevex.track.CustomDialog;
import com.solbevex.track.UploadData;
import com.solbevex.ui.TypefaceSpan;
import com.solbevex.ui.UnAuthorizeUser;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactProfileFragment extends Fragment {

	Button Edit, Save;
	EditText Address, ZipCode, PhoneNo;
	/**
	 * Created in onPreExecute and dismissed either in the doInBackground catch or in
	 * onPostExecute, so the field is shared across both threads of the task.
	 */
	CustomDialog ringProgressDialog;
	/**
	 * Set in onCreateView and later read by SendHttpRequestTask, so the task needs onCreateView to
	 * have run first.
	 */
	SessionManager manager;
	LinearLayout layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		manager = new SessionManager(getActivity().getApplicationContext());
		View view = inflater.inflate(R.layout.lay_profle_contact_details,
				container, false);
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Oswald-Regular.ttf");
		Address = (EditText) view.findViewById(R.id.contactaddress);
		ZipCode = (EditText) view.findViewById(R.id.contactzipcode);
		PhoneNo = (EditText) view.findViewById(R.id.contactphoneNo);

		Edit = (Button) view.findViewById(R.id.btncontactprofileedit);
		Save = (Button) view.findViewById(R.id.btnsavecontactprofile);
layout=(LinearLayout)view.findViewById(R.id.contactlayout);
		Address.setTypeface(tf);
		ZipCode.setTypeface(tf);
		PhoneNo.setTypeface(tf);
		Edit.setTypeface(tf);
		Save.setTypeface(tf);
		// setRawInputType changes only the content type, so these fields get a phone keypad.
		ZipCode.setRawInputType(InputType.TYPE_CLASS_PHONE);
		PhoneNo.setRawInputType(InputType.TYPE_CLASS_PHONE);
		
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 
				// Hide the soft keyboard when the layout is tapped
			    InputMethodManager inputManager = (InputMethodManager)getActivity(). 
			                                          getSystemService(Context.INPUT_METHOD_SERVICE); 

			    View focus = getActivity().getCurrentFocus();
			    if (focus != null)
			    	inputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
				
			}
		});

		// The casts require the button backgrounds to be shape drawables; any other drawable type
		// throws ClassCastException here.
		GradientDrawable drawable = (GradientDrawable) Save.getBackground();
		drawable.setColor(Color.parseColor("#1abc9c"));
		GradientDrawable drawable1 = (GradientDrawable) Edit.getBackground();
		drawable1.setColor(Color.parseColor("#e74c3c"));
		/**
		 * Get User PhoneNo
		 */
		TelephonyManager tMgr = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number may return null, for example when the SIM does not expose a number; the
		// field then stays empty unless a saved number fills it below.
		String mPhoneNumber = tMgr.getLine1Number();

		if (mPhoneNumber != null)
			PhoneNo.setText("" + mPhoneNumber);

		// Edit closes the hosting activity instead of making the fields editable.
		Edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		Save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SendHttpRequestTask().execute();

			}
		});

		// Runs after the telephony lookup, so a saved phone number replaces the device number; a
		// null saved value leaves the device number in place.
		getANDsetContactDetails(manager);

		return view;
	}

	/**
	 * Get Contact Details from the SessionManager and show them
	 * 
	 * @param manager
	 */
	public void getANDsetContactDetails(SessionManager manager) {
		// The empty map is replaced at once by the one the session returns.
		HashMap<String, String> contactProfiledetails = new HashMap<String, String>();

		contactProfiledetails = manager.getContactDetails();
		String strAddress = contactProfiledetails.get("user_address");
		String strZipcode = contactProfiledetails.get("user_zipcode");
		String strPhoneNo = contactProfiledetails.get("user_phoneno");

		// Each field is set only for a non-null value, so missing keys leave whatever text the
		// field already holds.
		if (strAddress != null) {

			Address.setText(strAddress);
		}
		if (strZipcode != null) {

			ZipCode.setText(strZipcode);
		}
		if (strPhoneNo != null) {

			PhoneNo.setText(strPhoneNo);
		}

	}

	/**
	 * Send User Details to Server
	 */

	class SendHttpRequestTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {

			// Runs on the UI thread. When there is no connection, cancel(true) makes AsyncTask
			// skip onPostExecute, so its dismiss of the never-created dialog is not reached.
			boolean is_connected = UploadData
					.checkConnectivity(getActivity());
			if (is_connected) {
				SpannableString sMessage =
	                    new SpannableString("Please Wait");
				sMessage.setSpan(
						new TypefaceSpan(getActivity(), "Oswald-Bold.ttf"),
						0, sMessage.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ringProgressDialog = CustomDialog.show(
						getActivity(), sMessage,
						true,false);
			} else {
				UploadData.noInternetAccessDialog(getActivity());
				cancel(true);
			}

		}

		@Override
		protected String doInBackground(String... params) {

			String data = null;
			String url = ApiURL.POST_PROFILE;
			Log.d("manager", "" + manager);
			Log.d("imagePath", "" + manager.getImagePath());
			HashMap<String, String> userDetails = new HashMap<String, String>();
			userDetails = manager.getAllUserDetails();
			try {
				HttpClient httpClient = new HttpClient(url);
				httpClient.connectForMultipart();
				httpClient.addFormPart("user_id", userDetails.get("user_ID"));
				httpClient
						.addFormPart("first_name", userDetails.get("first_name"));
				httpClient.addFormPart("last_name", userDetails.get("last_name"));
				httpClient.addFormPart("gender", userDetails.get("user_gender"));
				httpClient.addFormPart("date_of_birth", userDetails.get("user_dob"));
				httpClient
						.addFormPart("height", userDetails.get("user_height"));
				httpClient.addFormPart("height_unit",
						userDetails.get("user_height_type"));
				httpClient.addFormPart("weight_unit",
						userDetails.get("user_weight_type"));
				httpClient
						.addFormPart("weight", userDetails.get("user_weight"));
				httpClient.addFormPart("city", userDetails.get("user_city"));
				httpClient.addFormPart("state", userDetails.get("user_state"));
				// Zip, mobile and address come from the EditTexts rather than the session, so the
				// text currently on screen is what gets sent.
				httpClient.addFormPart("zip", ZipCode.getText().toString());
				httpClient.addFormPart("mobile", PhoneNo.getText().toString());
				httpClient.addFormPart("device_id",
						userDetails.get("user_device_id"));
				httpClient.addFormPart("doc.device_model",
						userDetails.get("user_device_model"));
				httpClient.addFormPart("doc.device_manufacturer",
						userDetails.get("user_device_manufacturer"));
				// Concatenating with "" means a missing token is sent as the text "null".
				httpClient.addFormPart("token", "" + userDetails.get("token_ID"));
				httpClient.addFormPart("address", Address.getText().toString());

				/**
				 * Convert Image to Bitmap for Sending Data as Stream to Server
				 */

				if (manager.isProfilePictureChanged()) {
					// The image is re-encoded only when the session flags the picture as changed;
					// otherwise no file part is added.
					Bitmap b = BitmapFactory.decodeFile(manager.getImagePath());
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// PNG is lossless, so the quality argument 0 is ignored and does not degrade
					// the image.
					b.compress(Bitmap.CompressFormat.PNG, 0, baos);

					httpClient.addFilePart("profile_photo", "profile_photo.png",
							baos.toByteArray());
				}
				// Called after every part has been added and before getResponse reads the server
				// reply.
				httpClient.finishMultipart();

				data = httpClient.getResponse();
				Log.d("data", "" + data);

			} catch (Exception e) {

				// Runs on the worker thread, so the error dialog is posted with runOnUiThread.
				// With data left null, onPostExecute only dismisses the dialog and skips parsing.
				if (ringProgressDialog.isShowing()) {
					ringProgressDialog.dismiss();
				}
				Log.d("INCATCH", "true");
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						UploadData.showExceptionDialog(getActivity(),
								"Service Unavailable", "EXCEPTION");
					}
				});
				data = null;

			}
			return data;
		}

		@Override
		protected void onPostExecute(String data) {
			// Dismissed here for both the success and the failure path.
			ringProgressDialog.dismiss();
			String status = null;
			String message;

			if (data != null) {

				JSONObject jObject = null;
				try {

					jObject = new JSONObject(data);
					status = jObject.getString("status");
					// getString also returns numbers as text, so a status sent as the number 200
					// matches as well as the string "200".
					if (status.equalsIgnoreCase("200")) {
						JSONObject profileObject = jObject
								.getJSONObject("data");
						String profile_Picture = null;

						if (profileObject.has("profile_picture")) {
							profile_Picture = "http://"
									+ profileObject.getString("profile_picture");
						}
						manager.setProfilePictureInformation(profile_Picture,
								"custom");
						// Clearing the flag means the next save sends no image unless the picture
						// changes again.
						manager.setProfilePictureChanged(false);
						UploadData.showSuccessDialog(getActivity(),
								"UPDATED SUCCESSFULLY");
						// After a successful save the fields and Save are disabled and only Edit
						// stays active.
						Address.setEnabled(false);
						ZipCode.setEnabled(false);
						PhoneNo.setEnabled(false);
						Save.setEnabled(false);
						Edit.setEnabled(true);
						/**
						 * Set Contact Details TO HashMap and SessionManager
						 */

						HashMap<String, String> contactDetails = new HashMap<String, String>();
						// Saving the on-screen values means getANDsetContactDetails shows them the
						// next time the view is created.
						contactDetails.put("user_address", Address.getText()
								.toString());
						contactDetails.put("user_zipcode", ZipCode.getText()
								.toString());
						contactDetails.put("user_phoneno", PhoneNo.getText()
								.toString());
						manager.setContactDetails(contactDetails);
					} else if (status.equalsIgnoreCase("401")) {
						message = jObject.getString("message");
						// Only these four messages, compared without regard to case, invalidate
						// the token; any other 401 message is shown as an ordinary error.
						if (message.equalsIgnoreCase("Token Not found")
								|| message
										.equalsIgnoreCase("Access token has expired. Please login again")
								|| message
										.equalsIgnoreCase("Access token has expired")
								|| message
										.equalsIgnoreCase("Access token has expired.")) {
							UnAuthorizeUser user = new UnAuthorizeUser();
							user.InvalidateToken();

						} else {
							UploadData.showErrorDialog(getActivity(), message);
						}
					} else {
						// A reply without a "message" key throws JSONException here, which ends in
						// the catch below.
						message = jObject.getString("message");
						UploadData.showErrorDialog(getActivity(), message);
					}

				} catch (JSONException e) {
					// Parse failures are only printed, so no dialog tells the user anything went
					// wrong.
					e.printStackTrace();
				}

			}
		}

	}
}
