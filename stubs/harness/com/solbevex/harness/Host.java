/*
 * Stand-in for what an Android device gives the app and Robolectric does not: Bluetooth LE present and on, the
 * runtime permissions a user would grant, the band service's binder for bindService, the wristband itself,
 * the app's account authenticator behind AccountManager and Geocoder's answers.
 */
package com.solbevex.harness;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.solbevex.band.Band;
import com.solbevex.device.BluetoothLeService;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public final class Host {

	private static final List<Activity> stack = new ArrayList<Activity>();

	private Host() {
	}

	/** Starts an activity as the launcher would. */
	public static Activity launch(Class<? extends Activity> type) {
		stack.clear();
		return start(new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/**
	 * Starts, as Android would, each activity the app asked for meanwhile, lets the main looper run, and returns
	 * the activity on top (the last one started that hasn't finished).
	 */
	public static Activity follow() {
		Application app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next == null)
				break;
			start(next);
		}
		for (int i = stack.size() - 1; i >= 0; i--)
			if (!stack.get(i).isFinishing())
				return stack.get(i);
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			stack.add(controller.get());
			return follow();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void install(Application app) {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS);
		BluetoothLeService leService = Robolectric.setupService(BluetoothLeService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class), leService.onBind(null));
		Band.install();
	}
}
