/*
 * Shows and edits settings for the paired wrist band: a weekly alarm, a start/stop search for the
 * band, and a button that either searches for a band or forgets the current one. Alarm and band
 * state is kept in SessionManager, and alarm commands go to the band through
 * BLEDataProcessor.setClock. onCreateView restores the toggle and labels from the session.
 * Switching the alarm on opens showSelectAlarmDialog, where the spinner listener fills dayValue
 * and the time picker fills _24HourDt; its set button turns these into hour, minute and day-mask
 * bytes and stores the alarm as "day,h:mm a". Switching the alarm off parses that stored string
 * back before sending.
 */
package com.solbevex.profile;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.torbenix.numafitversiontwo.R;
import com.solbevex.account.SessionManager;
import com.solbevex.device.BLEDBHelper;
import com.solbevex.device.BLEDataProcessor;
import com.solbevex.device.BluetoothLeService;
import com.solbevex.device.SearchDevice;
import com.solbevex.device.domain.Alarm;
import com.solbevex.device.domain.AlarmDBHelper;
import com.solbevex.track.SpinnerAdapter;
import com.solbevex.track.ViewSpinner;
import com.solbevex.ui.MainActivity;
import com.solbevex.ui.TypefaceSpan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BandProfileFragment extends Fragment {
    Handler dHandler;
    TextView textAlaramInfo,textAlaramInfoTime,textFindBand,textDeviceID,deviceIDValue;
    Button connectdisconnect, findDevice;
    boolean serviceConnected,discoverServicesFlag,mSync;
    Button btnchkVersion;
    TextView textCheckVersion;
    TableRow bandversionrow;
    private BluetoothLeService mBluetoothLeService;
    ToggleButton alarmToggleButton,smsToggleButton,callToggleButton;
    RelativeLayout alarmInfo;
    SessionManager manager;
    /**
     * Default day name. The spinner listener overwrites it, and so does the day part of the stored
     * alarm string. getByteDay matches it without regard to case, so "Sunday" and "SUNDAY" give
     * the same mask.
     */
    String dayValue="Sunday";
    AlertDialog allPlansDialog;
    ListView allPlansList;
    /**
     * Null until a time is picked in the time picker. The set button refuses to proceed while it
     * is null. Nothing clears it afterwards, so a later dialog starts with the earlier pick.
     */
    Date _24HourDt = null;
    /**
     * Filled just before each setClock call. alarmSet is 1 on the set path.
     */
    byte alarmHour,alarmMinute,alarmDay,alarmSet;
    String TAG = "Personal BAND";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the host calls onCreateOptionsMenu and routes menu clicks to
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_band_settings, menu);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){

            case R.id.action_settings:
                Log.d("Tested True","true");
                Intent intent=new Intent(getActivity(),ActSettings.class);
                startActivity(intent);
                return true;

            default:
                break;
        }

        return false;
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        manager = new SessionManager(getActivity());
        dHandler = new Handler();

        View V = inflater.inflate(R.layout.lay_profile_band_details, container, false);
        textAlaramInfo=(TextView)V.findViewById(R.id.txtalarmInfo);
        // Loaded once per view and shared by every label and button set below.
        final Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Regular.ttf");
        alarmToggleButton=(ToggleButton)V.findViewById(R.id.togglealarmnotify);
        alarmInfo=(RelativeLayout)V.findViewById(R.id.alarmInfolayout);
        connectdisconnect=(Button)V.findViewById(R.id.btnremovedevice);
        textFindBand=(TextView)V.findViewById(R.id.textfindBand);
        findDevice=(Button)V.findViewById(R.id.btnseach);
        textDeviceID=(TextView)V.findViewById(R.id.textDeviceid);
        deviceIDValue=(TextView)V.findViewById(R.id.banddeviceid);
        textAlaramInfoTime=(TextView)V.findViewById(R.id.txtalarmInfoTime);
        connectdisconnect .setTypeface(tf);
        textFindBand.setTypeface(tf);
        findDevice.setTypeface(tf);
        textDeviceID.setTypeface(tf);
        deviceIDValue.setTypeface(tf);
        textAlaramInfoTime.setTypeface(tf);
        textAlaramInfo.setTypeface(tf);
        findDevice.setTypeface(tf);
        // The button's own label is its state. "START" begins a BLE search and relabels the button
        // "STOP"; any other label ends the search and restores "START". Taps do nothing while no
        // band is connected.
        findDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(manager.isBandConnected())
                {
                    if(findDevice.getText().toString().equalsIgnoreCase("START"))
                    {
                        BLEDataProcessor.getInstance().startSearchBle();

                        findDevice.setText("STOP");
                    }
                    else
                    {
                        BLEDataProcessor.getInstance().endSearchBle();

                        findDevice.setText("START");
                    }
                }

            }
        });


        // A flag saved without alarm info (no service to open the dialog, or the app closed while
        // it was open) means no alarm was set.
        if(manager.get_Alarm_Info() == null)
            manager.setAlarmNotify(false);
        // The stored info holds day and time joined by a comma, for example "SUNDAY,7:05 PM".
        // Index 0 goes to the day label and index 1 to the time label.
        if(manager.is_Alarm_Notify()) {
            alarmToggleButton.setChecked(true);
            textAlaramInfo.setVisibility(View.VISIBLE);
            textAlaramInfoTime.setVisibility(View.VISIBLE);
            alarmInfo.setVisibility(View.VISIBLE);
            String[] AlaramInfo = manager.get_Alarm_Info().split(",");
            textAlaramInfo.setText(AlaramInfo[0]);
            textAlaramInfoTime.setText(AlaramInfo[1]);
        }
        else
        {
            textAlaramInfo.setVisibility(View.INVISIBLE);
            textAlaramInfoTime.setVisibility(View.INVISIBLE);
            alarmInfo.setVisibility(View.INVISIBLE);
        }
        // isChecked already reflects the state after this tap, so a checked toggle means the user
        // is turning the alarm on.
        alarmToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(alarmToggleButton.isChecked()) {
                    if(manager.isBandConnected()) {


                        // The flag is set before the dialog opens. The dialog's cancel button
                        // clears it again.
                        manager.setAlarmNotify(true);

                        // The dialog opens only if MainActivity currently holds a
                        // BluetoothLeService.
                        mBluetoothLeService = MainActivity.getLeService();
                        if (mBluetoothLeService != null) {
                            showSelectAlarmDialog();
                        }
                    }
                    else
                    {
                        noBandConnectedDialog();

                    }
                } else {
                    if(manager.isBandConnected()) {
                        mBluetoothLeService = MainActivity.getLeService();
                        if (manager.get_Alarm_Info() != null) {


                            // Rebuilds the bytes from the stored string, for example
                            // "SATURDAY,7:05 PM". getByteDay then sees "SATURDAY" and gives 64.
                            // "7:05 PM" parses and reformats to "19:05", so alarmHour is 19 and
                            // alarmMinute is 5. Byte.valueOf reads "05" as 5.
                            String[] alarmDetails = manager.get_Alarm_Info().split(",");
                            dayValue = alarmDetails[0];
                            String time = alarmDetails[1];

                            byte bdayValue = getByteDay();

                            Log.d("bdayValue", "" + bdayValue);

                            SimpleDateFormat _12HourSDF = new SimpleDateFormat("h:mm a");
                            SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");

                            try {
                                Date newDate = _12HourSDF.parse(time);
                                String[] hourminute = _24HourSDF.format(newDate).split(":");
                                alarmHour = Byte.valueOf(hourminute[0]);
                                alarmMinute = Byte.valueOf(hourminute[1]);

                                Log.d("alarmHour", "" + alarmHour);
                                Log.d("alarmMinute", "" + alarmMinute);
                                Log.d("dayValue", "" + dayValue);




                                // Sends the stored hour and minute with 1 and a day byte of 0, in
                                // place of the mask computed above.
                                BLEDataProcessor.getInstance().setClock((byte) 1, (byte) 0,alarmHour,alarmMinute);
                                try {
                                    // Blocks the calling thread for half a second before the local
                                    // alarm rows and session flag are cleared.
                                    Thread.sleep(500);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }


                                // Removes the alarm rows with ids 1 and 2 from the alarm database.
                                AlarmDBHelper.getInstance(getActivity()).deleteAlarm(1);
                                AlarmDBHelper.getInstance(getActivity()).deleteAlarm(2);

                                // These lines run only if the time parsed. On a ParseException the
                                // flag stays true and the labels stay visible.
                                manager.setAlarmNotify(false);
                                textAlaramInfo.setVisibility(View.INVISIBLE);
                                textAlaramInfoTime.setVisibility(View.INVISIBLE);
                                alarmInfo.setVisibility(View.INVISIBLE);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }else
                    {

                        noBandConnectedDialog();
                    }

                }
            }
        });

        // The presence of a stored band name sets the button label. That label text then decides
        // the button colour and what a click does.
        HashMap<String, String> wristBandDetails = manager.getWristBandDetails();
        if(wristBandDetails.get("wristbandName")!=null) {
            connectdisconnect.setText("REMOVE CURRENT BAND");

        }
        else {
            connectdisconnect.setText("SEARCH BAND");
        }


        if(wristBandDetails.get("wristbandName")!=null) {
            deviceIDValue.setText(wristBandDetails.get("wristbandName"));
        }
        GradientDrawable sd1=(GradientDrawable)connectdisconnect.getBackground();

        if(connectdisconnect.getText().toString().equalsIgnoreCase("SEARCH BAND")) {
            // Green for "SEARCH BAND", red for "REMOVE CURRENT BAND".
            sd1.setColor(Color.parseColor("#0ef791"));
        }
        else
        {
            sd1.setColor(Color.parseColor("#e94f3f"));
        }
        connectdisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens SearchDevice tagged with this screen's name. finishAffinity then closes
                // this activity and those below it in the task.
                if(connectdisconnect.getText().toString().equalsIgnoreCase("SEARCH BAND")) {
                    Intent intent = new Intent(getActivity(), SearchDevice.class);
                    intent.putExtra("screen","BandProfileFragment");
                    startActivity(intent);
                    getActivity().finishAffinity();
                }
                else
                {
                    // A band can be forgotten only while it is disconnected; otherwise a centred
                    // toast asks the user to disconnect first.
                    if(manager.isBandConnected()) {

                        Toast t = Toast.makeText(getActivity(), "BAND CONNECTED,DISCONNECT FIRST", Toast.LENGTH_LONG);
                        t.setGravity(Gravity.CENTER, 0, 0);
                        t.show();
                    }
                    else
                    {
                        // Clears the stored band and alarm. toggle() unchecks the switch without
                        // firing its click listener, so no alarm command is sent from here.
                        manager.setWristBandDetails(null, null);
                        manager.setAlarmInfo(null);
                        if (manager.is_Alarm_Notify()) {
                            alarmToggleButton.toggle();
                        }

                        manager.setAlarmNotify(false);
                        textAlaramInfo.setVisibility(View.INVISIBLE);
                        textAlaramInfoTime.setVisibility(View.INVISIBLE);
                        alarmInfo.setVisibility(View.INVISIBLE);

                        connectdisconnect.setText("SEARCH BAND");
                        deviceIDValue.setText("");
                        manager.setDeviceInfo("", "", "", "");
                        // init must run before getInstance so the database helper has a context.
                        BLEDBHelper.init(getActivity());

                        // delete old data
                        BLEDBHelper.getInstance().RemoveRealTimeTable();

                        ArrayList<Alarm> alarmList=(ArrayList<Alarm>) AlarmDBHelper.getInstance(getActivity()).getAlarmList();
                        // Turns the button back to green to match its new "SEARCH BAND" label.
                        GradientDrawable sd1=(GradientDrawable)connectdisconnect.getBackground();

                        sd1.setColor(Color.parseColor("#0ef791"));
                    }

                }
            }
        });

        return V;
    }


    /**
     * Shows the band's unique id from the stored hardware details in the device id label. The
     * empty map created first is replaced at once by the session's map.
     */
    public void getANDsetBandDetails(SessionManager manager)
    {


        HashMap<String, String> hashMap = new HashMap<>();

       hashMap = manager.getBandHardwareDetails();

        String strdeviceID=hashMap.get("band_unique_id");

        deviceIDValue.setText(strdeviceID);

    }

    /**
     * Builds the non-cancelable alarm dialog with a day spinner, a tappable time label, and set
     * and cancel buttons. The spinner entries are the seven day names then "MON-FRI". Each entry's
     * text must match a case in getByteDay.
     */
    public void showSelectAlarmDialog() {
        AlertDialog.Builder dialog   = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater= getActivity().getLayoutInflater();
        View convertView = inflater.inflate(R.layout.dialog_alarm_set, null);
        dialog.setView(convertView);
        SpannableString sTitle=new SpannableString("SET ALARM");
        sTitle.setSpan(new TypefaceSpan(getActivity(), "Oswald-Bold.ttf"), 0, sTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog.setTitle(sTitle);
        List<String> dayList = new ArrayList<String>();
        dayList.add("SUNDAY");

        dayList.add("MONDAY");

        dayList.add("TUESDAY");

        dayList.add("WEDNESDAY");

        dayList.add("THURSDAY");

        dayList.add("FRIDAY");

        dayList.add("SATURDAY");

        dayList.add("MON-FRI");

        Typeface Font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Regular.ttf");
        Typeface BoldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Bold.ttf");
        TextView day=(TextView)convertView.findViewById(R.id.textDay);
        TextView time=(TextView)convertView.findViewById(R.id.textTime);
        final TextView timeValue=(TextView)convertView.findViewById(R.id.textTimeValue);
        Spinner spDay=(Spinner)convertView.findViewById(R.id.spinnerAlarmDay);
        Button setAlarm=(Button)convertView.findViewById(R.id.btnFixAlarm);
        Button cancelAlarm=(Button)convertView.findViewById(R.id.btnCancelAlarm);
        day.setTypeface(BoldFont);
        time.setTypeface(BoldFont);
        timeValue.setTypeface(Font);
        setAlarm.setTypeface(BoldFont);
        cancelAlarm.setTypeface(BoldFont);
        GradientDrawable sd=(GradientDrawable)setAlarm.getBackground();
        sd.setColor(Color.parseColor("#16a085"));
        GradientDrawable sd2=(GradientDrawable)cancelAlarm.getBackground();
        sd2.setColor(Color.parseColor("#e94f3f"));
        // Spinner also reports its first selection after the adapter is set, so dayValue follows
        // "SUNDAY" unless the user picks another day.
        spDay.setOnItemSelectedListener(new CustomOnItemSelectedListener());
        timeValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mcurrentTime = Calendar.getInstance();
                final int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                final int minute = mcurrentTime.get(Calendar.MINUTE);
                // Opens at the current time in 12-hour mode, because the last argument is false.
                TimePickerDialog mTimePicker=new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // Builds an unpadded string, for example 19 and 5 give "19:5". "HH:mm"
                        // parses this as 19:05, and "h:mm a" then shows "7:05 PM".
                        String time = String.valueOf(selectedHour)+":"+String.valueOf(selectedMinute);
                        SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
                        SimpleDateFormat _12HourSDF = new SimpleDateFormat("h:mm a");
                        try {
                            _24HourDt = _24HourSDF.parse(time);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        System.out.println(_24HourDt);
                        timeValue.setText(_12HourSDF.format(_24HourDt));
                    }
                }, hour, minute, false);
                SpannableString sTitle=new SpannableString("SELECT TIME");
                sTitle.setSpan(new TypefaceSpan(getActivity(), "Oswald-Bold.ttf"), 0, sTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTimePicker.setTitle(sTitle);
                mTimePicker.show();
            }
        });
        SpinnerAdapter dayAdapter = new SpinnerAdapter(getActivity(),dayList);
// Apply the adapter to the spinner
        spDay.setAdapter(dayAdapter);
        // Only the two buttons can close the dialog.
        dialog.setCancelable(false);
        final AlertDialog finalalertDialog= dialog.create();
        finalalertDialog.show();

        cancelAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // Turns the switch back off and clears the flag. The alarm labels keep whatever
                // visibility they had.
                alarmToggleButton.toggle();
                manager.setAlarmNotify(false);
                finalalertDialog.dismiss();
            }
        });


        setAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a time chosen the dialog stays open.
                if (_24HourDt == null) {
                    Toast t = Toast.makeText(getActivity(), "CHOOSE A TIME FIRST", Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                    return;
                }
                finalalertDialog.cancel();


                    SimpleDateFormat _12HourSDF = new SimpleDateFormat("h:mm a");
                    SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");

                // Reformatting to "HH:mm" gives two zero-padded fields, for example "07:30"
                // becomes hour 7 and minute 30.
                String alarmTime=_24HourSDF.format(_24HourDt);
                String[] hourminute=alarmTime.split(":");
                alarmHour = Byte.valueOf(hourminute[0]);
                alarmMinute=Byte.valueOf(hourminute[1]);
                alarmDay=getByteDay();
                alarmSet = 1;
                Log.d("alarmTime",""+alarmTime);
                BLEDataProcessor.getInstance().setClock(alarmSet,alarmDay,alarmHour,alarmMinute);


                // The labels and the stored "day,time" string use the same 12-hour format that
                // onCreateView and the toggle-off path split and parse.
                textAlaramInfo.setText(dayValue);
                textAlaramInfoTime.setText(_12HourSDF.format(_24HourDt));
                textAlaramInfo.setVisibility(View.VISIBLE);
                textAlaramInfoTime.setVisibility(View.VISIBLE);
                alarmInfo.setVisibility(View.VISIBLE);
                manager.setAlarmInfo(dayValue+","+_12HourSDF.format(_24HourDt));
            }
        });

    }
    /**
     * Maps dayValue to a weekday bit mask: Sunday is bit 0 (1) and Saturday is bit 6 (64).
     * "MON-FRI" is 0x3E, which is bits 1 to 5 (2+4+8+16+32=62). Any unmatched name gives 0.
     */
    public byte getByteDay()
    {
        byte day=0;
        Log.d("dayValue",""+dayValue);
        if(dayValue.equalsIgnoreCase("SUNDAY")) {
            day=(byte)(1 << 0);
        }
        else if(dayValue.equalsIgnoreCase("MONDAY")) {
            day=(byte)(1 << 1);

        }
        else if(dayValue.equalsIgnoreCase("TUESDAY")) {
            day=(byte)(1 << 2);

        }
        else if(dayValue.equalsIgnoreCase("WEDNESDAY")) {

            day=(byte)(1 << 3);
        }
        else if(dayValue.equalsIgnoreCase("THURSDAY")) {

            day=(byte)(1 << 4);
        }
        else if(dayValue.equalsIgnoreCase("FRIDAY")) {

            day=(byte)(1 << 5);
        }
        else if(dayValue.equalsIgnoreCase("SATURDAY")) {

            day=(byte)(1 << 6);
        }
        else if(dayValue.equalsIgnoreCase("MON-FRI")) {
            day=(byte)(0x3E);
        }
        Log.d("day is",""+day);
        return day;
    }
    /**
     * Shown when the alarm switch is tapped with no band connected. Pressing OK flips the switch
     * back, undoing the state change the tap just made.
     */
    public void noBandConnectedDialog()
    {

        SpannableString sMessage=new SpannableString("PLEASE CONNECT TO BAND FOR THIS FEATURE");
        SpannableString sTitle=new SpannableString("DEVICE NOT CONNECTED");
        sMessage.setSpan(new TypefaceSpan(getActivity(), "Oswald-Regular.ttf"), 0, sMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sTitle.setSpan(new TypefaceSpan(getActivity(), "Oswald-Bold.ttf"), 0, sTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), R.style.MyTheme );
        new AlertDialog.Builder(ctw)
                .setTitle(sTitle)
                .setMessage(sMessage)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alarmToggleButton.toggle();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
    /**
     * Copies the selected row's tag text into dayValue. The cast assumes every row view
     * SpinnerAdapter returns is a ViewSpinner with a tag set.
     */
    class CustomOnItemSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {

            ViewSpinner v = (ViewSpinner) view;
            dayValue =  v.getTag().toString();
        }
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }

    }
}
