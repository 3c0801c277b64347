/*
 * Shows the food entries stored for one day and lets the user step backward or forward a day at a
 * time with two arrow images. onCreateView inflates the layout and calls init, which binds the
 * views, sets the shown day to now and initialises BLEDBHelper. onResume then loads that day's
 * entries from BLEDBHelper by their dd/MM/yyyy string. Arrow taps move a separate Calendar, and
 * the shown day, its label and its list change only when BLEDBHelper reports food for the new day.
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

public class FragmentFoodHistory extends Fragment {
	TrackFoodHistoryAdapter adapter;
	ArrayList<Item> foodList;
	/**
	 * Day whose entries are listed; checkDataExsistForDate and onResume both read and write it.
	 */
	Date currentDate;
	Calendar calendar;
	String date;
	ImageView left, right;
	ListView listView;
	TextView textInfo, textView;

	/**
	 * Fragments need a public no-argument constructor so the system can recreate them.
	 */
	public FragmentFoodHistory() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag onCreateOptionsMenu is never called, so the add action would not
		// appear.
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after onCreateView, so currentDate and the views are set and BLEDBHelper.init has
		// run. It also runs on return from the add screen, which reloads the shown day with any
		// new entries.
		foodList = BLEDBHelper.getInstance().getHistoryFood(
				new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
						.format(currentDate));
		Log.d("foodListSize", "" + foodList.size());
		// With no entries, the list is hidden and a hint shows in its place.
		if (foodList.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			textInfo.setVisibility(View.GONE);
			adapter = new TrackFoodHistoryAdapter(foodList, getActivity());
			listView.setAdapter(adapter);

			// Each row fades in while sliding down from one row height above its slot, both over
			// 400 ms. With the 0.25 delay each later row starts a quarter of that later, so rows
			// begin 100 ms apart.
			AnimationSet set = new AnimationSet(true);

			Animation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(400);
			set.addAnimation(animation);

			animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f
					);
			animation.setDuration(400);
			set.addAnimation(animation);

			LayoutAnimationController controller = new LayoutAnimationController(
					set, 0.25f);
			listView.setLayoutAnimation(controller);
		} else {
			listView.setVisibility(View.GONE);
			textInfo.setVisibility(View.VISIBLE);
			textInfo.setText("Tap on the + icon to Add Food");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.lay_track_history, container,
				false);
		init(rootView);
		// Starts at the current moment, matching currentDate, so the first tap tries yesterday or
		// tomorrow.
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

		currentDate = new Date();

		Typeface regularFont = Typeface.createFromAsset(
				getActivity().getAssets(), "fonts/Oswald-Regular.ttf");

		textView = (TextView) rootView.findViewById(R.id.trackhistorydayValue);
		textView.setTypeface(regularFont);

		left = (ImageView) rootView.findViewById(R.id.arrow_Left);
		right = (ImageView) rootView.findViewById(R.id.arrow_Right);
		listView = (ListView) rootView
				.findViewById(R.id.trackhistorylistview);

		BLEDBHelper.init(getActivity());

		textInfo = (TextView) rootView.findViewById(R.id.textInfo);
		textInfo.setTypeface(regularFont);

	}

	public void getPreviousDate() {
		Log.d("getPreviousDate", "InPreviousDate");
		// Go on from the last day tried, which is the shown day unless that one had no data, so the
		// next tap steps past a day without data.
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		Log.d("Calendar", "" + calendar);
		checkDataExsistForDate(calendar);
	}

	public void getNextDate() {
		Log.d("getPreviousDate", "InPreviousDate");
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		Log.d("Calendar", "" + calendar);
		checkDataExsistForDate(calendar);
	}

	/**
	 * The parameter shadows the calendar field, but both refer to the same object when called from
	 * the arrow handlers.
	 */
	public void checkDataExsistForDate(Calendar calendar) {
		Log.d("CheckDataExssit", "true");
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",
				Locale.getDefault());

		String date = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
				.format(calendar.getTime());
		Boolean res = BLEDBHelper.getInstance()
				.isHistoryFoodAvailable(date);
		Log.d("res", "" + res);

		if (res) {
			try {
				// Parsing the day string back gives midnight of that day, dropping the time of day
				// the Calendar carries.
				currentDate = sdf.parse(date);
				// Compares formatted day strings, so any time today matches and the label reads
				// TODAY; otherwise the date itself is shown.
				if (sdf.format(currentDate).equalsIgnoreCase(
						sdf.format(new Date())))
					textView.setText("TODAY");
				else
					textView.setText(sdf.format(currentDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			LoadNewData();
		}

		else {

			// Here currentDate, the label and the list are left unchanged.
			Toast toast = Toast.makeText(getActivity(), "NO DATA",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}
	}

	/**
	 * Only called after isHistoryFoodAvailable returned true, so unlike onResume it always shows
	 * the list and never the hint text.
	 */
	public void LoadNewData() {

		listView.setVisibility(View.VISIBLE);
		textInfo.setVisibility(View.GONE);
		foodList = BLEDBHelper.getInstance().getHistoryFood(
				new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
						.format(currentDate));
		Log.e("globalFoodHistory", "" + foodList);
		adapter = new TrackFoodHistoryAdapter(foodList, getActivity());
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(400);
		set.addAnimation(animation);

		animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f
				);
		animation.setDuration(400);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.25f);

		// Setting the adapter and then the layout animation makes the new rows run the same
		// staggered entrance as in onResume.
		listView.setAdapter(adapter);
		listView.setLayoutAnimation(controller);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_add_food, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.action_add:
			Intent intent = new Intent(getActivity(),
					FoodTrackFragmentActivity.class);
			startActivity(intent);
			return true;
		default:
			break;
		}

		// Returning false for other items leaves them to other handlers.
		return false;
	}

}
