/*
 * Screen for logging one body-weight reading: the user types a value, picks a unit from a spinner,
 * and picks an hour with AM/PM from a time picker whose minute column is hidden. Saving runs
 * validateFields, checks the connection, and then UploadData posts a JSON body through an HttpTask
 * while keeping a TrackWeight copy in globalWeight. WeightTrackHandler gets the response. On
 * status 200 it stores that copy through BLEDBHelper; on certain 401 messages it invalidates the
 * token. The spinner and time listeners fill weightUnit and the two time views that UploadData
 * later reads.
 */
package com.solbevex.track;

import android.app.ActionBar;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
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
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ActWeightTrackFragment extends Activity {

    static final int TIME_DIALOG_ID = 1111;

    TextView dateTitle;
    RelativeLayout layout;
    TextView timeTextView;
    EditText weightEditText;
    TextView timeDetailTextView;
    Spinner spWeight;
    Button weightSaveButton;
    Button weightcancelButton;

    TextView titleWeight;
    TextView titleUnit;
    TextView titleTime;

    SpinnerAdapter unitAdapter;

    /**
     * Only one upload is kept in flight: UploadData cancels this task if it has not finished
     * before starting a new one.
     */
    private HttpTask currentTask;
    /**
     * Opened by UploadData and closed by WeightTrackHandler when either the response or an
     * exception arrives.
     */
    private CustomDialog ringProgressDialog;

    /**
     * Tag of the last real unit row chosen; stays null until the user picks a unit, because the
     * selection listener skips the placeholder at position 0.
     */
    String weightUnit;
    /**
     * Snapshot of the reading built in UploadData; it is written to the local database only after
     * the server answers with status 200.
     */
    TrackWeight globalWeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_track_weight);

        ActionBar bar = getActionBar();
        bar.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.gradient_actionbar));
        bar.setIcon(new ColorDrawable(getResources().getColor(
                android.R.color.transparent)));
        bar.setHomeButtonEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
        SpannableString sTitle = new SpannableString("WEIGHT TRACK");
        sTitle.setSpan(new TypefaceSpan(this, "Oswald-Bold.ttf"), 0,
                sTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bar.setTitle(sTitle);

        Typeface myFont = Typeface.createFromAsset(getAssets(),
                "fonts/Oswald-Regular.ttf");

        layout = (RelativeLayout) findViewById(R.id.mainweightlayout);

        titleWeight = (TextView) findViewById(R.id.titleweight);
        dateTitle = (TextView) findViewById(R.id.weightdateTitle);
        titleUnit = (TextView) findViewById(R.id.weighttitleunit);
        titleTime = (TextView) findViewById(R.id.weighttitletime);
        spWeight = (Spinner) findViewById(R.id.weightSpinner);
        timeTextView = (TextView) findViewById(R.id.weighttimeTextView);
        weightEditText = (EditText) findViewById(R.id.weightEditText);
        timeDetailTextView = (TextView) findViewById(R.id.weighttimeDetailTextView);
        weightSaveButton = (Button) findViewById(R.id.weightsaveButton);
        weightcancelButton = (Button) findViewById(R.id.weightcancel);

        titleWeight.setTypeface(myFont);
        titleUnit.setTypeface(myFont);
        titleTime.setTypeface(myFont);
        timeTextView.setTypeface(myFont);
        timeDetailTextView.setTypeface(myFont);
        dateTitle.setTypeface(myFont);
        weightEditText.setTypeface(myFont);
        weightSaveButton.setTypeface(myFont);
        weightcancelButton.setTypeface(myFont);

        // The casts rely on the layout giving both buttons shape drawable backgrounds; each button
        // then gets its own fill colour.
        GradientDrawable bgShape = (GradientDrawable) weightSaveButton.getBackground();
        bgShape.setColor(Color.parseColor("#31d4fd"));

        GradientDrawable bgShape1 = (GradientDrawable) weightcancelButton.getBackground();
        bgShape1.setColor(Color.parseColor("#fb5e93"));

        // Raw input type only switches the soft keyboard to a phone-style number pad and does not
        // filter what can be typed, so validateFields checks only for empty text.
        weightEditText.setRawInputType(InputType.TYPE_CLASS_PHONE);

        // Tapping the background hides the keyboard; getCurrentFocus returns null when no view has
        // focus, hence the check.
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager inputManager = (InputMethodManager) getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                View focused = ActWeightTrackFragment.this.getCurrentFocus();
                if (focused != null) {
                    inputManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                }
            }
        });

        // Index 0 is a placeholder: validateFields rejects position 0 and the selection listener
        // ignores it, so only the four real units can reach weightUnit.
        List<String> weightList = new ArrayList<String>();
        weightList.add("Select");
        weightList.add("oz");
        weightList.add("lbs");
        weightList.add("gms");
        weightList.add("kgs");
        unitAdapter = new SpinnerAdapter(ActWeightTrackFragment.this,
                weightList);
        spWeight.setAdapter(unitAdapter);

        // Fields are checked first, then a network connection, then actual internet access; each
        // failure shows its own toast or dialog and stops before any request is built.
        weightSaveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean res = validateFields();
                if (res) {
                    if (UploadData.checkConnectivity(ActWeightTrackFragment.this)) {
                        if (UploadData.isOnline()) {
                            UploadData(new WeightTrackHandler());
                        } else {
                            UploadData.noInternetAccessDialog(ActWeightTrackFragment.this);
                        }
                    } else {
                        UploadData.noConnectivityDialog(ActWeightTrackFragment.this);
                    }
                }
            }
        });

        addListenerOnSpinnerItemSelection();

        timeTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker opens at the current hour and minute; false selects the 12-hour
                // layout, which matches the AM/PM split done in TimeSetListener.
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker = new TimePickerDialog(
                        ActWeightTrackFragment.this, new TimeSetListener(), hour, minute, false);

                // Hide the minute spinner so only hours can be picked
                try {
                    // Finds the dialog's private mTimePicker field and then the picker's private
                    // mMinuteSpinner by name. If either name is absent the loops match nothing,
                    // and any reflection error is swallowed, so the dialog still opens with
                    // minutes visible.
                    Field[] timePickerDialogFields = mTimePicker.getClass()
                            .getDeclaredFields();
                    for (Field timePickerDialogField : timePickerDialogFields) {
                        if (timePickerDialogField.getName().equals("mTimePicker")) {
                            System.out.println("In IF"
                                    + timePickerDialogField.getName());
                            timePickerDialogField.setAccessible(true);
                            TimePicker timePicker = (TimePicker) timePickerDialogField.get(mTimePicker);
                            final Field[] timePickerFields = timePickerDialogField
                                    .getType().getDeclaredFields();
                            for (Field timePickerField : timePickerFields) {
                                Log.i("test", timePickerField.getName());
                                if ("mMinuteSpinner"
                                        .equals(timePickerField.getName())) {
                                    timePickerField.setAccessible(true);

                                    Object minuteSpinner = new Object();
                                    minuteSpinner = timePickerField.get(timePicker);
                                    ((View) minuteSpinner).setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                }

                mTimePicker.setTitle("Select Hours");
                mTimePicker.show();

            }
        });

        weightcancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Leaves without saving; nothing is posted.
                        ActWeightTrackFragment.this.finish();
                    }
                });
    }

    /**
     * Turns the chosen 24-hour time into 12-hour parts. For hour 14 and minute 0 it builds "14:0",
     * parses that to a Date, and formats it as "2:00 PM" under an English-style default locale.
     * The split then puts "2" in timeTextView and "PM" in timeDetailTextView, so the minutes are
     * not shown.
     */
    class TimeSetListener implements  TimePickerDialog.OnTimeSetListener {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            String time = String.valueOf(hourOfDay)+":"+String.valueOf(minute);

            SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
            SimpleDateFormat _12HourSDF = new SimpleDateFormat("h:mm a");
            Date _24HourDt = null;
            try {
                _24HourDt = _24HourSDF.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            System.out.println(_24HourDt);
            System.out.println(_12HourSDF.format(_24HourDt));

            // Splitting on a space relies on the "h:mm a" pattern putting exactly one space before
            // the AM/PM marker.
            String[] timeDetails = _12HourSDF.format(_24HourDt).split(" ");
            String[] HrsMinsDetails=timeDetails[0].split(":");

            timeTextView.setText(HrsMinsDetails[0]);
            timeDetailTextView.setText(timeDetails[1]);
        }
    }

    /**
     * Reads the edit text, weightUnit and both time views directly, so it must run only after
     * validateFields passes. consumed_time is the bare hour and consumed_time_unit the upper-cased
     * marker, for example "2" and "PM". The user id and token come from the account map held by
     * SessionManager.
     */
    public void UploadData(WeightTrackHandler handler) {

        SpannableString sMessage = new SpannableString("Please Wait");
        sMessage.setSpan(new TypefaceSpan(this, "Oswald-Bold.ttf"), 0,
                sMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ringProgressDialog = CustomDialog.show(this, sMessage, true, false);

        SessionManager manager = new SessionManager(this);
        HashMap<String, String> user = new HashMap<String, String>();
        user = manager.getUserAccountDetails();
        HttpPost localHttpPost = new HttpPost(ApiURL.TRACKFOOD);
        JSONObject json_user = new JSONObject();
        try {
            json_user.put("user_id", user.get("user_ID"));
            json_user.put("track_type", "Weight");
            json_user.put("unit", weightUnit);
            json_user.put("consumed_value",weightEditText.getText().toString());
            json_user.put("token", user.get("token_ID"));
            json_user.put("consumed_time",timeTextView.getText().toString());
            json_user.put("consumed_time_unit",timeDetailTextView.getText().toString().toUpperCase());

            // The local copy joins hour and marker as "2 PM" and stamps today's date in
            // day/month/year form using the default locale.
            globalWeight = new TrackWeight(weightEditText.getText().toString(),weightUnit,timeTextView.getText().toString()+" "+timeDetailTextView.getText().toString(),
                    new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date()));

            StringEntity se = new StringEntity(json_user.toString());
            localHttpPost.setEntity(se);

            // An earlier request that is still pending or running is cancelled so its handler
            // cannot fire after this one starts.
            if (currentTask != null && currentTask.getStatus() != AsyncTask.Status.FINISHED) {
                currentTask.cancel(true);
            }
            // Wraps the caller's handler only to add logging; both callbacks are passed straight
            // through.
            currentTask = new HttpTask(ApiURL.HTTP_HOST, new HttpResponseHandler() {
                @Override
                public void handleException(Exception paramException) {
                    Log.e("Exception:", paramException+"");
                    handler.handleException(paramException);
                }

                @Override
                public void handleResponse(JSONObject json) throws IOException {
                    Log.d("response", json+"");
                    handler.handleResponse(json);
                }
            });
            currentTask.execute(new HttpUriRequest[] { localHttpPost });

        } catch (Exception localException) {
            Log.e("", localException+"");
        }

    }

    public void addListenerOnSpinnerItemSelection() {
        spWeight.setOnItemSelectedListener(new CustomOnItemSelectedListener());
    }

    /**
     * Returns true only when the weight text is non-empty and a real unit is chosen. Checks stop
     * at the first failure, so empty text with no unit shows only the weight message.
     */
    public boolean validateFields() {
        boolean res = false;
        if (weightEditText.getText().toString().equalsIgnoreCase("")) {
            makeToast("Weight cannot be Empty");
        }
        else if (spWeight.getSelectedItemPosition() == 0) {
            makeToast("Please Select Weight Unit");
        } else {
            res = true;
        }
        return res;
    }

    public void makeToast(String label) {
        Toast t = Toast.makeText(this, label, Toast.LENGTH_LONG);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }

    class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public CustomOnItemSelectedListener() {
            super();
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {
            // At position 0 weightUnit keeps its previous value. Otherwise the unit string comes
            // from the tag of the selected row view, not from the list text.
            if (pos != 0) {
                ViewSpinner v = (ViewSpinner) view;
                weightUnit = v.getTag().toString();
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * The response body must hold a data object with string fields message and status. A missing
     * key throws JSONException, which is only printed; the progress dialog is already closed by
     * then.
     */
    class WeightTrackHandler implements HttpResponseHandler {
        @Override
        public void handleException(Exception paramException) {
            ringProgressDialog.dismiss();
            UploadData.showExceptionDialog(ActWeightTrackFragment.this, paramException.getMessage(),"Exception");
        }

        @Override
        public void handleResponse(JSONObject json) throws IOException {
            ringProgressDialog.cancel();
            try {
                JSONObject data = json.getJSONObject("data");
                String message = data.getString("message");
                String status = data.getString("status");
                if (status.equalsIgnoreCase("200")) {
                    // The helper is initialised with this activity before getInstance is called,
                    // then the snapshot from UploadData is saved.
                    BLEDBHelper.init(ActWeightTrackFragment.this);
                    BLEDBHelper.getInstance().saveTrackWeight(globalWeight);
                    UploadData.showSuccessDialog(ActWeightTrackFragment.this,message);
                }
                else if (status.equalsIgnoreCase("401")) {
                    // Only these exact messages, compared case-insensitively, are treated as a
                    // missing or expired token; any other 401 text is shown as an error.
                    if(message.equalsIgnoreCase("Token Not found") || message.equalsIgnoreCase("Access token has expired. Please login again") || message.equalsIgnoreCase("Access token has expired") || message.equalsIgnoreCase("Access token has expired.")) {
                        UnAuthorizeUser user = new UnAuthorizeUser();
                        user.InvalidateToken();
                    }else {
                        UploadData.showErrorDialog(ActWeightTrackFragment.this,message);
                    }
                }
                else {
                    UploadData.showErrorDialog(ActWeightTrackFragment.this,message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        switch (item.getItemId()) {
            // The action-bar up arrow closes the screen just as the cancel button does.
            case android.R.id.home:
                finish();
                res = true;
                break;

            default:
                res = super.onOptionsItemSelected(item);
        }

        return res;
    }
}
