/*
 * Keeps the signed-in user's account, profile, wristband, goal, notification and plan settings in
 * one private SharedPreferences file and reads and writes them through setters and getters. Every
 * method goes through the pref and editor fields set up in the constructor, so an instance built
 * with a null Context throws NullPointerException on its first call. Setters put values on the one
 * shared editor and then commit, so each call's writes reach storage before it returns. Group
 * getters copy several stored keys into a new HashMap under their own map key names. clearSession
 * chains many setters to remove or reset per-user values on logout, and leaves some keys in place.
 */
package com.solbevex.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;

/**
 * Instances hold no data of their own beyond the preference handles, so any number of
 * SessionManager objects can be created and all of them see the same stored values.
 */
public class SessionManager {

    /**
     * Stays null when the constructor gets a null Context, and then every getter fails on its
     * first read.
     */
    SharedPreferences pref;

    /**
     * Obtained once and reused by every setter; puts stay pending on it until the next commit, so
     * the commit at the end of any setter also writes anything another caller put without
     * committing.
     */
    SharedPreferences.Editor editor;
    Context _context;
    /**
     * Zero is the value of Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    int PRIVATE_MODE = 0;
    /**
     * Every instance opens the file with this name, which is why a value written through one
     * SessionManager is read back by another.
     */
    private static final String PREF_NAME = "bFitPreference";

    /**
     * The string values of these constants are the names stored on disk; changing one makes values
     * saved under the old name unreachable through this class.
     */
    public static final String KEY_PROFILE_IMAGE_TYPE = "imagetype";

    public static final String KEY_TOKENID = "tokenid";
    public static final String KEY_USERID = "userid";
    public static final String KEY_DOB = "dob";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_WEIGHT = "weight";
    public static final String KEY_DEVICE_ID = "deviceID";
    public static final String KEY_LAST_UPDATE_TIME = "updatetime";
    public static final String KEY_LAST_UPDATE_DATE = "updatedate";
    public static final String KEY_BAND_CONNECTED = "bandconencted";
    public static final String KEY_SMS_NOTIFY = "smsnotify";
    public static final String KEY_ALARM_SET = "alarmset";
    public static final String KEY_ANTI_LOST_NOTIFY = "anitlost";
    public static final String KEY_CALL_NOTIFY = "callnotify";
    public static final String KEY_ALARM_NOTIFY = "alarmnotify";
    public static final String KEY_ALARM_INFO = "alarmInfo";
    public static final String KEY_PHYSIC_WRITE = "physicwrite";
    public static final String KEY_WRISTBAND_NAME = "wristbandName";
    public static final String KEY_WRISTBAND_ADDRESS = "wristbandAddress";
    public static final String KEY_FACEBOOK_LOGIN = "facebookLogin";
    public static final String KEY_EMAILID = "emailid";
    public static final String KEY_HEIGHT_TYPE = "heighttype";
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_WEIGHT_TYPE = "weighttype";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_ZIPCODE = "zipcode";
    public static final String KEY_PHONENO = "phoneNo";
    public static final String KEY_DEVICE_MODEL = "devicemodel";
    public static final String KEY_DEVICE_MANUFACTURER = "devicemanufaturer";
    public static final String KEY_FIRMWARE_VERSION = "firmware";
    public static final String KEY_HARDWARE_VERSION = "hardwareversion";
    public static final String KEY_DAILY_STEP_GOAL = "dailystep";
    public static final String KEY_DAILY_DISTANCE_GOAL = "dailydistance";
    public static final String KEY_DAILY_CALORIE_GOAL = "dailycalorie";
    public static final String KEY_DAILY_PERCENTAGE_UPDATE = "dailypercentage";
    public static final String KEY_DAILY_GOAL_PERCENTAGE_VALUE = "goalpercentvalue";
    public static final String KEY_DAILY_GOAL_LAST_UPDATED = "lastupdated";
    public static final String KEY_PROFILE_PICTURE_CHANGED = "pictureChanged";
    public static final String KEY_PROFILE_IMAGE_PATH = "imagePath";
    public static final String KEY_FIRSTLOGIN = "firstlogin";
    public static final String KEY_NUMA_LOGIN_STATUS = "loginstatus";
    public static final String KEY_FIRST_NAME = "firstName";
    public static final String KEY_LAST_NAME = "lastName";
    public static final String KEY_BAND_BATTERY = "batteryusage";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_DAILY_WATER_CONSUMPTION = "waterCon";
    public static final String KEY_DAILY_CALORIE_CONSUMPTION = "calorieCon";

    public static final String KEY_STEP_GOAL_REACHED_FLAG = "stepGoalflag";
    public static final String KEY_CALORIE_GOAL_REACHED_FLAG = "calorieGoalflag";
    public static final String KEY_DISTANCE_GOAL_REACHED_FLAG = "distanceGoalflag";

    public static final String KEY_DEVICE_UNIQUE_ID = "device_id";
    public static final String KEY_BAND_CONNECTION_SKIPED = "bandskiped";
    public static final String KEY_MANUFACTURER = "manufacturer";
    public static final String KEY_PROFILE_COUNTRY = "country";
    public static final String KEY_PROFILE_CITY = "city";
    public static final String KEY_PROFILE_STATE = "state";
    public static final String QUESTIONDIALOGSELECTED = "questiondialogselected";
    public static final String PLAN_ACTIVATED = "planactivated";
    public static final String USERPLANLISTLASTUPDATE = "userplanlistlastupdate";
    public static final String USER_PLAN_ID = "userplanid";
    public static final String USER_ID_FOR_PLAN = "useridforplan";
    /**
     * The stored key name is the text "m", the same text getDistanceUnit returns as its default.
     */
    public static final String KEY_DISTANCE_UNIT = "m";

    /**
     * With a null context nothing is opened and both handles stay null; callers must pass a live
     * Context for the getters and setters to work.
     */
    public SessionManager(Context context) {
        if (context != null) {
            this._context = context;

            pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
            editor = pref.edit();
        }
    }

    /**
     * To clear session on logout
     */
    public void clearSession() {

        //This will clear the personal details from SharedPreferences.
        HashMap<String, String> personalDetails = new HashMap<String, String>();
        // An empty map returns null for every key, and putString with a null value removes that
        // key, so this call deletes date of birth, gender, height, height type, weight and weight
        // type; the next two calls do the same for address, zip code and phone number, and for
        // device id, model and manufacturer.
        setPersonalDetails(personalDetails);

        //This will clear the contact details from SharedPreferences.
        HashMap<String, String> contactDetails = new HashMap<String, String>();
        setContactDetails(contactDetails);

        //This will clear the band details from SharedPreferences.
        HashMap<String, String> bandDetails = new HashMap<String, String>();
        setBandDetails(bandDetails);

        //This will clear the user account details from SharedPreferences.
        setUserAccountDetails(null, null);

        //This will clear the wristband details from SharedPreferences.
        setWristBandDetails(null, null);

        // This will clear the last sync info details from SharedPreferences.
        setLastSyncInfo(null, null);

        // Removes the stored email and stores false, so getFirstLoginStatusForAccount returns
        // false for any email until a new one is saved.
        setFirstLoginStatusForParticularAccount(null, false);


        setNUMALoginStatus(false);


        // Only the alarm, SMS and call notification flags are reset; the anti-lost flag and the
        // alarm-set flag keep their values.
        setAlarmNotify(false);
        setSmsNotify(false);
        setCallNotify(false);

        // Passing null for all seven values removes the step, distance and calorie goals along
        // with their related keys, so afterwards getDailyGoal falls back to 10000, 3000 and 500
        // and returns null for the other four entries.
        setDailyGoalUpdate(null, null, null, null, null, null, null);

        setDailyPercentageUpdate(false);

        setDailyPercentageValueUpdate(null, null);

        //This will clear the facebook login status from SharedPreferences.
        setFaceBookLoginStatus("false");

        // Stores an empty string instead of removing the key; getBandBattery returns an empty
        // string either way.
        setBandBattery("");

        setQuestionDialogSelected(false);

        // Null removes the plan list update date, so getKeyLastUpdateDate returns null afterwards.
        setLastListUpdate(null);

        setPlanActivated(false);

        // Keys this method never touches keep their values after logout, among them first and last
        // name, email id, city, state, country, profile image path, type and changed flag, the
        // goal-reached flags, the band connected and skipped flags, firmware and hardware details,
        // alarm info, distance unit and the user id for the plan.
        setUserPlanId(null);

        // update the shared preference.
        editor.commit();


    }

    //Save the email address of the signed-in account together with its first login flag.

    public void setFirstLoginStatusForParticularAccount(String email_address, boolean is_firstlogin) {
        // The email stored here is the one getFirstLoginStatusForAccount compares against; a null
        // email removes it.
        editor.putString(KEY_EMAIL, email_address);
        editor.putBoolean(KEY_FIRSTLOGIN, is_firstlogin);
        editor.commit();
    }

    /**
     * The three goal-reached flags are independent booleans, each read back by its own getter with
     * false as the default.
     */
    public void setStepGoalReachedFlag(boolean flag) {
        editor.putBoolean(KEY_STEP_GOAL_REACHED_FLAG, flag);
        editor.commit();
    }

    public void setCaloriesGoalReachedFlag(boolean flag) {
        editor.putBoolean(KEY_CALORIE_GOAL_REACHED_FLAG, flag);
        editor.commit();
    }

    public void setDistanceGoalReachedFlag(boolean flag) {
        editor.putBoolean(KEY_DISTANCE_GOAL_REACHED_FLAG, flag);
        editor.commit();
    }

    public boolean isStepGoalReached() {
        return pref.getBoolean(KEY_STEP_GOAL_REACHED_FLAG, false);
    }

    public boolean isDistanceGoalReached() {
        return pref.getBoolean(KEY_DISTANCE_GOAL_REACHED_FLAG, false);
    }

    public boolean isCalorieGoalReached() {
        return pref.getBoolean(KEY_CALORIE_GOAL_REACHED_FLAG, false);
    }

    public String getDistanceUnit()
    {
        // Returns "m" when no unit has been saved yet.
        return pref.getString(KEY_DISTANCE_UNIT,"m");
    }

    public void setDistanceUnit(String unit)
    {
        editor.putString(KEY_DISTANCE_UNIT,unit);
        editor.commit();
    }

    public String getBandBattery() {
        // The battery level is kept as an opaque string, and an empty string is returned when none
        // is stored.
        return pref.getString(KEY_BAND_BATTERY, "");
    }

    public void setBandBattery(String battery) {
        editor.putString(KEY_BAND_BATTERY, battery);
        editor.commit();
    }

    /*
    * save the goal percentage.
    * */
    public void setDailyPercentageValueUpdate(String dailyPercentage, String lastUpdated) {

        // setDailyGoalUpdate and setGoalUpdate write these same two keys, so whichever of the
        // three methods commits last decides what getDailyPercentageIncrease and
        // getDailyGoalUpdateDate return.
        editor.putString(KEY_DAILY_GOAL_PERCENTAGE_VALUE, dailyPercentage);
        editor.putString(KEY_DAILY_GOAL_LAST_UPDATED, lastUpdated);
        editor.commit();
    }

    /**
     * Stored flag read back by getPhysic, which defaults to false.
     */
    public void setPhsicWrite(boolean result) {

        editor.putBoolean(KEY_PHYSIC_WRITE, result);
        editor.commit();
    }

    public boolean getPhysic() {

        return pref.getBoolean(KEY_PHYSIC_WRITE, false);
    }

    /*
    save whether the alarm is set
     */
    public void setAlarm(boolean alarm) {
        editor.putBoolean(KEY_ALARM_SET, alarm);
        editor.commit();
    }

    public boolean isAlarmSet() {
        // Defaults to true, unlike the other flags here, so before any setAlarm call the alarm is
        // reported as set.
        return pref.getBoolean(KEY_ALARM_SET, true);
    }

    public String getDailyGoalUpdateDate() {
        // Reads the key shared with the goal and percentage setters, and gives null until one of
        // them stores a value.
        return pref.getString(KEY_DAILY_GOAL_LAST_UPDATED, null);
    }

    public String getDailyPercentageIncrease() {

        // Null until a percentage has been saved; the value is returned as the stored string, not
        // parsed.
        return pref.getString(KEY_DAILY_GOAL_PERCENTAGE_VALUE, null);

    }

    public boolean isProfilePictureChanged() {
        // False until setProfilePictureChanged stores true.
        return pref.getBoolean(KEY_PROFILE_PICTURE_CHANGED, false);
    }

    public void setProfilePictureChanged(boolean changed) {
        editor.putBoolean(KEY_PROFILE_PICTURE_CHANGED, changed);
        editor.commit();
    }

    public boolean isDailyPercentageUpdate() {
        // False by default and reset to false by clearSession.
        return pref.getBoolean(KEY_DAILY_PERCENTAGE_UPDATE, false);
    }

    public void setDailyPercentageUpdate(boolean dailypercentage) {
        editor.putBoolean(KEY_DAILY_PERCENTAGE_UPDATE, dailypercentage);
        editor.commit();
    }

    public String getImagePath() {
        // Returns the path saved by setProfilePictureInformation or by setAllUserDetails from its
        // "image_Path" entry, or null if neither has run.
        return pref.getString(KEY_PROFILE_IMAGE_PATH, null);
    }

    /*save the daily goal update*/
    public void setDailyGoalUpdate(String goalSteps, String goalDistance, String goalCalories, String lastupdated, String dailypercentagevalue, String dailyWaterConsumption, String dailyCalorieConsumption) {

        // All seven keys go into one commit; any null argument removes its key, which is how
        // clearSession wipes the goals.
        editor.putString(KEY_DAILY_STEP_GOAL, goalSteps);
        editor.putString(KEY_DAILY_DISTANCE_GOAL, goalDistance);
        editor.putString(KEY_DAILY_CALORIE_GOAL, goalCalories);
        editor.putString(KEY_DAILY_GOAL_LAST_UPDATED, lastupdated);
        editor.putString(KEY_DAILY_GOAL_PERCENTAGE_VALUE, dailypercentagevalue);
        editor.putString(KEY_DAILY_WATER_CONSUMPTION, dailyWaterConsumption);
        editor.putString(KEY_DAILY_CALORIE_CONSUMPTION, dailyCalorieConsumption);
        editor.commit();
    }

    /**
     * Writes only the first five goal keys, so the stored water and calorie consumption keep
     * whatever values they had.
     */
    public void setGoalUpdate(String goalSteps, String goalDistance, String goalCalories, String lastupdated, String dailypercentagevalue) {

        editor.putString(KEY_DAILY_STEP_GOAL, goalSteps);
        editor.putString(KEY_DAILY_DISTANCE_GOAL, goalDistance);
        editor.putString(KEY_DAILY_CALORIE_GOAL, goalCalories);
        editor.putString(KEY_DAILY_GOAL_LAST_UPDATED, lastupdated);
        editor.putString(KEY_DAILY_GOAL_PERCENTAGE_VALUE, dailypercentagevalue);
        editor.commit();
    }

    /*save the band firmware version, hardware version, and other details.*/
    public void setDeviceInfo(String firmwareVersion, String hardwareVersion, String manufacturer, String deviceUniqueId) {

        // Saved together in one commit and read back by getBandHardwareDetails under its band_ map
        // keys.
        editor.putString(KEY_FIRMWARE_VERSION, firmwareVersion);
        editor.putString(KEY_HARDWARE_VERSION, hardwareVersion);
        editor.putString(KEY_MANUFACTURER, manufacturer);
        editor.putString(KEY_DEVICE_UNIQUE_ID, deviceUniqueId);
        editor.commit();
    }

    /*get the band firmware version, hardware version, and other details.*/
    public HashMap<String, String> getBandHardwareDetails() {

        // Each entry is null when its key has not been stored.
        HashMap<String, String> bandDetails = new HashMap<String, String>();
        bandDetails.put("band_firmware", pref.getString(KEY_FIRMWARE_VERSION, null));
        bandDetails.put("band_hardware", pref.getString(KEY_HARDWARE_VERSION, null));
        bandDetails.put("band_manufacturer", pref.getString(KEY_MANUFACTURER, null));
        bandDetails.put("band_unique_id", pref.getString(KEY_DEVICE_UNIQUE_ID, null));

        return bandDetails;

    }

    /*get the user daily goal.*/
    public HashMap<String, String> getDailyGoal() {

        HashMap<String, String> dailyGoal = new HashMap<String, String>();
        // The first three entries fall back to fixed defaults, so with nothing stored the map
        // holds "10000" steps, "3000" distance and "500" calories, while the remaining four
        // entries are null.
        dailyGoal.put("dailysteps", pref.getString(KEY_DAILY_STEP_GOAL, "10000"));
        dailyGoal.put("dailydistance", pref.getString(KEY_DAILY_DISTANCE_GOAL, "3000"));
        dailyGoal.put("dailycalorie", pref.getString(KEY_DAILY_CALORIE_GOAL, "500"));

        dailyGoal.put("dailypercentage", pref.getString(KEY_DAILY_GOAL_PERCENTAGE_VALUE, null));
        dailyGoal.put("dailywaterconsumption", pref.getString(KEY_DAILY_WATER_CONSUMPTION, null));
        dailyGoal.put("dailycalorieconsumption", pref.getString(KEY_DAILY_CALORIE_CONSUMPTION, null));
        dailyGoal.put("dailygoallastupdated", pref.getString(KEY_DAILY_GOAL_LAST_UPDATED, null));

        return dailyGoal;

    }

    /*Save the Band connected status.*/
    public void setBandConnectedStatus(boolean status) {
        // Read back by isBandConnected, which defaults to false; clearSession does not reset this
        // flag.
        editor.putBoolean(KEY_BAND_CONNECTED, status);
        editor.commit();
    }

    /**
     * Each notification setter writes one boolean; the matching is_..._Notify getters default to
     * false.
     */
    public void setAlarmNotify(boolean status) {
        editor.putBoolean(KEY_ALARM_NOTIFY, status);
        editor.commit();
    }

    /**
     * The alarm info is stored as one opaque string and returned unchanged by get_Alarm_Info, or
     * null if never set.
     */
    public void setAlarmInfo(String info) {
        editor.putString(KEY_ALARM_INFO, info);
        editor.commit();
    }

    public void setSmsNotify(boolean status) {
        editor.putBoolean(KEY_SMS_NOTIFY, status);
        editor.commit();
    }

    public void setAntiLostNotify(boolean status) {
        editor.putBoolean(KEY_ANTI_LOST_NOTIFY, status);
        editor.commit();
    }

    public void setCallNotify(boolean status) {
        editor.putBoolean(KEY_CALL_NOTIFY, status);
        editor.commit();
    }

    public boolean is_call_Notify() {
        return pref.getBoolean(KEY_CALL_NOTIFY, false);

    }

    public boolean is_sms_Notify() {
        return pref.getBoolean(KEY_SMS_NOTIFY, false);
    }

    public boolean is_antiLost_Notify() {
        return pref.getBoolean(KEY_ANTI_LOST_NOTIFY, false);
    }


    public boolean is_Alarm_Notify() {
        return pref.getBoolean(KEY_ALARM_NOTIFY, false);

    }

    public String get_Alarm_Info() {
        return pref.getString(KEY_ALARM_INFO, null);

    }

    public boolean isBandConnected() {

        return pref.getBoolean(KEY_BAND_CONNECTED, false);
    }

    /**
     * clearSession sets this flag to false on logout.
     */
    public void setNUMALoginStatus(boolean loginstatus) {

        editor.putBoolean(KEY_NUMA_LOGIN_STATUS, loginstatus);
        editor.commit();
    }

    /*Save the last sync information.*/
    public void setLastSyncInfo(String date, String time) {

        // Date and time are kept as separate strings; null for either removes it, which is how
        // clearSession clears them.
        editor.putString(KEY_LAST_UPDATE_DATE, date);
        editor.putString(KEY_LAST_UPDATE_TIME, time);
        editor.commit();
    }

    /* get the last sync information*/
    public HashMap<String, String> getLastSyncInfo() {

        HashMap<String, String> lastupdateinfo = new HashMap<String, String>();
        // Returned under the map keys "date" and "time", each null when not stored.
        lastupdateinfo.put("date", pref.getString(KEY_LAST_UPDATE_DATE, null));
        lastupdateinfo.put("time", pref.getString(KEY_LAST_UPDATE_TIME, null));

        return lastupdateinfo;
    }

    /*save the wrist band details.*/
    public void setWristBandDetails(String bandName, String bandAddress) {

        // Null arguments remove the stored name and address.
        editor.putString(KEY_WRISTBAND_NAME, bandName);
        editor.putString(KEY_WRISTBAND_ADDRESS, bandAddress);
        editor.commit();
    }

    /*get the wrist band details info.*/
    public HashMap<String, String> getWristBandDetails() {

        HashMap<String, String> wristBandDetailsinfo = new HashMap<String, String>();
        // Map keys match the field names "wristbandName" and "wristbandAddress"; values are null
        // when absent.
        wristBandDetailsinfo.put("wristbandName", pref.getString(KEY_WRISTBAND_NAME, null));
        wristBandDetailsinfo.put("wristbandAddress", pref.getString(KEY_WRISTBAND_ADDRESS, null));

        return wristBandDetailsinfo;
    }

    /* when user use the facebook to login.
	 * Save Facebook login status */
    public String getFaceBookLoginStatus() {
        // The status is kept as a string, not a boolean: null before any write, and "false" after
        // clearSession.
        return pref.getString(KEY_FACEBOOK_LOGIN, null);
    }

    public void setFaceBookLoginStatus(String facebookloginstatus) {
        editor.putString(KEY_FACEBOOK_LOGIN, facebookloginstatus);
        editor.commit();
    }

    /*This method returns the login status for the email address.*/
    public boolean getFirstLoginStatusForAccount(String email) {
        Log.d("email", "" + email);
        boolean loginstatus;
        // The email argument must not be null, or this call throws NullPointerException; when no
        // email is stored the comparison with null is false, so the result is false.
        if (email.equalsIgnoreCase(pref.getString(KEY_EMAIL, null))) {
            System.out.println("IN IF- EMAIL ADDRESS FOUND,NORMAL LOGIN ATTEMPT");
            loginstatus = true;
        } else {
            System.out.println("IN ELSE-NO EMAIL ADDRESS FOUND,FIRST LOGIN ATTEMPT");
            loginstatus = false;
        }
        return loginstatus;
    }

    /* save the Token ID and User ID.*/
    public void setUserAccountDetails(String token_ID, String user_ID) {

        // Null arguments remove the token and user id, which clearSession relies on.
        editor.putString(KEY_TOKENID, token_ID);
        editor.putString(KEY_USERID, user_ID);

        // The commit result is only logged, so a caller cannot tell that saving failed.
        boolean userdetails = editor.commit();

        if (userdetails == true) {
            Log.d("SIGNIN", "User ACCOUNT DETAILS SAVED");
        }

    }

    /*get the Token ID and User ID.*/
    public HashMap<String, String> getUserAccountDetails() {

        HashMap<String, String> user_account = new HashMap<String, String>();
        user_account.put("token_ID", pref.getString(KEY_TOKENID, null));
        user_account.put("user_ID", pref.getString(KEY_USERID, null));
        return user_account;
    }

    /*Save the Personal details in the SharedPreferences.*/
    public void setPersonalDetails(HashMap<String, String> personalDetails) {

        // Reads the "user_" map keys; any entry missing from the map becomes null and removes the
        // stored value, so pass every field that should be kept.
        editor.putString(KEY_DOB, personalDetails.get("user_dob"));
        editor.putString(KEY_GENDER, personalDetails.get("user_gender"));
        editor.putString(KEY_HEIGHT, personalDetails.get("user_height"));
        editor.putString(KEY_HEIGHT_TYPE, personalDetails.get("user_height_type"));
        editor.putString(KEY_WEIGHT, personalDetails.get("user_weight"));
        editor.putString(KEY_WEIGHT_TYPE, personalDetails.get("user_weight_type"));

        boolean personal = editor.commit();

        if (personal == true) {

            System.out.println("Personal Record SuccessFully saved");
        }

    }

    /*get the Personal details from SharedPreferences.*/
    public HashMap<String, String> getUserPersonalDetails() {


        HashMap<String, String> personal = new HashMap<String, String>();
        // First and last name are read here, but setPersonalDetails does not write them; they come
        // only from setAllUserDetails.
        personal.put("user_dob", pref.getString(KEY_DOB, null));
        personal.put("user_gender", pref.getString(KEY_GENDER, null));
        personal.put("user_height", pref.getString(KEY_HEIGHT, null));
        personal.put("user_height_type", pref.getString(KEY_HEIGHT_TYPE, null));
        personal.put("user_weight", pref.getString(KEY_WEIGHT, null));
        personal.put("user_weight_type", pref.getString(KEY_WEIGHT_TYPE, null));
        personal.put("user_first_name", pref.getString(KEY_FIRST_NAME, null));
        personal.put("user_last_name", pref.getString(KEY_LAST_NAME, null));

        return personal;

    }

    /*get the Contact details from SharedPreferences.*/
    public HashMap<String, String> getContactDetails() {

        HashMap<String, String> contactInfo = new HashMap<String, String>();
        // The email id is written only by setAllUserDetails, so it stays null after
        // setContactDetails alone.
        contactInfo.put("user_emailid", pref.getString(KEY_EMAILID, null));
        contactInfo.put("user_address", pref.getString(KEY_ADDRESS, null));
        contactInfo.put("user_zipcode", pref.getString(KEY_ZIPCODE, null));
        contactInfo.put("user_phoneno", pref.getString(KEY_PHONENO, null));

        return contactInfo;
    }

    /*Save the Contact details in the SharedPreferences.*/
    public void setContactDetails(HashMap<String, String> contactDetails) {

        // Writes only address, zip code and phone number; entries missing from the map remove the
        // stored values.
        editor.putString(KEY_ADDRESS, contactDetails.get("user_address"));
        editor.putString(KEY_ZIPCODE, contactDetails.get("user_zipcode"));
        editor.putString(KEY_PHONENO, contactDetails.get("user_phoneno"));

        boolean contact = editor.commit();

        if (contact == true) {

            System.out.println("Contact Record SuccessFully saved");
        }

    }

    /*get the Band details from SharedPreferences.*/
    public HashMap<String, String> getBandDetails() {

        HashMap<String, String> bandDetails = new HashMap<String, String>();
        // Reads the device id, model and manufacturer; the firmware and hardware values are kept
        // apart and returned by getBandHardwareDetails.
        bandDetails.put("user_device_id", pref.getString(KEY_DEVICE_ID, null));
        bandDetails.put("user_device_model", pref.getString(KEY_DEVICE_MODEL, null));
        bandDetails.put("user_device_manufacturer", pref.getString(KEY_DEVICE_MANUFACTURER, null));

        return bandDetails;
    }

    public void setBandDetails(HashMap<String, String> banddetails) {

        // Entries missing from the map become null and remove the stored values.
        editor.putString(KEY_DEVICE_ID, banddetails.get("user_device_id"));
        editor.putString(KEY_DEVICE_MODEL, banddetails.get("user_device_model"));
        editor.putString(KEY_DEVICE_MANUFACTURER, banddetails.get("user_device_manufacturer"));


        boolean band = editor.commit();

        if (band == true) {

            System.out.println("Band Record SuccessFully saved");
        }

    }

    public void setProfilePictureInformation(String path, String imagetype) {

        // Path and image type are saved together in one commit; the path is read back by
        // getImagePath.
        editor.putString(KEY_PROFILE_IMAGE_PATH, path);
        editor.putString(KEY_PROFILE_IMAGE_TYPE, imagetype);
        editor.commit();
    }

    /*get the all user details from SharedPreferences*/
    public HashMap<String, String> getAllUserDetails() {
        HashMap<String, String> alldetails = new HashMap<String, String>();

        // Unlike the other getters, every missing value comes back as an empty string, so with
        // nothing stored each of the twenty entries is "" and never null.
        alldetails.put("user_ID", pref.getString(KEY_USERID, ""));
        alldetails.put("token_ID", pref.getString(KEY_TOKENID, ""));
        alldetails.put("first_name", pref.getString(KEY_FIRST_NAME, ""));
        alldetails.put("last_name", pref.getString(KEY_LAST_NAME, ""));
        alldetails.put("user_dob", pref.getString(KEY_DOB, ""));
        alldetails.put("user_gender", pref.getString(KEY_GENDER, ""));
        alldetails.put("user_height", pref.getString(KEY_HEIGHT, ""));
        alldetails.put("user_height_type", pref.getString(KEY_HEIGHT_TYPE, ""));
        alldetails.put("user_weight", pref.getString(KEY_WEIGHT, ""));
        alldetails.put("user_weight_type", pref.getString(KEY_WEIGHT_TYPE, ""));
        alldetails.put("user_emailid", pref.getString(KEY_EMAILID, ""));
        alldetails.put("user_address", pref.getString(KEY_ADDRESS, ""));
        alldetails.put("user_zipcode", pref.getString(KEY_ZIPCODE, ""));
        alldetails.put("user_city", pref.getString(KEY_PROFILE_CITY, ""));
        alldetails.put("user_state", pref.getString(KEY_PROFILE_STATE, ""));
        alldetails.put("user_phoneno", pref.getString(KEY_PHONENO, ""));
        alldetails.put("user_device_id", pref.getString(KEY_DEVICE_ID, ""));
        alldetails.put("user_device_model", pref.getString(KEY_DEVICE_MODEL, ""));
        alldetails.put("user_country", pref.getString(KEY_PROFILE_COUNTRY, ""));
        alldetails.put("user_device_manufacturer", pref.getString(KEY_DEVICE_MANUFACTURER, ""));
        alldetails.put("user_image_path", pref.getString(KEY_PROFILE_IMAGE_PATH, ""));

        return alldetails;

    }

    /*Save all the user details in the SharedPreferences.*/
    public void setAllUserDetails(HashMap<String, String> allDetails) {

        // The incoming map uses its own key names such as "zip", "mobile" and "image_Path", which
        // differ from the keys getAllUserDetails returns except "first_name" and "last_name"; any
        // key absent from the map is written as null and removed.
        editor.putString(KEY_DEVICE_ID, allDetails.get("deviceID"));
        editor.putString(KEY_DEVICE_MODEL, allDetails.get("device_model"));
        editor.putString(KEY_DEVICE_MANUFACTURER, allDetails.get("device_manufacturer"));
        editor.putString(KEY_ADDRESS, allDetails.get("address"));
        editor.putString(KEY_ZIPCODE, allDetails.get("zip"));
        editor.putString(KEY_PHONENO, allDetails.get("mobile"));
        editor.putString(KEY_PROFILE_STATE, allDetails.get("state"));
        editor.putString(KEY_PROFILE_CITY, allDetails.get("city"));
        editor.putString(KEY_PROFILE_COUNTRY, allDetails.get("country"));
        editor.putString(KEY_DOB, allDetails.get("date_of_birth"));
        editor.putString(KEY_FIRST_NAME, allDetails.get("first_name"));
        editor.putString(KEY_LAST_NAME, allDetails.get("last_name"));
        editor.putString(KEY_HEIGHT, allDetails.get("height"));
        editor.putString(KEY_HEIGHT_TYPE, allDetails.get("height_unit"));
        editor.putString(KEY_WEIGHT, allDetails.get("weight"));
        editor.putString(KEY_WEIGHT_TYPE, allDetails.get("weight_unit"));
        editor.putString(KEY_GENDER, allDetails.get("gender"));
        editor.putString(KEY_EMAILID, allDetails.get("email"));
        editor.putString(KEY_PROFILE_IMAGE_PATH, allDetails.get("image_Path"));



        // The commit result is only logged, so a failed save is not reported to the caller.
        boolean allinfo = editor.commit();

        if (allinfo == true) {
            Log.d("ALL USER DETAILS", "UPDATED");
        }
    }



    /**
     * Read back by getbandSkiped with false as the default; clearSession leaves this flag as it
     * is.
     */
    public void setBandSkiped(boolean skiped) {
        editor.putBoolean(KEY_BAND_CONNECTION_SKIPED, skiped);
        editor.commit();
    }

    public boolean getbandSkiped() {
        return pref.getBoolean(KEY_BAND_CONNECTION_SKIPED, false);
    }

    public void setQuestionDialogSelected(boolean status)
    {
        // Reset to false by clearSession; the getter defaults to false as well.
        editor.putBoolean(QUESTIONDIALOGSELECTED,status);
        editor.commit();
    }

    public boolean getQuestionDialogSelectedStatus()
    {
       return pref.getBoolean(QUESTIONDIALOGSELECTED,false);
    }

    public void setPlanActivated(boolean activated)
    {
        // Reset to false by clearSession and read by getPlanActivationStatus, which defaults to
        // false.
        editor.putBoolean(PLAN_ACTIVATED,activated);
        editor.commit();
    }

    public boolean getPlanActivationStatus()
    {
       return pref.getBoolean(PLAN_ACTIVATED,false);
    }

    public void setLastListUpdate(String date)
    {
        // Null removes the date, so getKeyLastUpdateDate returns null afterwards.
        editor.putString(USERPLANLISTLASTUPDATE,date);
        editor.commit();
    }

    public String getKeyLastUpdateDate()
    {
       return pref.getString(USERPLANLISTLASTUPDATE,null);
    }

    public String getUserPlanId()
    {
        return pref.getString(USER_PLAN_ID,null);
    }

    public void setUserPlanId(String Id)
    {
        // Reset to null by clearSession, which removes the key.
        editor.putString(USER_PLAN_ID,Id);
        editor.commit();
    }

    public String getUserIdForPlan()
    {
        return pref.getString(USER_ID_FOR_PLAN,null);
    }

    public void setUserIdForPlan(String userId)
    {
        // Stored separately from the account user id and not touched by clearSession, so it
        // survives logout until overwritten.
        editor.putString(USER_ID_FOR_PLAN,userId);
        editor.commit();
    }
}
