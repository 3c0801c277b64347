/*
 * Shows today's activity rings, food and water totals and the band's state, and keeps them current
 * while the screen is in front. onResume records this fragment in the static current field,
 * registers the receiver for band data broadcasts and fills every figure from the database and
 * SessionManager. onPause clears current and unregisters the receiver. While the screen shows,
 * each real-time step broadcast is saved under today's date and redrawn, and a battery broadcast
 * is stored in the session. The static update methods can be called from outside and reach the
 * views only through current, on the UI thread. The connecting flag is shared by all of these
 * paths and by the connect button.
 */
package com.solbevex.ui;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torbenix.numafitversiontwo.R;
import com.solbevex.account.SessionManager;
import com.solbevex.device.BLEDBHelper;
import com.solbevex.device.BLEDataProcessor;
import com.solbevex.device.BluetoothLeService;
import com.solbevex.device.domain.RealTimeObject;
import com.solbevex.track.UploadData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * TODAY screen: today's steps, distance and calories against the daily goals, the calories
 * consumed and water drunk today, and the band's battery, last sync and connection state. The
 * figures start from the last real-time reading stored for today and follow the band's
 * real-time broadcasts while the screen shows.
 */
public class ActTodayFragment extends Fragment {

	/** True from the CONNECT tap until the band connects or the attempt is given up. */
	public static boolean connecting = false;
	/** The TODAY screen now showing, or null; the static updates act only on it. */
	private static ActTodayFragment current;

	CircularProgressBar circleSteps, circleDistance, circleCalories;
	TextView txtBandStatus, txtBattery, txtLastSync, txtDistanceLabel, txtCaloriesConsumed, txtWater;
	Button btnConnect;
	SessionManager manager;
	/**
	 * Today's key is formatted as dd/MM/yyyy both when a reading is saved and when the last
	 * reading is read back in onResume. The two must stay the same format, or reopening the screen
	 * will not find the reading saved earlier.
	 */
	SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lay_today, container, false);
		manager = new SessionManager(getActivity());
		BLEDBHelper.init(getActivity().getApplicationContext());
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Regular.ttf");
		circleSteps = (CircularProgressBar) view.findViewById(R.id.circlesteps);
		circleDistance = (CircularProgressBar) view.findViewById(R.id.circledistance);
		circleCalories = (CircularProgressBar) view.findViewById(R.id.circlecalories);
		txtBandStatus = (TextView) view.findViewById(R.id.txtbandstatus);
		txtBattery = (TextView) view.findViewById(R.id.txtbattery);
		txtLastSync = (TextView) view.findViewById(R.id.txtlastsync);
		txtDistanceLabel = (TextView) view.findViewById(R.id.txtdistancelabel);
		txtCaloriesConsumed = (TextView) view.findViewById(R.id.txtcaloriesconsumed);
		txtWater = (TextView) view.findViewById(R.id.txtwater);
		btnConnect = (Button) view.findViewById(R.id.btnconnectband);
		txtBandStatus.setTypeface(font);
		txtBattery.setTypeface(font);
		txtLastSync.setTypeface(font);
		txtDistanceLabel.setTypeface(font);
		txtCaloriesConsumed.setTypeface(font);
		txtWater.setTypeface(font);
		btnConnect.setTypeface(font);
		btnConnect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// with no band stored MainActivity offers a search instead of connecting
				connecting = manager.getWristBandDetails().get("wristbandAddress") != null;
				showBandStatus();
				((MainActivity) getActivity()).connectLeService();
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Must pair with the clearing in onPause, so that the static updates never touch a
		// fragment that is no longer shown.
		current = this;
		IntentFilter filter = new IntentFilter(BluetoothLeService.ACTION_DATA_AVAILABLE);
		// From API 33, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from this
		// receiver. Older releases have no such flag, so they take the plain registration.
		if (Build.VERSION.SDK_INT >= 33)
			getActivity().registerReceiver(bandReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			getActivity().registerReceiver(bandReceiver, filter);
		String today = sdfDate.format(new Date());
		BLEDBHelper db = BLEDBHelper.getInstance();
		// Starts the rings from the last real-time reading stored for today, so the screen has
		// figures before the band sends anything new.
		showActivity(db.getLastSyncStep(today), db.getLastSyncDistance(today), db.getLastSyncCalorie(today));
		txtCaloriesConsumed.setText("CALORIES CONSUMED : " + db.getSumCaloriesConsumed() + " K");
		txtWater.setText("WATER : " + db.getWaterValueInMillileters() + " ml");
		showBattery();
		showLastSync();
		showBandStatus();
	}

	@Override
	public void onPause() {
		super.onPause();
		current = null;
		// The receiver is registered only in onResume, so each unregister here matches exactly one
		// registration.
		getActivity().unregisterReceiver(bandReceiver);
	}

	/** The band went away: shows the disconnected state. */
	public static void updateStatusOnDisconnect() {
		// Clears connecting even when no screen is showing, so the next time the screen opens it
		// does not show CONNECTING ....
		connecting = false;
		final ActTodayFragment today = current;
		if (today == null)
			return;
		// The view is changed through runOnUiThread because these static methods may be called off
		// the UI thread.
		today.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				today.showBandStatus();
			}
		});
	}

	/** A sync finished: shows the last sync SessionManager now holds. */
	public static void updateLastSynInfo() {
		final ActTodayFragment today = current;
		if (today == null)
			return;
		today.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				today.showLastSync();
			}
		});
	}

	/** Real-time steps are stored for today and shown; a battery reading is stored and shown. */
	private final BroadcastReceiver bandReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("type");
			// A real-time reading is saved before it is drawn, so the value onResume reads back
			// matches what was last shown. A missing extra counts as 0.
			if (BLEDataProcessor.TYPE_REALTIME_STEP.equals(type)) {
				int step = intent.getIntExtra("step", 0);
				int distance = intent.getIntExtra("distance", 0);
				int calorie = intent.getIntExtra("calorie", 0);
				RealTimeObject realTime = new RealTimeObject();
				realTime.setSteps(step);
				realTime.setDistance(distance);
				realTime.setCalorie(calorie);
				realTime.setDate(sdfDate.format(new Date()));
				BLEDBHelper.getInstance().saveRealTimeObject(realTime);
				showActivity(step, distance, calorie);
			} else if (BLEDataProcessor.TYPE_BATTERY_ENERGY.equals(type)) {
				manager.setBandBattery("" + intent.getIntExtra("energy", 0));
				showBattery();
			}
			// A band that reports is connected.
			connecting = false;
			showBandStatus();
		}
	};

	private void showActivity(int steps, int distance, int calories) {
		HashMap<String, String> goal = manager.getDailyGoal();
		// Integer.parseInt throws if a goal is missing or not numeric, so each goal key must hold
		// an integer string.
		showRing(circleSteps, steps, Integer.parseInt(goal.get("dailysteps")), "" + steps, goal.get("dailysteps"));
		int distanceGoal = Integer.parseInt(goal.get("dailydistance"));
		String unit = manager.getDistanceUnit();
		txtDistanceLabel.setText("DISTANCE ( " + unit + " )");
		// For units other than "m", only the texts are converted; the ring's progress and max stay
		// in raw units. With a distance of 1200 and a goal of 5000, the ring is 24% full either
		// way.
		if (unit.equalsIgnoreCase("m"))
			showRing(circleDistance, distance, distanceGoal, "" + distance, "" + distanceGoal);
		else
			showRing(circleDistance, distance, distanceGoal, "" + UploadData.DistanceConversion(unit, distance),
					"" + UploadData.DistanceConversion(unit, distanceGoal));
		showRing(circleCalories, calories, Integer.parseInt(goal.get("dailycalorie")), "" + calories, goal.get("dailycalorie"));
	}

	/** The ring fills with value against goal; its title is the figure and its subtitle the goal. */
	private void showRing(CircularProgressBar ring, int value, int goal, String title, String subTitle) {
		// Progress is capped at the goal, so 12000 steps against a goal of 10000 fills the ring
		// while the title still reads 12000. With a goal of 0, max is 0 and a non-negative value
		// gives no progress.
		ring.setMax(goal);
		ring.setProgress(Math.min(value, goal));
		ring.setTitle(title, false, "");
		ring.setSubTitle(subTitle);
	}

	private void showBattery() {
		String battery = manager.getBandBattery();
		// An empty stored battery shows as "- -"; a stored "80" shows as "BATTERY : 80 %".
		txtBattery.setText("BATTERY : " + (battery.length() == 0 ? "- -" : battery + " %"));
	}

	private void showLastSync() {
		HashMap<String, String> lastSync = manager.getLastSyncInfo();
		if (lastSync.get("date") == null)
			txtLastSync.setText("LAST SYNC : NEVER");
		else
			txtLastSync.setText("LAST SYNC : " + lastSync.get("date") + " " + lastSync.get("time"));
	}

	private void showBandStatus() {
		// A connected band takes precedence over the connecting flag. While connecting, the button
		// stays visible so the user can tap again.
		if (manager.isBandConnected()) {
			txtBandStatus.setText("BAND CONNECTED");
			btnConnect.setVisibility(View.GONE);
		} else if (connecting) {
			txtBandStatus.setText("CONNECTING ...");
			btnConnect.setVisibility(View.VISIBLE);
		} else {
			txtBandStatus.setText("BAND NOT CONNECTED");
			btnConnect.setVisibility(View.VISIBLE);
		}
	}
}
