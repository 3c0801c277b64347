/*
 * Stand-in for what an Android device gives the app and Robolectric does not: Bluetooth LE present and on, the
 * runtime permissions a user would grant, the band service's binder for bindService, the wristband itself,
 * the app's account authenticator behind AccountManager, Geocoder's answers, the other apps the app asks
 * (told; a gallery answers a pick of an image with the placeholder photo stubs/harness/photo.png), the
 * activities' lifecycle as one covers another and finishes, and the phone's texts and calls.
 */
package com.solbevex.harness;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.solbevex.band.Band;
import com.solbevex.device.BleSmsReceiveNotify;
import com.solbevex.device.BluetoothLeService;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public final class Host {

	private static final String PHOTO = "stubs/harness/photo.png"; // the one picture in the gallery
	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	// activities another has covered: stopped until it finishes
	private static final Set<Activity> stopped = new HashSet<Activity>();
	// the SMS inbox's rows: {address, date}
	private static final List<Object[]> inbox = new ArrayList<Object[]>();
	// activities started for a result: each with {the activity that asked, the Intent it asked with}
	private static final Map<Activity, Object[]> asked = new LinkedHashMap<Activity, Object[]>();

	private Host() {
	}

	/** Starts an activity as the launcher would. */
	public static Activity launch(Class<? extends Activity> type) {
		stack.clear();
		asked.clear();
		stopped.clear();
		start(new Intent(RuntimeEnvironment.getApplication(), type));
		return follow();
	}

	/**
	 * Starts, as Android would, each activity the app asked for meanwhile, destroys one that has finished, hands
	 * its result back to the activity that asked and brings back the one underneath, lets the main looper run,
	 * and returns the activity on top (the last one started that hasn't finished).
	 */
	public static Activity follow() {
		Application app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null)
				start(next);
			else if (!close())
				break;
		}
		return top() == null ? null : top().get();
	}

	private static ActivityController<? extends Activity> top() {
		for (int i = stack.size() - 1; i >= 0; i--)
			if (!stack.get(i).get().isFinishing())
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

	/**
	 * Pauses, stops and destroys the topmost activity that has finished, hands its result to the activity that
	 * asked for it, and restarts, starts and resumes the one underneath when it was stopped; false if none has
	 * finished.
	 */
	private static boolean close() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> gone = stack.get(i);
			if (!gone.get().isFinishing())
				continue;
			stack.remove(i);
			if (!stopped.remove(gone.get()))
				gone.pause().stop();
			gone.destroy();
			ActivityController<? extends Activity> back = top();
			boolean restart = back != null && stopped.remove(back.get());
			if (restart)
				back.restart();
			Object[] asker = asked.remove(gone.get());
			if (asker != null)
				shadowOf((Activity) asker[0]).receiveResult((Intent) asker[1], shadowOf(gone.get()).getResultCode(),
						shadowOf(gone.get()).getResultIntent());
			if (restart)
				back.resume();
			return true;
		}
		return false;
	}

	private static void start(Intent intent) {
		// the activity on top is the one that asked; a request code tells it asked for a result
		ActivityController<? extends Activity> under = top();
		Activity caller = under == null ? null : under.get();
		IntentForResult request = stack.isEmpty() ? null : shadowOf(stack.get(stack.size() - 1).get()).getNextStartedActivityForResult();
		Class<? extends Activity> type = ours(intent);
		if (type == null) {
			elsewhere(caller, request, intent);
			return;
		}
		// the one underneath pauses, the new one comes up, then the one underneath stops
		boolean cover = under != null && !stopped.contains(caller);
		if (cover)
			under.pause();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		stack.add(controller);
		if (cover) {
			under.stop();
			stopped.add(caller);
		}
		if (request != null && request.intent == intent && request.requestCode >= 0)
			asked.put(controller.get(), new Object[] { caller, intent });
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

	/** A text from the number arrives: the SMS inbox gets its row, newest first, and its content observers are told. */
	public static void sms(String number) {
		inbox.add(0, new Object[] { number, System.currentTimeMillis() });
		RoboCursor rows = new RoboCursor();
		rows.setColumnNames(Arrays.asList("address", "date"));
		rows.setResults(inbox.toArray(new Object[0][]));
		Uri uri = Uri.parse(BleSmsReceiveNotify.SMS_URI_INBOX);
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		shadowOf(resolver).setCursor(uri, rows);
		resolver.notifyChange(uri, null);
	}

	/** The phone rings with a call from the number; with null, the call ends. */
	public static void call(String number) {
		TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		shadowOf(phone).setCallState(number == null ? TelephonyManager.CALL_STATE_IDLE : TelephonyManager.CALL_STATE_RINGING, number);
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
