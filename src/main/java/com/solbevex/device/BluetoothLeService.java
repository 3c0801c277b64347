/*
 * Connects to a band in stages. connect opens GATT, service discovery finds the band's
 * characteristic, and a descriptor write turns on notifications. Only then does onDescriptorWrite
 * mark the band connected, set its clock and start its streams. Outgoing frames share a queue and
 * an in-flight flag guarded by the service's lock. The service also registers an SMS observer, a
 * call listener, a broadcast receiver for device details and activity callbacks that track
 * MainActivity. onDestroy undoes each of these.
 */
package com.solbevex.device;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.solbevex.account.SessionManager;
import com.solbevex.ui.ActTodayFragment;
import com.solbevex.ui.MainActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.UUID;

/**
 * Holds the GATT connection to the band. Frames go out through writeCharacteristic one at a time,
 * and the band's notifications are cut into frames by CycleBuffer and handed to
 * BLEDataProcessor.readByte, which broadcasts them with ACTION_DATA_AVAILABLE.
 */
public class BluetoothLeService extends Service {
	private final static String TAG = BluetoothLeService.class.getSimpleName();

	// The band's service and its one characteristic, written for commands and notifying replies.
	public static final UUID UUID_BAND_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	/**
	 * The band's single characteristic carries both commands and replies.
	 */
	public static final UUID UUID_BAND_CHARACTERISTIC = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	/**
	 * Writing ENABLE_NOTIFICATION_VALUE to this standard client configuration descriptor makes the
	 * band push notifications.
	 */
	public static final UUID UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Intents with this action are limited to this package by setPackage in
	 * onCharacteristicChanged.
	 */
	public static final String ACTION_DATA_AVAILABLE = "com.solbevex.device.ACTION_DATA_AVAILABLE";

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Address given to the last connect, used to spot a reconnect to the same band.
	 */
	private String mBluetoothDeviceAddress;
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Set in onServicesDiscovered; writeNext relies on it, and mConnected only turns true after
	 * discovery has set it.
	 */
	private BluetoothGattCharacteristic mCharacteristic;
	/**
	 * True from onDescriptorWrite until a disconnect; read and written under the service's lock.
	 */
	private boolean mConnected;
	private final LinkedList<byte[]> writeQueue = new LinkedList<byte[]>();
	/**
	 * True while one write awaits onCharacteristicWrite.
	 */
	private boolean writing;
	/**
	 * Holds notification bytes until getUnit can return whole frames.
	 */
	private final CycleBuffer cycleBuffer = new CycleBuffer(1024);
	private SessionManager manager;
	/**
	 * GATT callbacks run off the main thread, so UI and session updates are posted through this
	 * main-looper handler.
	 */
	private Handler mHandler;
	private BleSmsReceiveNotify smsObserver;
	// MainActivity shows its connecting dialog while connect runs; it is closed once the band is ready.
	private MainActivity mainActivity;

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	/**
	 * The binder returns the service object itself, so bound clients in this process call its
	 * methods directly.
	 */
	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		manager = new SessionManager(this);
		mHandler = new Handler(Looper.getMainLooper());
		getApplication().registerActivityLifecycleCallbacks(activityWatch);
		IntentFilter filter = new IntentFilter(ACTION_DATA_AVAILABLE);
		// From Android 13 the receiver is registered as not exported, so it takes only broadcasts
		// sent within the app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(mBandReceiver, filter, RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(mBandReceiver, filter);
		smsObserver = new BleSmsReceiveNotify(this, mHandler);
		// notifyForDescendants is true, so changes anywhere under the inbox URI reach the
		// observer.
		getContentResolver().registerContentObserver(Uri.parse(BleSmsReceiveNotify.SMS_URI_INBOX), true, smsObserver);
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onDestroy() {
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callListener, PhoneStateListener.LISTEN_NONE);
		getContentResolver().unregisterContentObserver(smsObserver);
		unregisterReceiver(mBandReceiver);
		getApplication().unregisterActivityLifecycleCallbacks(activityWatch);
		if (mBluetoothGatt != null)
			mBluetoothGatt.close();
		mBluetoothGatt = null;
		super.onDestroy();
	}

	/**
	 * Must succeed before connect, which refuses to run while mBluetoothAdapter is null.
	 */
	public boolean initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		return true;
	}

	/**
	 * True means an attempt began, not that the band is ready; readiness arrives later through
	 * onDescriptorWrite.
	 */
	public boolean connect(final String address) {
		if (mBluetoothAdapter == null || address == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		// The same band again: reuse its GATT, or only report it ready when it is connected.
		if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
			if (mConnected) {
				mHandler.post(bandReady);
				return true;
			}
			return mBluetoothGatt.connect();
		}
		// The old GATT client is closed before another address gets a new one.
		if (mBluetoothGatt != null)
			mBluetoothGatt.close();
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// autoConnect is false, so this makes a direct connection attempt.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		mBluetoothDeviceAddress = address;
		return true;
	}

	/**
	 * Queues the characteristic's value; frames are written one at a time, as GATT allows one
	 * outstanding write.
	 */
	public synchronized boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		// Frames offered before the band is ready are refused and dropped, not kept for later.
		if (mBluetoothGatt == null || !mConnected)
			return false;
		// getValue is taken now, so the caller may set the next frame on the same characteristic
		// right away.
		writeQueue.add(characteristic.getValue());
		writeNext();
		return true;
	}

	private synchronized void writeNext() {
		// If writeCharacteristic refuses a frame at once, writing goes back to false and the loop
		// tries the next one. With queue [A, B], a refused A is dropped and B is sent.
		while (!writing && !writeQueue.isEmpty()) {
			writing = true;
			mCharacteristic.setValue(writeQueue.poll());
			if (!mBluetoothGatt.writeCharacteristic(mCharacteristic))
				writing = false;
		}
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				Log.i(TAG, "Connected to GATT server.");
				// Discovery leads to onServicesDiscovered; no commands go out before then.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				Log.i(TAG, "Disconnected from GATT server.");
				synchronized (BluetoothLeService.this) {
					// Clearing the queue and the flag keeps stale frames from going out on
					// reconnect, and keeps writeNext from waiting on a completion that will never
					// come.
					mConnected = false;
					writing = false;
					writeQueue.clear();
				}
				mHandler.post(new Runnable() {
					public void run() {
						manager.setBandConnectedStatus(false);
						RunDeamon.deviceDisconnectedNotification();
						ActTodayFragment.updateStatusOnDisconnect();
						ActTodayFragment.connecting = false;
					}
				});
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = gatt.getService(UUID_BAND_SERVICE);
			// On failure mConnected stays false, so writeCharacteristic keeps refusing frames.
			if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
				Log.w(TAG, "onServicesDiscovered received: " + status);
				return;
			}
			mCharacteristic = service.getCharacteristic(UUID_BAND_CHARACTERISTIC);
			// The processor gets the characteristic before notifications start, so it can handle
			// the first frame.
			BLEDataProcessor.init(mCharacteristic, BluetoothLeService.this);
			// Notifications need both the local switch here and the descriptor write on the band.
			gatt.setCharacteristicNotification(mCharacteristic, true);
			BluetoothGattDescriptor descriptor = mCharacteristic.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG);
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// Notifications are on: the band is ready for the commands the screens rely on.
			synchronized (BluetoothLeService.this) {
				mConnected = true;
			}
			manager.setBandConnectedStatus(true);
			Calendar now = Calendar.getInstance();
			BLEDataProcessor processor = BLEDataProcessor.getInstance();
			// Calendar months start at 0, so March (2) is sent as 3. The year goes as an int; the
			// other fields go as bytes.
			processor.setSystemTime(now.get(Calendar.YEAR), (byte) (now.get(Calendar.MONTH) + 1),
					(byte) now.get(Calendar.DAY_OF_MONTH), (byte) now.get(Calendar.HOUR_OF_DAY),
					(byte) now.get(Calendar.MINUTE), (byte) now.get(Calendar.SECOND));
			processor.readDeviceInfo();
			processor.startRealtimeStep();
			processor.startEnergyWatch();
			if (manager.is_antiLost_Notify())
				processor.setLongDistanceLostRemind();
			// Closing the dialog has to run on the main thread.
			mHandler.post(bandReady);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			synchronized (BluetoothLeService.this) {
				writing = false;
				// The finished write frees the slot for the next queued frame.
				writeNext();
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// A notification need not line up with a frame boundary. The buffer joins the chunks,
			// and getUnit yields complete frames until it returns null.
			cycleBuffer.put(characteristic.getValue());
			byte[] unit;
			while ((unit = cycleBuffer.getUnit()) != null) {
				try {
					BLEDataProcessor.readByte(unit, BluetoothLeService.this, new Intent(ACTION_DATA_AVAILABLE).setPackage(getPackageName()));
				} catch (RuntimeException e) {
					Log.e(TAG, "bad frame from band", e);
				}
			}
		}
	};

	/**
	 * Also posted by connect when the same band is already connected, so the dialog still closes.
	 */
	private final Runnable bandReady = new Runnable() {
		public void run() {
			ActTodayFragment.connecting = false;
			if (mainActivity != null)
				mainActivity.dismissBandConnectivityDialog();
		}
	};

	/** Device details from the band end in the session, where the settings' BAND VERSION reads them. */
	private final BroadcastReceiver mBandReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each message type replaces one device-info field; the other three are taken from the
			// session's current values so they stay as they were.
			String type = intent.getStringExtra("type");
			HashMap<String, String> band = manager.getBandHardwareDetails();
			if (BLEDataProcessor.TYPE_NO_DATA_TO_SYNC.equals(type)) {
				RunDeamon.noDataToSyncNotification();
			} else if (BLEDataProcessor.TYPE_DEVICE_INFO.equals(type)) {
				manager.setDeviceInfo(intent.getStringExtra(""), intent.getStringExtra("hardwareVer"),
						band.get("band_manufacturer"), band.get("band_unique_id"));
			} else if (BLEDataProcessor.TYPE_MANUFACTURER_INFO.equals(type) || "TYPE_MANUFACTRUE_INFO".equals(type)) {
				manager.setDeviceInfo(band.get("band_firmware"), band.get("band_hardware"),
						intent.getStringExtra("manufacturer"), band.get("band_unique_id"));
			} else if (BLEDataProcessor.TYPE_DEVICE_SEQ.equals(type)) {
				manager.setDeviceInfo(band.get("band_firmware"), band.get("band_hardware"),
						band.get("band_manufacturer"), intent.getStringExtra("seq"));
			}
		}
	};

	/** Rings the band while a call comes in, when call alerts are on. */
	private final PhoneStateListener callListener = new PhoneStateListener() {
		// Makes sure cancel goes out only once, on leaving the ringing state: RINGING sends
		// notify, OFFHOOK or IDLE then sends cancel, and a later IDLE sends nothing.
		boolean ringing;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				ringing = true;
				if (manager.is_call_Notify())
					BLEDataProcessor.getInstance().newCallNotify();
			} else if (ringing) {
				ringing = false;
				if (manager.is_call_Notify())
					BLEDataProcessor.getInstance().cancelCallNotify();
			}
		}
	};

	/**
	 * Keeps a reference to the live MainActivity and drops it on destroy, so bandReady never
	 * reaches a destroyed activity.
	 */
	private final Application.ActivityLifecycleCallbacks activityWatch = new Application.ActivityLifecycleCallbacks() {
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			if (activity instanceof MainActivity)
				mainActivity = (MainActivity) activity;
		}

		public void onActivityDestroyed(Activity activity) {
			if (activity == mainActivity)
				mainActivity = null;
		}

		public void onActivityStarted(Activity activity) {
		}

		public void onActivityResumed(Activity activity) {
		}

		public void onActivityPaused(Activity activity) {
		}

		public void onActivityStopped(Activity activity) {
		}

		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}
	};
}
