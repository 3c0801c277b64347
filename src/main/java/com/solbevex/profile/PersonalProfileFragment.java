/*
 * Shows and edits the user's personal profile (birth date, gender, height and weight with their
 * units) and saves it. onCreateView builds the form, fills it from the SessionManager through
 * getANDsetPersonalDetails, and wires the listeners; the spinner listeners and DateSetListener
 * keep the unit, gender and age fields current. On Save, checkValidation gates the flow: the
 * values are converted to centimetres and kilograms and written to a connected band, then
 * SendHttpRequestTask posts a multipart form. That form includes a photo copied in by
 * onActivityResult while the session's picture-changed flag is set. A successful response writes
 * the entered values back into the session, so the next getANDsetPersonalDetails shows them.
 */
package com.solbevex.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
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
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torbenix.numafitversiontwo.R;
import com.solbevex.account.SessionManager;
import com.solbevex.device.BLEDataProcessor;
import com.solbevex.http.ApiURL;
import com.solbevex.http.HttpClient;
import com.solbevex.track.CustomDialog;
import com.solbevex.track.SpinnerAdapter;
import com.solbevex.track.UploadData;
import com.solbevex.track.ViewSpinner;
import com.solbevex.ui.TypefaceSpan;
import com.solbevex.ui.UnAuthorizeUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalProfileFragment extends Fragment {

	Spinner spgender, spheight, spweight;
	EditText dob, weight, height;
	Button Edit, Save;
	LinearLayout layout;
	TextView Name;
	ImageView editInfo;
	/**
	 * Whole years from the birth date to today, set by DateSetListener or by
	 * getANDsetPersonalDetails, and sent to the band on Save.
	 */
	int age;
	SpinnerAdapter genderAdapter;
	SpinnerAdapter heightAdapter;
	SpinnerAdapter weightAdapter;
	SessionManager manager;
	CustomDialog ringProgressDialog;
	String strHeight;
	String strWeight;
	/**
	 * These three hold the spinner selections and serve as the unit keys for conversion,
	 * validation and upload; getANDsetPersonalDetails overwrites both unit fields with the session
	 * values, which may be null.
	 */
	String strGender = "male";
	String strWeightType = "kgs";
	String strHeightType = "cms";
	/**
	 * Bitmap of the most recently picked photo, shown in editInfo; the upload decodes the file
	 * again into its own local variable.
	 */
	Bitmap b;
	static final int PICK_PHOTO = 1;

	/* Number of full years between two dates */
	public static int getDiffBetYears(Date first, Date last) {
		Calendar firstDate = getCalendar(first);
		Calendar secDate = getCalendar(last);

		// Starts from the calendar-year difference and takes one off if the last date's month and
		// day come before the first's. Example: first 15/08/2000, last 10/08/2024 gives 24, months
		// equal and 15 > 10, so 23.
		int diff = secDate.get(Calendar.YEAR) - firstDate.get(Calendar.YEAR);
		if (firstDate.get(Calendar.MONTH) > secDate.get(Calendar.MONTH)
				|| (firstDate.get(Calendar.MONTH) == secDate
						.get(Calendar.MONTH) && firstDate.get(Calendar.DATE) > secDate
						.get(Calendar.DATE))) {
			diff--;
		}
		return diff;

	}

	/* GetCalendar */
	public static Calendar getCalendar(Date date) {
		// Locale.US only picks the calendar kind; the fields read here are year, month and day of
		// month.
		Calendar cal = Calendar.getInstance(Locale.US);
		cal.setTime(date);
		return cal;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View V = inflater.inflate(R.layout.lay_profile_personal_details,
				container, false);
		manager=new SessionManager(getActivity().getApplicationContext());
		Typeface myFont = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Oswald-Regular.ttf");
		dob = (EditText) V.findViewById(R.id.personaldob);
		weight = (EditText) V.findViewById(R.id.weightedittext);
		height = (EditText) V.findViewById(R.id.heightedittext);
		spweight = (Spinner) V.findViewById(R.id.spweight);
		spheight = (Spinner) V.findViewById(R.id.spheight);
		spgender = (Spinner) V.findViewById(R.id.spgender);
		Save = (Button) V.findViewById(R.id.btnsavepersonalprofile);
		Edit = (Button) V.findViewById(R.id.btnpersonalprofileedit);
		layout = (LinearLayout) V.findViewById(R.id.personalprofilelayout);
		editInfo = (ImageView) V.findViewById(R.id.editInfo);
		dob.setTypeface(myFont);
		weight.setTypeface(myFont);
		height.setTypeface(myFont);
		Save.setTypeface(myFont);
		Edit.setTypeface(myFont);
		GradientDrawable sd1 = (GradientDrawable) Save.getBackground();
		sd1.setColor(Color.parseColor("#1abc9c"));
		GradientDrawable sd11 = (GradientDrawable) Edit.getBackground();
		sd11.setColor(Color.parseColor("#e74c3c"));
		weight.setRawInputType(InputType.TYPE_CLASS_PHONE);
		height.setRawInputType(InputType.TYPE_CLASS_PHONE);
		// TYPE_NULL keeps the keyboard from opening, so the date picker below is the only way to
		// enter a birth date.
		dob.setInputType(InputType.TYPE_NULL);
		dob.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Calendar c = Calendar.getInstance();
				
				int mYear = c.get(Calendar.YEAR);
				int mMonth = c.get(Calendar.MONTH);
				int mDay = c.get(Calendar.DAY_OF_MONTH);
				System.out.println("the selected " + mDay);
				// The picker opens on today's date, not on the stored birth date.
				DatePickerDialog dialog = new DatePickerDialog(getActivity(),AlertDialog.THEME_HOLO_LIGHT ,new DateSetListener(),
						mYear, mMonth, mDay);
				dialog.show();
			}
		});
		List<String> genderList = new ArrayList<String>();
		genderList.add("Male");
		genderList.add("Female");
		genderAdapter = new SpinnerAdapter(getActivity(), genderList);
		spgender.setAdapter(genderAdapter);
		List<String> weightList = new ArrayList<String>();
		weightList.add("kgs");
		weightList.add("lbs");
		weightAdapter = new SpinnerAdapter(getActivity(), weightList);
		spweight.setAdapter(weightAdapter);

		List<String> heightList = new ArrayList<String>();
		heightList.add("cms");
		heightList.add("inches");
		heightAdapter = new SpinnerAdapter(getActivity(), heightList);
		spheight.setAdapter(heightAdapter);
		Edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The Edit button only closes the host activity and discards unsaved input.
				getActivity().finish();

			}
		});
		
		Save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean res = checkValidation();
				if (res) {
					
					// Write the physical data to the band if one is connected
					if(manager.isBandConnected()){
						byte finalGender;
						int finalWeight;
						int finalHeight;
						// Converts to centimetres and kilograms before writing to the band.
						// Example: 70 inches gives round(177.8) = 178 cm; 150 lbs gives
						// round(68.04) = 68 kg.
						if(strHeightType.equalsIgnoreCase("inches")){
							finalHeight=(int)Math.round(2.54*Integer.parseInt(height.getText().toString()));
						}else{
							finalHeight=Integer.parseInt(height.getText().toString());
						}
						if(strWeightType.equalsIgnoreCase("lbs")){
							finalWeight=(int)Math.round(0.45359237*Integer.valueOf(weight.getText().toString()));
						}else{
							finalWeight=Integer.valueOf(weight.getText().toString());
						}
						// Any gender string other than "male", ignoring case, is sent as 1.
						if(strGender.equalsIgnoreCase("male")){
							finalGender=0;
						}else{
							finalGender=1;
						}
						// age is set by DateSetListener and from a date restored from the session.
						// The byte cast keeps values up to 127 unchanged.
						boolean result = BLEDataProcessor.getInstance().setPhysic(finalHeight, finalWeight, (byte)age, finalGender, (byte)0);
						if(result){
							 Log.d("Physic Write", "Success");
							 // The flag is set true only on a successful write; if the band is
							 // connected but the write fails, the flag keeps its previous value.
							 manager.setPhsicWrite(true);
						}
					}else{
						 Log.d("Physic Write", "Pending");
						 manager.setPhsicWrite(false);
					}
					// The server upload runs whether or not the band write happened.
					new SendHttpRequestTask().execute();
				}
			}
		});
		spgender.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {

				ViewSpinner v = (ViewSpinner) view;
				if (v != null) {
					// The selection comes from the ViewSpinner's tag, not from the adapter
					// position, and that tag feeds the equalsIgnoreCase checks elsewhere.
					strGender = v.getTag().toString();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}

		});

		spheight.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {

				ViewSpinner v = (ViewSpinner) view;
				if (v != null) {
					strHeightType = v.getTag().toString();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}

		});

		spweight.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {

				ViewSpinner v = (ViewSpinner) view;
				if (v != null) {
					strWeightType = v.getTag().toString();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}

		});

		// Runs after the adapters and listeners are set, so the restored selections go through the
		// same listeners as user picks.
		getANDsetPersonalDetails(manager);

		weight.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable str) {
				// The phone-style keypad set above can type symbols, so each edit is checked and
				// any non-digit opens the dialog that trims it.
				boolean validate = validateString(str.toString());
				if (!validate) {
					showExceptionDialog(getActivity(), "SPECIAL CHARACTER FOUND",
							"INVALID INPUT", weight.getText().toString(), weight);
				}
			}

		});

		height.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable str) {
				boolean validate = validateString(str.toString());
				if (!validate) {
					showExceptionDialog(getActivity(), "SPECIAL CHARACTER FOUND",
							"INVALID INPUT", height.getText().toString(), height);
				}
			}
		});

		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				View focus = getActivity().getCurrentFocus();
				// Tapping the background closes the soft keyboard, if a view has focus.
				if (focus != null)
					inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
			}
		});
		// Tapping the photo picks a new one; the next Save uploads it.
		editInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
			}
		});
		return V;

	}

	/* The picked photo is copied into the app's files and marked for upload */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_PHOTO && resultCode == Activity.RESULT_OK) {
			try {
				// Each pick overwrites the same file in app-private storage, so only the latest
				// photo is kept; its path is what the upload decodes later.
				File file = new File(getActivity().getFilesDir(), "profile_photo");
				InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int n;
				// Copies the picked content in 4 KB chunks until read returns no more bytes.
				while ((n = in.read(buffer)) > 0)
					out.write(buffer, 0, n);
				in.close();
				out.close();
				b = BitmapFactory.decodeFile(file.getPath());
				editInfo.setImageBitmap(b);
				manager.setProfilePictureInformation(file.getPath(), "custom");
				// This flag makes the next SendHttpRequestTask attach the photo; a successful
				// response clears it.
				manager.setProfilePictureChanged(true);
			} catch (IOException e) {
				UploadData.showExceptionDialog(getActivity(), e.getMessage(), "EXCEPTION");
			}
		}
	}

	class DateSetListener implements DatePickerDialog.OnDateSetListener {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			String mYear = String.valueOf(year);
			String mMonth = String.valueOf(monthOfYear + 1);
			String mDay = String.valueOf(dayOfMonth);
			// DatePicker months start at zero, hence the +1, and day and month are padded to two
			// digits. Example: 5 March 1990 becomes "05/03/1990 ".
			if (dayOfMonth < 10) {

				mDay = "0" + mDay;

			}
			if (monthOfYear + 1 < 10) {

				mMonth = "0" + mMonth;
			}
			dob.setText("");
			dob.setText(new StringBuilder().append(mDay).append("/")
					.append(mMonth).append("/").append(mYear).append(" "));
			Date cd = new Date();
			// Formatting and re-parsing today drops the time of day; parse reads only the leading
			// date, so the trailing space in the field does no harm.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			String currentDate = sdf.format(cd);
			String userDate = dob.getText().toString();
			Date crDate;
			Date uDate;
			try {
				crDate = sdf.parse(currentDate);
				uDate = sdf.parse(userDate);
				age = getDiffBetYears(uDate, crDate);
				Log.d("User age is", "Age is " + age);
			} catch (ParseException e) {

				e.printStackTrace();
			}

		}
	}

	/**
	 * Missing keys leave their fields as they are, except the two unit fields, which are always
	 * overwritten.
	 */
	public void getANDsetPersonalDetails(SessionManager manager) {

		HashMap<String, String> personalDetails = new HashMap<String, String>();

		personalDetails = manager.getUserPersonalDetails();
		String dobValue = personalDetails.get("user_dob");
		String genderValue = personalDetails.get("user_gender");
		String heightValue = personalDetails.get("user_height");
		String height_type = personalDetails.get("user_height_type");
		String weightValue = personalDetails.get("user_weight");
		String weight_type = personalDetails.get("user_weight_type");

		strHeightType = height_type;
		strWeightType = weight_type;
		if (dobValue != null) {
			dob.setText(dobValue);
			try {
				// The stored birth date must be dd/MM/yyyy; if it cannot be parsed, age keeps its
				// previous value.
				age = getDiffBetYears(new SimpleDateFormat("dd/MM/yyyy").parse(dobValue), new Date());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if (genderValue != null) {
			spgender.setSelection(getIndex(spgender, genderValue));
		}
		if (heightValue != null) {
			height.setText(heightValue);
		}
		if (height_type != null) {
			spheight.setSelection(getIndex(spheight, height_type));
		}
		if (weightValue != null) {
			weight.setText(weightValue);
		}
		if (weight_type != null) {
			spweight.setSelection(getIndex(spweight, weight_type));
		}
	}

	private int getIndex(Spinner spinner, String spinnerValue) {
		SpinnerAdapter adapter = (SpinnerAdapter) spinner.getAdapter();
		return adapter.getPosition(spinnerValue);
	}

	/**
	 * Any empty field fails without a message. Otherwise the unit decides the range, and both ends
	 * are excluded, so the accepted values are 121–239 cms, 31–93 inches, 31–149 kgs and 67–329
	 * lbs; for example, 120 cms is rejected. Only the first failing check shows a toast.
	 */
	public boolean checkValidation() {
		boolean done = false;
		if (weight.getText().toString().equalsIgnoreCase("")
				|| height.getText().toString().equalsIgnoreCase("")
				|| dob.getText().toString().equalsIgnoreCase("")) {
			
		} else {
			// Digits only; a number too large for an int becomes Integer.MAX_VALUE, out of range.
			int heightValue = Double.valueOf(height.getText().toString()).intValue();
			int weightValue = Double.valueOf(weight.getText().toString()).intValue();
			Log.d("strHeightType", "" + strHeightType);
			// A unit string matching neither branch skips that range check entirely.
			if (strHeightType.equalsIgnoreCase("cms") && (heightValue <= 120 || heightValue >= 240)) {

				makeToast("Height must be  between 120-240 CMS");
			} else if (strHeightType.equalsIgnoreCase("inches") && (heightValue <= 30 || heightValue >= 94)) {

				makeToast("Height must be  between 30-94  inches");
			} else if (strWeightType.equalsIgnoreCase("kgs") && (weightValue <= 30 || weightValue >= 150)) {

				makeToast("Weight must be  between 30-150 KGS");
			} else if (strWeightType.equalsIgnoreCase("lbs") && (weightValue <= 66 || weightValue >= 330)) {

				makeToast("Weight must be  between 66-330 LBS");
			} else {
				done = true;
			}
		}
		return (done);
	}

	public void makeToast(String text) {
		Toast t = Toast.makeText(getActivity(), text, Toast.LENGTH_LONG);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}

	public boolean validateString(String str) {

		// True only when no character outside 0–9 is present; an empty string passes.
		Pattern p = Pattern.compile("[^0-9]");
		Matcher m = p.matcher(str);
		return (!m.find());
	}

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
		// The dialog cannot be cancelled, so the user must press OK, and pressing OK is what trims
		// the field.
		new AlertDialog.Builder(ctw)
				.setTitle(sTitle)
				.setMessage(sMessage)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Works on the text as it was when the dialog opened; setting it
								// fires the text watcher again, which checks the result anew.
								String res = RemoveInvalidIdentifier(originalText);
								ed.setText(res);
							}
						})
				.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).show();
		
	}

	/**
	 * Drops the last character, which is normally the one just typed. Example: "12a" becomes "12";
	 * an empty string is returned unchanged.
	 */
	public String RemoveInvalidIdentifier(String str) {
		String res;
		if (str.length() > 0) {
			res = str.substring(0, (str.length() - 1));
		} else {
			res = str;
		}
		return res;
	}

	class SendHttpRequestTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			
			// With no connection the task is cancelled before upload, so no progress dialog is
			// created.
			boolean is_connected = UploadData.checkConnectivity(getActivity());
			if (is_connected) {
				SpannableString sMessage = new SpannableString("Please Wait");
				sMessage.setSpan(new TypefaceSpan(getActivity(),
						"Oswald-Bold.ttf"), 0, sMessage.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ringProgressDialog = CustomDialog.show(getActivity(), sMessage, true, false);
			} else {
				UploadData.noConnectivityDialog(getActivity());
				cancel(true);
			}
		}

		@Override
		protected String doInBackground(String... params) {

			String url=ApiURL.POST_PROFILE;
			Log.d("manager",""+manager);
			Log.d("imagePath",""+manager.getImagePath());
			Log.d("Bitmap b",""+b);
			HashMap<String, String> userDetails = new HashMap<String, String>();
			userDetails = manager.getAllUserDetails();
			String responseData = null;

			try {
				// The form stores dd/MM/yyyy while the server gets yyyy-MM-dd. Example:
				// "05/03/1990 " is sent as "1990-03-05".
				SimpleDateFormat sdfNew = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
				Date Newdob = sdf.parse(dob.getText().toString());
				String DOB= sdfNew.format(Newdob);
				HttpClient client = new HttpClient(url);
				// The multipart session must be opened before any part is added and finished
				// before the response is read.
				client.connectForMultipart();
				client.addFormPart("user_id", userDetails.get("user_ID"));
				client.addFormPart("first_name", userDetails.get("first_name"));
				client.addFormPart("last_name", userDetails.get("last_name"));
				client.addFormPart("gender", strGender);
				client.addFormPart("date_of_birth", DOB);
				client.addFormPart("height", height.getText().toString());
				client.addFormPart("height_unit", strHeightType);
				client.addFormPart("weight_unit", strWeightType);
				client.addFormPart("weight", weight.getText().toString());
				client.addFormPart("city", userDetails.get("user_city"));
				client.addFormPart("state", userDetails.get("user_state"));
				client.addFormPart("zip", userDetails.get("user_zipcode"));
				client.addFormPart("mobile", userDetails.get("user_phoneno"));
				client.addFormPart("device_id", userDetails.get("user_device_id"));
				client.addFormPart("doc.device_model", userDetails.get("user_device_model"));
				client.addFormPart("doc.device_manufacturer", userDetails.get("user_device_manufacturer"));
				// The empty-string prefix turns a missing token into the text "null" instead of a
				// null part.
				client.addFormPart("token", "" + userDetails.get("token_ID"));
				
				Log.d("ProfilePictureChanged",""+manager.isProfilePictureChanged());
				if(manager.isProfilePictureChanged()){
					// Decodes the file stored by onActivityResult. The PNG format is lossless and
					// ignores the quality argument of 0.
					Bitmap b = BitmapFactory.decodeFile(manager.getImagePath());
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					b.compress(CompressFormat.PNG, 0, baos);// PNG
					client.addFilePart("profile_photo", "profile_photo.png", baos.toByteArray());
				}
				client.finishMultipart();
				responseData = client.getResponse();
				Log.d("data", "" + responseData);
			} catch(final Exception e){
				// Any failure, including a date parse error, leaves responseData null; the error
				// dialog must be posted to the UI thread because this runs in the background.
				if (ringProgressDialog.isShowing()) {
					ringProgressDialog.dismiss();
				}
				Log.d("INCATCH", "true");
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {

						UploadData.showExceptionDialog(getActivity(),e.getMessage(), "EXCEPTION");
					}
				});

			}
			return responseData;
		}

		@Override
		protected void onPostExecute(String data) {

			ringProgressDialog.dismiss();
			// The request failed and the error has already been shown
			if (data == null) {
				return;
			}
			try {
				JSONObject jObject = new JSONObject(data);
				// The status is compared as text, so a JSON number 200 also matches after
				// getString.
				String status = jObject.getString("status");
				if (status.equalsIgnoreCase("200")) {
					JSONObject profileObject = jObject.getJSONObject("data");
					String profile_Picture=null;
					if(profileObject.has("profile_picture")){
						profile_Picture=profileObject.getString("profile_picture");
						profile_Picture="http://"+profile_Picture;
					}
					Log.d("profilePicture Path",""+profile_Picture);
					manager.setProfilePictureInformation(profile_Picture, "custom");
					manager.setProfilePictureChanged(false);
					
					
					UploadData.showSuccessDialog(getActivity(), "UPDATED SUCCESSFULLY");

					HashMap<String, String> personalDetails = new HashMap<String, String>();
					// Saves the submitted values in the same keys getANDsetPersonalDetails reads,
					// so the form reopens with them.
					personalDetails.put("user_dob", dob.getText().toString());
					personalDetails.put("user_gender", strGender);
					personalDetails.put("user_height", height.getText().toString());
					personalDetails.put("user_height_type", strHeightType);
					personalDetails.put("user_weight", weight.getText().toString());
					personalDetails.put("user_weight_type", strWeightType);
					manager.setPersonalDetails(personalDetails);
				} else if (status.equalsIgnoreCase("401")) {
					String message = jObject.getString("message");
					// Only these exact token-expiry messages, ignoring case, invalidate the
					// session; other 401 messages are just shown to the user.
					if (message.equalsIgnoreCase("Token Not found") || message.equalsIgnoreCase("Access token has expired. Please login again") 
							||message.equalsIgnoreCase("Access token has expired")||message.equalsIgnoreCase("Access token has expired.")) {
						UnAuthorizeUser user = new UnAuthorizeUser();
						user.InvalidateToken();
					} else {
						UploadData.showErrorDialog(getActivity(), message);
					}
				} else {
					String message = jObject.getString("message");
					UploadData.showErrorDialog(getActivity(), message);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

}
