/*
 * Shows a sync's progress and result as system notifications by listening to the data processor's
 * progress callbacks. The constructor starts the sync, registers itself and prepares a shared
 * progress notification builder; each callback posts its work to the main thread through a
 * handler. The static flag is true only between the start callback and an end, error, success,
 * disconnect or no-data event, and it gates both percent updates and the disconnect failure
 * message. Progress uses notification id 2000, while final messages use id 0, so each new result
 * replaces the previous one.
 */
package com.solbevex.device;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torbenix.numafitversiontwo.R;
import com.solbevex.account.SessionManager;
import com.solbevex.activities.Activities;
import com.solbevex.http.UploadHistoryData;
import com.solbevex.track.UploadData;
import com.solbevex.ui.ActTodayFragment;
import com.solbevex.ui.TypefaceSpan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RunDeamon implements BLEDataProcessor.OnProgress
{

	public static boolean flag = false;
	/**
	 * These are static so the static notifiers below can use them. Each new instance overwrites
	 * them, and until one is built nm is null and the static notifiers skip posting any
	 * notification.
	 */
	static Context context;
    Notification notification;
    static NotificationCompat.Builder builder;
    static ProgressBar historyProgressBar;
    static TextView historyPercentage;
    static NotificationManager nm;
    
    String lastUpdatedDate,lastUpdatedTimeValue;
    public String TAG= "Run Deamon";
    Handler mainHandler;
	SessionManager manager;
	SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy",Locale.getDefault());
	SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm a",Locale.getDefault());
	
    public RunDeamon(Context context)
    {
    	RunDeamon.context = context;
    	manager = new SessionManager(context);
    	// Bound to the main looper, so notification, toast and view work runs on the UI thread
    	// whatever thread the callbacks arrive on.
    	mainHandler = new Handler(context.getMainLooper());
    	BLEDataProcessor.getInstance().startDataSync();
    	BLEDataProcessor.getInstance().setOnProgress(this);

		SpannableString sTitle = new SpannableString("NUMA");
		SpannableString sMessage = new SpannableString("SYNCING ... ");
		sTitle.setSpan	(new TypefaceSpan(context, "Oswald-Bold.ttf"), 0, sTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);			
		sMessage.setSpan(new TypefaceSpan(context, "Oswald-Bold.ttf"), 0, sMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);			

		// Ongoing keeps the progress notification from being swiped away; it starts at 0 of 100
		// and onProgress reuses and updates it.
		builder = new NotificationCompat.Builder(context)
        .setContentTitle(sTitle) 
        .setContentText(sMessage) 
        .setSmallIcon(android.R.drawable.ic_popup_sync)
        .setWhen(System.currentTimeMillis())
        .setProgress(100, 0, false)
		.setAutoCancel(true)
		.setOngoing(true);

		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void deviceDisconnectedNotification() 
    { 
    	Log.d("device DisconnectedNot", "true");
    	// Only a sync in progress produces a failure message, and because the flag is cleared
    	// first, a repeated disconnect posts it at most once.
    	if (flag) 
    	{
    		flag = false;
    		Log.d("device Disconnected", "true");
            if(nm != null) 
            {
                nm.cancel(2000);
        		Notification noti = new Notification.Builder(context)
        		.setContentTitle("SYNCING FAILED")
        		.setContentText("DEVICE DISCONNECTED")
        		.setSmallIcon(R.drawable.app_icon).build();
        		noti.flags |= Notification.FLAG_AUTO_CANCEL;
                nm.notify(0, noti);
            }
    	}
    }
    
    public static void noDataToSyncNotification() 
    { 
    	flag = false;
	    // Runs before the null check, so the status update happens even when no instance has built
	    // the notification manager.
	    ActTodayFragment.updateStatusOnDisconnect();
        if(nm != null) 
        {
            nm.cancel(2000);
    		Notification noti = new Notification.Builder(context)
    		.setContentTitle("NUMA")
    		.setContentText("NO DATA TO SYNC")
    		.setSmallIcon(R.drawable.app_icon).build();
    		noti.flags |= Notification.FLAG_AUTO_CANCEL;
            nm.notify(0, noti);
        }
    }
    
	@Override
	public void onEnd()
	{
		Log.e(TAG, "End Deamon");
		Runnable runnable = new Runnable() 
		{
			public void run() 
			{
				// Ending only removes the progress notification and clears the flag; no result
				// message is posted.
				nm.cancel(2000);
				flag = false;
			}
		};
		mainHandler.post(runnable);
		
		Log.e(TAG, "Error Deamon");
	}

	@Override
	public void onError(int code) 
	{
		Runnable runnable = new Runnable() 
		{
			public void run() 
			{
				nm.cancel(2000);
				flag = false;
			}
		};
		mainHandler.post(runnable);
	}

	@Override
	public void onProgress(int current, int total) 
	{
		Log.e(TAG, "In Progress Deamon");

		Log.d("paramInt1", ""+current);
		Log.d("paramInt2", ""+total);
	    Log.d("On Progress", "count");
	    

		Runnable myRunnable = new Runnable() 
		{
		    public void run() 
		    {
		    	
		    	// Updates that arrive before onStart's posted task has run, or after the sync has
		    	// ended, are dropped.
		    	if(flag) 
		    	{
			         // Integer percent: current 37 of total 50 gives 3700 / 50 = 74, and 1 of 3
			         // gives 33, so 100 is reached only once current is at least total.
			         int  percent = (current * 100) / total;	
			         
			         builder.setContentText(percent+" %");
			    	 builder.setProgress(100, percent, false);
			    	 notification = builder.build();
			    	 nm.notify(2000, notification);
		            
					// At 100 percent the same notification switches to a wait message. It stays
					// ongoing until success, end or error cancels it.
					if (percent == 100)
					{
						SpannableString sTitle = new SpannableString("PLEASE WAIT");
						SpannableString sMessage = new SpannableString("SYNC COMPLETE, PROCESSING ...");
						sTitle.setSpan	(new TypefaceSpan(context, "Oswald-Bold.ttf"), 0, sTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);			
						sMessage.setSpan(new TypefaceSpan(context, "Oswald-Bold.ttf"), 0, sMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);			
			        	  builder.setContentTitle(sTitle);
			        	  builder.setSmallIcon(R.drawable.app_icon);
			        	  builder.setContentText(sMessage);
						  builder.setProgress(100, percent, false);
				          notification = builder.build();
				          nm.notify(2000, notification);
					}
			    }
		        
		    }
		};
		mainHandler.post(myRunnable);
	 
	}

	@Override
	public void onStart() 
	{
		Log.e(TAG, "Start Deamon");
		// Both values come from the moment the sync starts, not from when it finishes, and they
		// are saved only on success.
		lastUpdatedTimeValue = sdfTime.format(new Date());
		lastUpdatedDate = sdfDate.format(new Date());
		Runnable myRunnable = new Runnable() 
		{
		    public void run() 
		    {
	        	notification = builder.build();
	        	nm.notify(2000, notification);
	        	flag = true;
	        	
	        	SpannableString sText = new SpannableString("CHECK NOTIFICATION BAR FOR PROGRESS");
				sText.setSpan	(new TypefaceSpan(context, "Oswald-Regular.ttf"), 0, sText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				Toast t = Toast.makeText(context, sText, Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
		    }
		};
		mainHandler.post(myRunnable);
	}

	@Override
	public void onSuccess() 
	{
		Log.e(TAG, "Success Deamon");
		
		Runnable runnable = new Runnable() 
		{
			public void run() 
			{
				
				// On success, old day tables are cleared on the main thread before the result is
				// shown.
				deleteHistoricalTables();
				
				nm.cancel(2000);
				
				SpannableString sTitle = new SpannableString("NUMA");
				SpannableString sMessage = new SpannableString("SYNC SUCCESSFULL");
				sTitle.setSpan	(new TypefaceSpan(context, "Oswald-Bold.ttf"), 0, sTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);			
				sMessage.setSpan(new TypefaceSpan(context, "Oswald-Bold.ttf"), 0, sMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);			

        		Notification noti = new Notification.Builder(context)
        		.setContentTitle(sTitle)
        		.setContentText(sMessage)
        		.setSmallIcon(R.drawable.app_icon)
        		.build();
        		
        		noti.flags |= Notification.FLAG_AUTO_CANCEL;
        		
                nm.notify(0, noti);
		    	flag = false;
				
				// Records the start time captured in onStart as the last sync, then refreshes the
				// today screen's display of it.
				manager.setLastSyncInfo(lastUpdatedDate, lastUpdatedTimeValue);
				ActTodayFragment.updateLastSynInfo();
		    	boolean res = UploadData.checkConnectivity(context);
				if (res)
				{
					// With a connection, today's records, chosen by the date in the same
					// day/month/year form, are read and uploaded on a separate thread, off the
					// main thread. Without a connection nothing is uploaded here.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							ArrayList<Activities> list = BLEDBHelper.getInstance().getAllNumaRecords(new SimpleDateFormat("dd/MM/yyyy",Locale.getDefault()).format(new Date()));
							Log.d("list Size", ""+list.size());
							UploadHistoryData history = new UploadHistoryData(context,list);
							history.UploadActivitesToServer();
						}
					}).start();									
				}
			}
		};
		mainHandler.post(runnable);
	}

	/* ==========================================================
	 * Function Name : deleteHistoricalTables() 
	 * Description : walks back over day tables starting two days
	 * before today, removing existing ones, until more than
	 * two tables were not found
	 * ==========================================================
	 */
	public void deleteHistoricalTables() {
		try {
			// Same sweep as on the first screen: from two days back, existing tables are removed
			// and the third missing one ends the loop. Any exception ends it silently.
			int faledCount = 0,day_i = 2;
			BLEDBHelper.init(context);
			
			while(faledCount <= 2)
			{
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.DATE, -day_i);
				Date day = calendar.getTime();
				
				if(BLEDBHelper.getInstance().checkTableExsist(BLEDBHelper.getInstance().getDayTableName(day)))
					BLEDBHelper.getInstance().RemoveHistoricalTable(BLEDBHelper.getInstance().getDayTableName(day));
				else
					faledCount++;
				
				day_i++;
			}
		} catch (Exception e) {
			
		}
	}
}
