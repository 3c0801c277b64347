/*
 * Shows the app's settings screen and saves each choice straight away through SessionManager.
 * onCreate first calls init, which builds the action bar, creates the manager, binds every view
 * and hides band rows when no wristband is stored. onCreate then copies the stored notification
 * flags and distance unit into the toggles and spinner, and wires the click handlers. Each toggle
 * writes its flag on tap, and the spinner writes the unit on selection. The reset button opens a
 * confirmation dialog only while a band is connected; confirming sends a reset to the band and
 * clears the real-time table.
 */
package com.solbevex.profile;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.torbenix.numafitversiontwo.R;
import com.solbevex.account.SessionManager;
import com.solbevex.device.BLEDBHelper;
import com.solbevex.device.BLEDataProcessor;
import com.solbevex.track.SpinnerAdapter;
import com.solbevex.track.ViewSpinner;
import com.solbevex.ui.TypefaceSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActSettings extends Activity {


	ImageView antilost, band;
	TextView textSmsNotify, textCallNotify, textBandVersion, textAntiLostNotify,
			textDistanceView,textbandreset;
	Button btnBandVersion, btnDone,btnReset;
	Spinner distanceSpinner;
	SpinnerAdapter distanceAdapter;
	ToggleButton callToggleButton, smsToggleButton,antilostToggleButton;
	TableRow smsrow, callrow, lostremind, distancerow, bandrow,resetrow;
	View smsview, callview, lostremindview, bandview, distanceview;
	SessionManager manager;
	/**
	 * Last unit tag picked in the spinner; it is only assigned and passed on inside the selection
	 * listener.
	 */
	String strUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_settings);
		// Must run before anything below, because it assigns manager and every view field these
		// lines use.
		init();

		// Only the true case is applied, so a false flag leaves each toggle in the state the
		// layout gives it.
		if (manager.is_call_Notify()) {
			callToggleButton.setChecked(true);
		}

		if (manager.is_sms_Notify()) {
			smsToggleButton.setChecked(true);
		}

		if (manager.is_antiLost_Notify()) {
			antilostToggleButton.setChecked(true);
		}

		// A click listener rather than a change listener, so the setChecked calls above do not
		// write the flags back; only a user tap does.
		smsToggleButton
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View arg0) {

						if (smsToggleButton.isChecked()) {
							manager.setSmsNotify(true);
						} else {
							manager.setSmsNotify(false);
						}
					}
				});

		// Maps the stored unit to a spinner position in the order init adds them: "m" gives 0,
		// "Km" gives 1, and any other value, "mi" included, gives 2. The match ignores case.
		String distanceUnit = manager.getDistanceUnit();

		if (distanceUnit.equalsIgnoreCase("m")) {
			distanceSpinner.setSelection(0);

		} else if (distanceUnit.equalsIgnoreCase("Km")) {

			distanceSpinner.setSelection(1);

		} else {

			distanceSpinner.setSelection(2);

		}

		callToggleButton
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (callToggleButton.isChecked()) {
							manager.setCallNotify(true);
						} else {
							manager.setCallNotify(false);
						}

					}
				});

		antilostToggleButton
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (antilostToggleButton.isChecked()) {
							manager.setAntiLostNotify(true);
						} else {
							manager.setAntiLostNotify(false);
						}

					}
				});
		btnBandVersion
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						showBandVersionDialog();

					}
				});
		
		// Reset needs a live band connection; without one the user only sees a centred long toast
		// and no dialog opens.
		btnReset.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				if(manager.isBandConnected())
				{
					showCustomDialog();
				}
				else
				{
					Toast t=Toast.makeText(ActSettings.this, "CONNECT BAND", Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
					
				}
				
			}
		});

		btnDone.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

	}

	/**
	 * Sets up the action bar and all view fields, hides band rows when no band is stored, applies
	 * fonts and button colours, and fills the unit spinner and hooks up its listener.
	 */
	public void init() {

		Typeface Font = Typeface.createFromAsset(getAssets(),
				"fonts/Oswald-Bold.ttf");

		ActionBar bar = getActionBar();
		bar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.gradient_actionbar));
		bar.setIcon(new ColorDrawable(getResources().getColor(
				android.R.color.transparent)));
		bar.setHomeButtonEnabled(true);
		// Shows the up arrow; its press reaches onOptionsItemSelected as android.R.id.home.
		bar.setDisplayHomeAsUpEnabled(true);

		SpannableString sTitle = new SpannableString("SETTINGS");

		sTitle.setSpan(new TypefaceSpan(this, "Oswald-Bold.ttf"), 0,
				sTitle.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		bar.setTitle(sTitle);

		// Built on the application context rather than the activity.
		manager = new SessionManager(getApplicationContext());
		antilost = (ImageView) findViewById(R.id.imgantilost);
		band = (ImageView) findViewById(R.id.imgband);

		textSmsNotify = (TextView) findViewById(R.id.txtsmsnotify);
		textCallNotify = (TextView) findViewById(R.id.txtcallnotify);
		textBandVersion = (TextView) findViewById(R.id.txtbandversion);
		textAntiLostNotify = (TextView) findViewById(R.id.txtantilostnotify);
		textDistanceView = (TextView) findViewById(R.id.txtviewdistance);
		textbandreset=(TextView) findViewById(R.id.txtreset);
		btnBandVersion = (Button) findViewById(R.id.bandVersion);
		btnDone = (Button) findViewById(R.id.btnDoneSettings);
		btnReset=(Button) findViewById(R.id.buttonreset);
		distanceSpinner = (Spinner) findViewById(R.id.distanceSpinner);

		smsToggleButton = (ToggleButton) findViewById(R.id.togglesmsnotify);
		callToggleButton = (ToggleButton) findViewById(R.id.togglecallnotify);
		antilostToggleButton = (ToggleButton) findViewById(R.id.toggleantilostnotify);

		smsrow = (TableRow) findViewById(R.id.smsnotifyrow);
		callrow = (TableRow) findViewById(R.id.callnotifyrow);
		lostremind = (TableRow) findViewById(R.id.antilostrow);
		distancerow = (TableRow) findViewById(R.id.viewDistancerow);
		bandrow = (TableRow) findViewById(R.id.bandversionrow);
		resetrow=(TableRow)findViewById(R.id.bandresetrow);
		

		smsview = (View) findViewById(R.id.smsview);
		callview = (View) findViewById(R.id.callview);
		lostremindview = (View) findViewById(R.id.antilostview);
		bandview = (View) findViewById(R.id.bandview);
		distanceview = (View) findViewById(R.id.distanceview);
		
		HashMap<String, String> wristBandDetails = manager
				.getWristBandDetails();

		// A null name means no wristband details are stored, which decides both the row hiding
		// below and the image swap further down.
		String wristBandName = wristBandDetails.get("wristbandName");
		
		// Hide band-related rows when no wristband is paired
		if(wristBandName == null){
			
			// The distance row and its divider are not in this list, so the unit setting stays
			// available without a band.
			smsrow.setVisibility(View.GONE);
			callrow.setVisibility(View.GONE);
			lostremind.setVisibility(View.GONE);
			bandrow.setVisibility(View.GONE);
			smsview.setVisibility(View.GONE);
			callview.setVisibility(View.GONE);
			lostremindview.setVisibility(View.GONE);
			bandview.setVisibility(View.GONE);
			resetrow.setVisibility(View.GONE);
			
		}

		

		textSmsNotify.setTypeface(Font);
		textCallNotify.setTypeface(Font);
		textBandVersion.setTypeface(Font);
		textAntiLostNotify.setTypeface(Font);
		textDistanceView.setTypeface(Font);
		btnBandVersion.setTypeface(Font);
		textbandreset.setTypeface(Font);
		btnDone.setTypeface(Font);
		btnReset.setTypeface(Font);
		
		// Each cast requires the button background to be a GradientDrawable shape; any other
		// drawable throws ClassCastException here.
		GradientDrawable sd1 = (GradientDrawable) btnDone.getBackground();
		sd1.setColor(Color.parseColor("#1abc9c"));
		
		GradientDrawable sd2 = (GradientDrawable) btnBandVersion.getBackground();
		sd2.setColor(Color.parseColor("#1abc9c"));
		
		GradientDrawable sd3 = (GradientDrawable) btnReset.getBackground();
		sd3.setColor(Color.parseColor("#1abc9c"));
		
		HashMap<String, String> wristband = manager.getWristBandDetails();
		
		// Guarded by the name from the first fetch, so the split below never runs on a missing
		// name.
		if (wristBandName != null) {

		// Takes the text before the first hyphen; for example "KY-1234" splits to "KY" and
		// matches, and so would "ky-..." since case is ignored. A name with no hyphen is compared
		// whole.
		if (wristband.get("wristbandName").split("-")[0].toString()
				.equalsIgnoreCase("KY")) {

			
			antilost.setImageResource(R.drawable.numa_settings_display_antilost);
			band.setImageResource(R.drawable.numa_settings_display);
			
		}
		}

		
		// The order here fixes the positions 0, 1 and 2 that onCreate selects from the stored
		// unit.
		List<String> distanceList = new ArrayList<String>();

		distanceList.add("m");
		distanceList.add("Km");
		distanceList.add("mi");

		distanceAdapter = new SpinnerAdapter(this, distanceList);

		distanceSpinner.setAdapter(distanceAdapter);
		
		distanceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {

				Log.d("IN Spinner Units", "Position" + pos);

				// The unit comes from the row view's tag, not from distanceList by pos, so each
				// row view must be a ViewSpinner with a non-null tag or this throws.
				ViewSpinner v = (ViewSpinner) view;
				strUnit = v.getTag().toString();

				Log.d("StrUnit", "" + strUnit);

				// A selection made in code, such as the setSelection in onCreate, can also arrive
				// here and store the same unit again.
				manager.setDistanceUnit(strUnit);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

	}

	/**
	 * Opens a titleless dialog on a transparent window and fills four value labels from the band
	 * hardware map. The headings use the bold font and the values use the regular one.
	 */
	public void showBandVersionDialog() {
		
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_band_version);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		
		HashMap<String, String> bandDetails = manager.getBandHardwareDetails();

		Typeface Font = Typeface.createFromAsset(getAssets(),
				"fonts/Oswald-Regular.ttf");
		Typeface BoldFont = Typeface.createFromAsset(getAssets(),
				"fonts/Oswald-Bold.ttf");

		Button Done = (Button) dialog.findViewById(R.id.btndonebandversion);
		TextView textFirmwareVersion = (TextView) dialog
				.findViewById(R.id.txtversioncheck);
		TextView textFirmWareVersionValue = (TextView) dialog
				.findViewById(R.id.txtversioncheckValue);
		TextView textHardwareVersion = (TextView) dialog
				.findViewById(R.id.txthardwareversioncheck);
		TextView textHardwareVersionValue = (TextView) dialog
				.findViewById(R.id.txthardwareversioncheckvalue);
		TextView textUniqueId = (TextView) dialog
				.findViewById(R.id.txtuniqueId);
		TextView textUniqueIdValue = (TextView) dialog
				.findViewById(R.id.txtuniqueIdValue);
		TextView textManufacturer = (TextView) dialog
				.findViewById(R.id.txtmanufacturer);
		TextView textManufacturerValue = (TextView) dialog
				.findViewById(R.id.txtmanufacturerValue);

		textFirmwareVersion.setTypeface(BoldFont);
		textFirmWareVersionValue.setTypeface(Font);
		textHardwareVersion.setTypeface(BoldFont);
		textHardwareVersionValue.setTypeface(Font);
		textManufacturer.setTypeface(BoldFont);
		textManufacturerValue.setTypeface(Font);
		textUniqueId.setTypeface(BoldFont);
		textUniqueIdValue.setTypeface(Font);
		
		// Each value is read by its own key; a key that is absent gives null text.
		textFirmWareVersionValue.setText(bandDetails.get("band_firmware"));
		textHardwareVersionValue.setText(bandDetails.get("band_hardware"));
		textManufacturerValue.setText(bandDetails.get("band_manufacturer"));
		textUniqueIdValue.setText(bandDetails.get("band_unique_id"));

		Done.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Closes only this dialog; the settings screen stays open underneath.
				dialog.cancel();
			}
		});

		dialog.show();

	}
	
		
	/**
	 * Only the action-bar up arrow is handled, by closing the screen; any other item returns false
	 * so it keeps its default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			return true;

		}

		return false;
	}
		
	/**
	 * Asks for confirmation before a factory reset. Wrapping the context with MyTheme styles the
	 * AlertDialog, and the spans set the fonts of the title and message.
	 */
	public void showCustomDialog() {
		
		SpannableString sTitle = new SpannableString("RESET BAND");
		SpannableString sMessage = new SpannableString("Restore to factory settings ?");
		
		sTitle.setSpan(new TypefaceSpan(this, "Oswald-Bold.ttf"), 0,
				sTitle.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		sMessage.setSpan(new TypefaceSpan(this, "Oswald-Regular.ttf"), 0,
				sMessage.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
	    ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.MyTheme );
		new AlertDialog.Builder(ctw)
		.setTitle(sTitle)
	    .setMessage(sMessage)
	    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) { 
	           
	        	// The flag is stored before the reset is sent to the band.
	        	manager.setPhsicWrite(true);
	        	BLEDataProcessor.getInstance().resetDevice();
				// init is called with this activity before getInstance, so the helper is set up
				// before the table is removed.
				BLEDBHelper.init(ActSettings.this);
				BLEDBHelper.getInstance().RemoveRealTimeTable();
	        }
	     })
	    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
	        // Left empty: AlertDialog buttons dismiss the dialog on their own, so "no" just closes
	        // it with nothing changed.
	        public void onClick(DialogInterface dialog, int which) { 
	            
	        }
	     })
	    .setIcon(android.R.drawable.ic_dialog_info)
	     .show();
			
		
	    
	}

}
