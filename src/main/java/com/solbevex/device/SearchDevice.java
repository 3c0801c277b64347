/*
 * Scans for bands for 10 seconds as soon as the screen opens, adding each new address to the list.
 * When time runs out, scanEnd either opens DeviceNotFound or shows the list. A tap runs pick,
 * which stops the scan, saves the band and moves on. stopScan is shared by scanEnd, pick and
 * onDestroy and may run more than once.
 */
package com.solbevex.device;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbenix.numafitversiontwo.R;
import com.solbevex.account.SessionManager;
import com.solbevex.ui.MainActivity;

import java.util.ArrayList;

/**
 * Scans for bands and lists them. The picked band is stored; the flow then goes back to
 * MainActivity when MainActivity or BandProfileFragment opened this screen ("screen" extra), else
 * on to DeviceFound. When the scan ends with nothing found, DeviceNotFound opens.
 */
public class SearchDevice extends Activity {

	/**
	 * Scan length in milliseconds.
	 */
	private static final long SCAN_PERIOD = 10000;

	/**
	 * Name of the screen that opened this one; pick reads it to choose where to go next.
	 */
	String screen;
	SessionManager manager;
	/**
	 * Created on the main thread, so scanEnd runs there and may touch views.
	 */
	Handler handler = new Handler();
	ArrayList<WristBand> bands = new ArrayList<WristBand>();
	BaseAdapterDeviceSelect adapter;
	BluetoothLeScanner scanner;
	boolean scanning;
	TextView title;
	ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_search_device);
		screen = getIntent().getStringExtra("screen");
		manager = new SessionManager(this);
		title = (TextView) findViewById(R.id.searchTitle);
		progress = (ProgressBar) findViewById(R.id.searchProgress);
		ListView list = (ListView) findViewById(R.id.deviceList);
		adapter = new BaseAdapterDeviceSelect(this, handler, bands);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list rows are ViewDeviceList views, each holding its band.
				pick(((ViewDeviceList) view).getWristBand());
			}
		});

		scanner = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeScanner();
		scanning = true;
		scanner.startScan(scanCallback);
		handler.postDelayed(scanEnd, SCAN_PERIOD);
	}

	private final ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			BluetoothDevice device = result.getDevice();
			// A band advertises again and again, so one address is listed only once.
			for (WristBand band : bands)
				if (band.getAddress().equals(device.getAddress()))
					return;
			// Bands found by a scan are marked not activated.
			bands.add(new WristBand(device.getName(), device.getAddress(), "false"));
			adapter.notifyDataSetChanged();
		}
	};

	private final Runnable scanEnd = new Runnable() {
		public void run() {
			stopScan();
			if (bands.isEmpty()) {
				startActivity(new Intent(SearchDevice.this, DeviceNotFound.class));
				finish();
			} else {
				title.setText("SELECT YOUR BAND");
				progress.setVisibility(View.GONE);
			}
		}
	};

	private void stopScan() {
		// Drops a pending scanEnd, so it cannot fire after a pick or after onDestroy.
		handler.removeCallbacks(scanEnd);
		// The flag makes sure the scanner is stopped only once across repeated calls.
		if (scanning)
			scanner.stopScan(scanCallback);
		scanning = false;
	}

	void pick(WristBand band) {
		stopScan();
		// The band is stored before either next screen opens, so that screen can read it.
		manager.setWristBandDetails(band.getName(), band.getAddress());
		if ("MainActivity".equals(screen) || "BandProfileFragment".equals(screen))
			startActivity(new Intent(this, MainActivity.class));
		else
			startActivity(new Intent(this, DeviceFound.class));
		finish();
	}

	@Override
	protected void onDestroy() {
		stopScan();
		super.onDestroy();
	}
}
