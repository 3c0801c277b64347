/*
 * Binds the Bluetooth LE service when the app process starts and keeps the bound service for other
 * code to fetch through getLeService. Once the binding arrives, it connects to the wristband
 * address saved in SessionManager; with no saved address, it asks on the current screen whether to
 * search for a band. Lifecycle callbacks keep currentActivity pointing at the resumed activity, so
 * both dialogs can attach to a window. serviceConnected is shared by the connection callbacks,
 * stopLeService and the connectivity dialog's cancel button, and each of them checks or resets it
 * around unbinding.
 */
package com.solbevex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbenix.numafitversiontwo.R;
import com.solbevex.account.SessionManager;
import com.solbevex.device.BluetoothLeService;
import com.solbevex.device.SearchDevice;

import java.util.HashMap;

public class NumaForceApplication extends Application {
	SessionManager manager;
	/**
	 * Set true only in onServiceConnected and reset on disconnect or unbind, so each unbind path
	 * checks it before calling unbindService.
	 */
	boolean serviceConnected;
	private BluetoothLeService mBluetoothLeService;
	// for UnAuthorizeUser, which its callers create with new
	static Context context;
	// The activity on screen: a dialog needs an activity's window, which the application lacks.
	Activity currentActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		manager = new SessionManager(this);
		// On destroy, the field is cleared only when it is the same activity. An older activity
		// destroyed after a newer one resumed leaves the newer one in place.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity activity) {
				currentActivity = activity;
			}
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}
			public void onActivityStarted(Activity activity) {
			}
			public void onActivityPaused(Activity activity) {
			}
			public void onActivityStopped(Activity activity) {
			}
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
			public void onActivityDestroyed(Activity activity) {
				if (activity == currentActivity)
					currentActivity = null;
			}
		});
		// The bind finishes later through mServiceConnection, and manager is already set by then
		// for the wristband lookup.
		connectLeService();
	}

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			serviceConnected = true;
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			// A failed initialize is only logged; the code still goes on to connect or to offer
			// the dialog.
			if (!mBluetoothLeService.initialize())
			{
				Log.e("MainActivity", "Unable to initialize Bluetooth");
			}
			// The details map comes back from SessionManager, and a null address entry means no
			// band is registered.
			HashMap<String, String> wristband = manager.getWristBandDetails();

			// connect to the registered band if there is one
			if (wristband.get("wristbandAddress") != null) {
				mBluetoothLeService
						.connect(wristband.get("wristbandAddress"));
			} else if (currentActivity != null) {
				// Offer to search for devices, over the screen that shows (with none, there is no
				// window to ask in)
				showDeviceSelectionDialog();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// After this, getLeService returns null until a later bind connects again.
			mBluetoothLeService = null;
			serviceConnected = false;
		}
	};




	public void showDeviceSelectionDialog() {
		// Needs currentActivity to be non-null, because the builder uses that activity's window.
		new AlertDialog.Builder(currentActivity)
				.setTitle("NO DEVICE REGISTERED")
				.setMessage("Do you want to search for a new band")
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										getApplicationContext(),
										SearchDevice.class);
								// The intent is started from the application context rather than
								// an activity, so it needs a new task.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// do nothing
							}
						})
				.setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	/**
	 * Returns null before the first connection and after a disconnect.
	 */
	public BluetoothLeService getLeService() {
		return mBluetoothLeService;
	}
	/**
	 * Does nothing while no connection has arrived, because serviceConnected is still false then.
	 */
	public void stopLeService()
	{
		if (serviceConnected) {
			unbindService(mServiceConnection);
			serviceConnected = false;
		}
	}
	/**
	 * Holds the most recent connectivity dialog, so the cancel button and
	 * dismissBandConnectivityDialog can close it.
	 */
	AlertDialog finalalertDialog;

	public void showBandConnectivityDialog() {
		// custom dialog
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				currentActivity);
		// The dialog cannot be cancelled by back or an outside touch. It closes only through its
		// cancel button or through dismissBandConnectivityDialog.
		alertDialog.setCancelable(false);
		LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.dialog_show_band_connect,
				null);
		alertDialog.setView(view);

		// The font is loaded from assets again on each call.
		Typeface tfNumaForce_Bold = Typeface.createFromAsset(getAssets(),
				"fonts/Oswald-Bold.ttf");

		TextView dialog_hint_1 = (TextView) view.findViewById(R.id.hint1);
		TextView dialog_hint_2 = (TextView) view.findViewById(R.id.hint2);
		Button btnCancelConnectivity = (Button) view
				.findViewById(R.id.btnCancelConnectivity);

		dialog_hint_1.setTypeface(tfNumaForce_Bold);
		dialog_hint_2.setTypeface(tfNumaForce_Bold);
		btnCancelConnectivity.setTypeface(tfNumaForce_Bold);

		ProgressBar progressBar = (ProgressBar) view
				.findViewById(R.id.progressBar);

		btnCancelConnectivity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The service is unbound only while it is still bound; the dialog closes either way.
				if (serviceConnected) {
					getApplicationContext().unbindService(
							mServiceConnection);
					serviceConnected = false;
				}
				finalalertDialog.dismiss();

			}
		});
		// The listener reads this field at click time, so it must be set before the dialog can be
		// clicked.
		finalalertDialog = alertDialog.create();
		finalalertDialog.show();
	}

	public void dismissBandConnectivityDialog() {
		// Needs showBandConnectivityDialog to have run first, because only that method sets
		// finalalertDialog.
		finalalertDialog.dismiss();
	}

	public void connectLeService() {
		Log.d("connectService", "IN ConnectService");
		Intent gattServiceIntent = new Intent(getApplicationContext(),
				BluetoothLeService.class);
		// BIND_AUTO_CREATE creates the service if it is not running, and the binder arrives in
		// onServiceConnected.
		this.bindService(gattServiceIntent, mServiceConnection,
				BIND_AUTO_CREATE);
	}
}
