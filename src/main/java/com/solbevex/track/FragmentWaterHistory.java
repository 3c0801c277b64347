/*
 * Shows one day's water entries in a list, fetched from BLEDBHelper with the day formatted as a
 * "dd/MM/yyyy" string. onCreateView runs init, which sets selectedDate to now and initialises the
 * helper. onResume then reloads the list for selectedDate each time the fragment returns, or shows
 * a hint when that day is empty. The left and right arrows move a separate Calendar by one day,
 * and the shown day changes only when the helper reports data for the new day; otherwise a "NO
 * DATA" toast appears. The + menu action opens ActWaterTrackFragment.
 */
package com.solbevex.track;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbenix.numafitversiontwo.R;
import com.solbevex.device.BLEDBHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FragmentWaterHistory extends Fragment {

	TextView textView, textInfo;
	ImageView left, right;
	/**
	 * Last day tried by the arrows; it moves even when that day has no data, so it can differ from
	 * selectedDate.
	 */
	Calendar calendar;
	/**
	 * Day whose entries are listed; set to now in init and changed only when
	 * checkDataExsistForDate finds data.
	 */
	Date selectedDate;
	TrackWaterHistoryAdapter adapter;
	ListView listView;
	ArrayList<TrackWater> waterList;
	String date;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Needed for onCreateOptionsMenu to be called, which adds the + action.
		setHasOptionsMenu(true);

	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume runs after onCreateView, so selectedDate and the helper are already set, and
		// returning from the add screen reloads any new entries.
		waterList = BLEDBHelper.getInstance().getHistoryWater(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(selectedDate));
		Log.d("foodListSize", waterList.size() + "");
		if(waterList.size()>0)
		{
			listView.setVisibility(View.VISIBLE);
			textInfo.setVisibility(View.GONE);
			adapter = new TrackWaterHistoryAdapter(waterList,
					getActivity());
			listView.setAdapter(adapter);
			// Each row fades in while sliding down from one row height above, over 400 ms.
			AnimationSet set = new AnimationSet(true);

			Animation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(400);
			set.addAnimation(animation);

			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			animation.setDuration(400);
			set.addAnimation(animation);

			// A delay of 0.25 starts each row a quarter of the animation (100 ms) after the row
			// before it.
			LayoutAnimationController controller = new LayoutAnimationController(
					set, 0.25f);
			listView.setLayoutAnimation(controller);
		
		}
		else
		{
			listView.setVisibility(View.GONE);
			textInfo.setVisibility(View.VISIBLE);
			textInfo.setText("Tap on the + icon to Add Water");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.lay_track_history, container,
				false);
		// init must run before the listeners are attached, because it looks up left and right.
		init(rootView);
		// Starts at the current time, the same day init gives selectedDate.
		calendar = Calendar.getInstance();
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getPreviousDate();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getNextDate();
			}
		});
		return rootView;
	}

	public void init(View rootView) {
		selectedDate = new Date();
		Typeface regularFont = Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/Oswald-Regular.ttf");
		textView = (TextView) rootView.findViewById(R.id.trackhistorydayValue);
		textView.setTypeface(regularFont);

		left = (ImageView) rootView.findViewById(R.id.arrow_Left);
		right = (ImageView) rootView.findViewById(R.id.arrow_Right);

		listView = (ListView) rootView.findViewById(R.id.trackhistorylistview);
		// The helper is initialised here, before onResume and the arrow handlers call getInstance.
		BLEDBHelper.init(getActivity());
		
		textInfo = (TextView) rootView.findViewById(R.id.textInfo);
		textInfo.setTypeface(regularFont);
	}

	public void getPreviousDate() {

		Log.d("getPreviousDate", "InPreviousDate");

		// Each step goes on from the last day tried, which is the shown day unless that one had no
		// data: pressing the arrow again goes past a day without data to the days before it.
		calendar.add(Calendar.DATE, -1);

		Log.d("Calendar", calendar + "");

		checkDataExsistForDate(calendar);
	}

	public void getNextDate() {

		Log.d("getPreviousDate", "InPreviousDate");

		calendar.add(Calendar.DATE, 1);

		Log.d("Calendar", calendar + "");

		checkDataExsistForDate(calendar);
	}

	public void checkDataExsistForDate(Calendar calendar) {
		Log.d("CheckDataExssit", "true");
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",
				Locale.getDefault());
		// Only the day part is kept, so parsing this string at the line below gives midnight of
		// that day and drops the calendar's time of day.
		String date = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(calendar
				.getTime());

		Boolean res = BLEDBHelper.getInstance().isHistoryWaterAvailable(date);
		Log.d("res", res + "");

		if (res) {
			try {
				selectedDate = sdf.parse(date);
				// Comparing formatted strings makes any time on the current day count as "TODAY".
				if (sdf.format(selectedDate).equalsIgnoreCase(
						sdf.format(new Date())))
					textView.setText("TODAY");

				else {
					textView.setText(sdf.format(selectedDate));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Runs only after selectedDate is updated, because LoadNewData queries by
			// selectedDate.
			LoadNewData();
		} else {

			Toast toast = Toast
					.makeText(getActivity(), "NO DATA", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Called only for a day known to have data, so it shows the list without checking for an empty
	 * result.
	 */
	public void LoadNewData() {
		listView.setVisibility(View.VISIBLE);
		textInfo.setVisibility(View.GONE);
		waterList = BLEDBHelper.getInstance().getHistoryWater(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(selectedDate));
		adapter = new TrackWaterHistoryAdapter(waterList,
				getActivity());
		listView.setAdapter(adapter);
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(400);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(400);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.25f);
		listView.setLayoutAnimation(controller);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_add_food, menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		Intent intent;
		switch (item.getItemId()) {
		case R.id.action_add:
			intent = new Intent(getActivity(), ActWaterTrackFragment.class);
			startActivity(intent);
			result = true;
			break;

		}
		// Stays false for any item other than action_add, so the call leaves those items
		// unhandled.
		return result;
	}

}
