/*
 * Stand-in for what an Android device gives the app and Robolectric does not: Bluetooth LE present and on, the
 * runtime permissions a user would grant, the band service's binder for bindService, the wristband itself,
 * the app's account authenticator behind AccountManager, Geocoder's answers, and the other apps the app asks
 * (told; a gallery answers a pick of an image with the placeholder photo stubs/harness/photo.png).
 */
package com.solbevex.harness;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.solbevex.band.Band;
import com.solbevex.device.BluetoothLeService;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public final class Host {

	private static final String PHOTO = "stubs/harness/photo.png"; // the one picture in the gallery
	private static final List<Activity> stack = new ArrayList<Activity>();
	// activities started for a result: each with {the activity that asked, the Intent it asked with}
	private static final Map<Activity, Object[]> asked = new LinkedHashMap<Activity, Object[]>();

	private Host() {
	}

	/** Starts an activity as the launcher would. */
	public static Activity launch(Class<? extends Activity> type) {
		stack.clear();
		asked.clear();
		return start(new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/**
	 * Starts, as Android would, each activity the app asked for meanwhile, hands the result of one started for a
	 * result that has finished back to the activity that asked, lets the main looper run, and returns the
	 * activity on top (the last one started that hasn't finished).
	 */
	public static Activity follow() {
		Application app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (deliverResult())
				continue;
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next == null)
				break;
			start(next);
		}
		return top();
	}

	private static Activity top() {
		for (int i = stack.size() - 1; i >= 0; i--)
			if (!stack.get(i).isFinishing())
				return stack.get(i);
		return null;
	}

	/** Lets the main looper and the app's background work (server calls, the band) run until done, 15 s at most. */
	public static boolean until(BooleanSupplier done) {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return true;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return false;
	}

	private static boolean deliverResult() {
		for (Map.Entry<Activity, Object[]> e : asked.entrySet())
			if (e.getKey().isFinishing()) {
				asked.remove(e.getKey());
				shadowOf((Activity) e.getValue()[0]).receiveResult((Intent) e.getValue()[1], shadowOf(e.getKey()).getResultCode(),
						shadowOf(e.getKey()).getResultIntent());
				return true;
			}
		return false;
	}

	private static Activity start(Intent intent) {
		// the activity on top is the one that asked; a request code tells it asked for a result
		Activity caller = top();
		IntentForResult request = caller == null ? null : shadowOf(caller).getNextStartedActivityForResult();
		Class<? extends Activity> type = ours(intent);
		if (type == null) {
			elsewhere(caller, request, intent);
			return follow();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		stack.add(controller.get());
		if (request != null && request.intent == intent && request.requestCode >= 0)
			asked.put(controller.get(), new Object[] { caller, intent });
		return follow();
	}

	/** The app's own activity the Intent names, or null when it asks another app. */
	private static Class<? extends Activity> ours(Intent intent) {
		try {
			return intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/** Another app's activity: told, and the gallery answers a pick of an image with the placeholder photo. */
	private static void elsewhere(Activity caller, IntentForResult request, Intent intent) {
		System.out.println("> the app asks another app: " + intent.getAction() + " " + intent.getDataString());
		if (Intent.ACTION_PICK.equals(intent.getAction()) && MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(intent.getData())
				&& request != null && request.intent == intent) {
			Uri photo = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
			try {
				shadowOf(caller.getContentResolver()).registerInputStream(photo, new FileInputStream(PHOTO));
			} catch (FileNotFoundException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(photo));
		}
	}

	public static void install(Application app) {
		// Robolectric's spinner otherwise reports a selection at once and without its row view; Android does it on layout
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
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
