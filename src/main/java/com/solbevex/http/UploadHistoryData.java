/*
 * Sends a batch of Activities records to the tracking server as one form-encoded POST and, when
 * the server reports success, marks local activity data as synced. UploadActivitesToServer reads
 * the user id and token from SessionManager, flattens each record into indexed form fields, then
 * hands the list to UploadAcitivty, which posts it, parses the JSON reply and updates BLEDBHelper.
 * Everything runs synchronously on the calling thread, including the network call.
 */
package com.solbevex.http;

import android.content.Context;
import android.util.Log;

import com.solbevex.account.SessionManager;
import com.solbevex.activities.Activities;
import com.solbevex.device.BLEDBHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class UploadHistoryData {
    ArrayList<Activities> list;
    Context context;
    /**
     * The list is kept by reference, so changes the caller makes to it before the upload are what
     * get sent.
     */
    public UploadHistoryData(Context context,ArrayList<Activities> list )
    {
        this.context=context;
        this.list=list;
    }

    public  void UploadActivitesToServer (){
        SessionManager sessionManager= new SessionManager(context);
        HashMap<String, String> numaProfile=new HashMap<>();
        numaProfile=sessionManager.getUserAccountDetails();

        ArrayList<NameValuePair> nameValuePairs=new ArrayList<>();

        // The session values sit at indices 0 and 1; the log call in the loop relies on that
        // position to leave them out.
        nameValuePairs.add(new BasicNameValuePair("user_id", numaProfile.get("user_ID")));
        nameValuePairs.add(new BasicNameValuePair("token", numaProfile.get("token_ID")));


        // Each record adds 18 fields keyed activity[i][name], so the server can group them by
        // index; with an empty list only user_id and token are sent.
        for (int i=0;i<list.size();i++)
        {
            Activities act= list.get(i);
            Log.d("Activity Act",""+act);
            String  sleep_value;
            nameValuePairs.add(new BasicNameValuePair("activity["+i+"][track_type]", "Activity"));
            nameValuePairs.add(new BasicNameValuePair("activity["+i+"][Activity_type]", act.getActivity_type()));
            nameValuePairs.add(new BasicNameValuePair("activity["+i+"][activity_end_time]", act.getActivity_end_time()));
            nameValuePairs.add(new BasicNameValuePair("activity["+i+"][date]", act.getDate()));
            nameValuePairs.add(new BasicNameValuePair("activity["+i+"][day]", ""+act.getDay()));
            nameValuePairs.add(new BasicNameValuePair("activity["+i+"][hour]", ""+act.getHour() ));
            nameValuePairs.add(new BasicNameValuePair("activity["+i+"][minute]", ""+act.getMinute()));
            nameValuePairs.add(new BasicNameValuePair("activity["+i+"][month]", ""+act.getMonth()));
            nameValuePairs.add(new BasicNameValuePair("activity["+i+"][sec]", ""+act.getSec()));
            nameValuePairs.add(new BasicNameValuePair("activity["+i+"][sum]", ""+act.getSum()));
            nameValuePairs.add(new BasicNameValuePair("activity["+i+"][year]", ""+act.getYear()));
            nameValuePairs.add(new BasicNameValuePair("activity["+i+"][calories_burnt]", ""+act.getCalories()));
            nameValuePairs.add(new BasicNameValuePair("activity["+i+"][distance]", ""+act.getDistance()));
            nameValuePairs.add(new BasicNameValuePair("activity["+i+"][steps]", ""+act.getSteps()));
            nameValuePairs.add(new BasicNameValuePair("activity["+i+"][activity_start_time]", act.getActivity_start_time()));
            nameValuePairs.add(new BasicNameValuePair("activity["+i+"][activity_start_time_unit]", act.getActivity_start_time_unit()));
            nameValuePairs.add(new BasicNameValuePair("activity["+i+"][activity_end_time_unit]", act.getActivity_end_time_unit()));
            int sleep = act.getSleep();
            // Sleep arrives in minutes and is sent as hours-dot-minutes text, for example 135
            // becomes "2.15".
            sleep_value =  timeConversion(sleep);
            nameValuePairs.add(new BasicNameValuePair("activity["+i+"][sleep_value]", sleep_value));
            // Skip the user id and token pairs so the token is not written to the log
            Log.d("Params",""+nameValuePairs.subList(2, nameValuePairs.size()));
        }
        // UPLOADACTIVITIES is a complete URL, so no HttpHost is needed for this post.
        UploadAcitivty(context,nameValuePairs,ApiURL.UPLOADACTIVITIES,true);


    }

    void UploadAcitivty(final Context context, List<NameValuePair> nameValuePairs, String url, boolean vf){

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);

        // Any failure in sending, reading or parsing is caught below and dropped, so the caller
        // gets no signal and the sync flag stays as it was.
        try
        {
            // UrlEncodedFormEntity encodes the pairs as application/x-www-form-urlencoded, which
            // turns the bracketed names into percent-encoded keys.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));



            HttpResponse httpResponse = httpClient.execute(httpPost);

            HttpEntity httpEntity = httpResponse.getEntity();

            InputStream it = httpEntity.getContent();


            StringBuffer sb = new StringBuffer();
            int ch;

            // The body is read one byte at a time, each byte appended as a single char.
            while ((ch = it.read()) != -1) {
                sb.append((char) ch);

            }
            Log.d("REsponse",""+sb.toString());

            JSONObject jObject = new JSONObject(sb.toString());
            Log.d("jObject",""+jObject);

            // The reply must contain a non-empty "data" array; if it is missing or empty, a
            // JSONException is thrown before status is read, so the sync flag is not set.
            JSONArray jsonArray = jObject.getJSONArray("data");
            JSONObject object = jsonArray.getJSONObject(0);
            int status = jObject.getInt("status");

            // Only a status of exactly 200 sets the sync flag to "true"; any other value leaves it
            // unchanged.
            if(status == 200){
                Log.d("IN IF", "status==200");
                BLEDBHelper.init(context);
                BLEDBHelper.getInstance().UpdateNumaActivitySyncStatus("true");
            }

        }
        catch (Exception ex)
        {
        }

    }
    String timeConversion(int minutes) {
        Log.d("Sleep Minutes",""+minutes);

        // Integer division splits the total: 135 gives 2 hours and 15 minutes. Minutes are not
        // zero-padded, so 65 becomes "1.5", not "1.05".
        int hours = minutes / 60;
        minutes = minutes % 60;
        return hours+"."+minutes;
    }
}
