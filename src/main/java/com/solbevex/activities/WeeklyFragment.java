/*
 * Shows one week of band data as a bar chart of calories burned and consumed, and lets the user
 * page between weeks by swiping or tapping the arrow images. onCreateView wires the views through
 * init, sets the sync banner, finds the current Monday, and fills the per-day arrays with
 * LoadDataFromDatabaseForCharts. It then builds the chart from getTruitonBarDataset and
 * getTruitonBarRenderer. Each week change first asks CheckDataExsistForWeek whether any day has
 * steps, reloads the arrays when the outgoing animation starts, and copies them into the shared
 * series when it ends. Tapping a bar opens a dialog that reads the same arrays at that day's
 * index, so dialogs always show whichever week was loaded last.
 */
package com.solbevex.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbenix.numafitversiontwo.R;
import com.solbevex.account.SessionManager;
import com.solbevex.device.BLEDBHelper;
import com.solbevex.device.RunDeamon;
import com.solbevex.http.HttpTask;
import com.solbevex.track.Item;
import com.solbevex.track.TrackFoodHistoryDialogAdapter;
import com.solbevex.track.UploadData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class WeeklyFragment extends Fragment
{
	/**
	 * The loops use only the length of x, seven, as their bound, one slot per weekday from Monday.
	 */
	int[] x = { 0, 1, 2, 3, 4, 5,6 };
	Double[] x1 = { 0.0, 0.0, 0.0, 0.0,0.0, 0.0, 0.0, 0.0};
	
	/**
	 * These starting values last only until LoadDataFromDatabaseForCharts runs. It swaps in new
	 * seven-slot arrays for steps, distance and calories, but writes caloriesIntake, sleep and
	 * dates in place.
	 */
	Integer[] steps = { 100, 200, 300, 400, 1000, 700,500};
	Integer[] caloriesIntake = { 100, 200, 300, 400, 1000, 700,500};
	Integer[] distance = { 100, 200, 300, 400, 1000, 700,500};
	Integer[] calories = { 100, 200, 300, 400, 1000, 700,500 };
    Double[] constant={200.0,200.0, 200.0, 200.0, 200.0, 200.0, 200.0, 200.0,200.0, 200.0};
	private XYMultipleSeriesRenderer mRenderer;
	private GraphicalView mChartView;
	LinearLayout linearChart;
	Typeface Font;
	TextView txtWeekValue;
	Date previousFirstDayOfWeek;
	/**
	 * Monday, at midnight, of the week on screen. A week move replaces it only after
	 * CheckDataExsistForWeek finds steps in the target week.
	 */
	Date firstDayOfWeek;
	String previousStartingDate;
	String startingDate;
	String previousEndingDate;
	String EndingDate;
	HttpTask currentTask;
	RelativeLayout mainLayout;
	/**
	 * True while a swipe's out and in animations run, so a second swipe is ignored until the cycle
	 * ends; the arrow buttons neither check nor set it.
	 */
	boolean processing = false;
	private ProgressDialog ringProgressDialog;
	RelativeLayout reviewLayout;
	TextView reviewTitle;
	Button reviewOperation;
	SessionManager manager;
	XYSeries burnedSeries;
	XYSeries calorieSeries;
	/**
	 * Sleep minutes per day, Monday first; showCustomDialog treats -1 as not calculated.
	 */
	Integer sleep[]=new Integer[7];
	ImageView imgPrev,imgNext;
	/**
	 * Per-day labels in "EEE, dd MMM yyyy" form; showCalorieConsumedDialog parses them back to
	 * look up that day's food history.
	 */
	String[] dates=new String[7];
	String[] displayedWeekDates;
	int weekValue=1;
  	String HoursMinutes;

	/**
	 * Index 0 is Monday to match the week start chosen in onCreateView and the seven-day walk in
	 * LoadDataFromDatabaseForCharts.
	 */
	private String[] mDays = new String[] { "MON", "TUE", "WED", "THU", "FRI","SAT","SUN" };
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.lay_weekly, container, false);
		init(rootView);
		displaySyncNotificationMsg();
		manager = new SessionManager(getActivity());
		/**************Work For Bar Chart******************/
		try
		{
			// For Previous Day Month And Year
			new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(""+((Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date())))-1));

			// for today date
			Date today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(""+(Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()))));
			Log.d("today date",""+today); 
			// Must run before any BLEDBHelper.getInstance call, including those in
			// LoadDataFromDatabaseForCharts just below.
			BLEDBHelper.init(getActivity().getApplicationContext());
			Calendar cal = Calendar.getInstance();
			// Calendar.MONDAY is 2. Weeks start on Monday, as the day labels do, so the Monday
			// chosen is today or the last one before it in any locale.
			cal.setFirstDayOfWeek(Calendar.MONDAY);
			cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			// Formatting to yyyyMMdd and parsing back drops the time of day, so firstDayOfWeek is
			// midnight and the seven-day walks step cleanly from day to day.
			firstDayOfWeek = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(""+(Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(cal.getTime()))));
			// Loaded before the chart is built so getTruitonBarDataset copies this week's values
			// instead of the starting ones.
			LoadDataFromDatabaseForCharts(firstDayOfWeek); 
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		String[] types = new String[] { "Bar", "Line" };
		// getTruitonBarDataset creates burnedSeries and calorieSeries. The swipe and arrow
		// handlers later clear and refill these same objects, because the chart keeps the dataset
		// built here.
		mChartView = ChartFactory.getBarChartView(getActivity(), getTruitonBarDataset(),getTruitonBarRenderer(),BarChart.Type.DEFAULT);
		mChartView.setBackgroundColor(Color.WHITE);
		
		linearChart.addView(mChartView);
		mChartView.setOnClickListener(new BarClickHandler()); 
		mChartView.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
			// Swipe left moves forward one week.
			public void onSwipeLeft() {
				if(!processing){
					processing = true;
					final Date d =getNextWeekDate(firstDayOfWeek);
					if(CheckDataExsistForWeek(d))	{	
						firstDayOfWeek = d ;
						final Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_out);
						final Animation slideIN = AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_in);
						mChartView.startAnimation(slide);
						slide.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								// Reloading at the start of the outgoing animation fills the
								// arrays before onAnimationEnd copies them into the series.
								LoadDataFromDatabaseForCharts(d);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {}
							@Override
							public void onAnimationEnd(Animation animation) {
								// Each series is cleared before refilling; otherwise the new
								// points would be appended after the old seven, giving duplicate x
								// positions.
								burnedSeries.clear();
								for (int i = 0; i < x.length; i++)
									burnedSeries.add(i, calories[i]);

								calorieSeries.clear();
								for (int i = 0; i < x.length; i++)
									calorieSeries.add(i, caloriesIntake[i]);

								mChartView.repaint();
								mChartView.startAnimation(slideIN);
							}

						});
						slideIN.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {}

							@Override
							public void onAnimationRepeat(Animation animation) {}

							@Override
							public void onAnimationEnd(Animation animation) {
								// The lock is released only when the incoming animation ends, so
								// the whole out and in cycle counts as one swipe.
								processing = false;
							}
						});
					} else {
						// No day in the target week has steps, so firstDayOfWeek stays put and the
						// lock is released at once.
						Toast t = Toast.makeText(getActivity(), "NO DATA",Toast.LENGTH_SHORT);
						t.setGravity(Gravity.CENTER, 0, 0);
						t.show();
						processing = false;
					}}
			}
			// Swipe right moves back one week, using the same reload, refill and repaint order as
			// a left swipe, with left-pushing animations.
			public void onSwipeRight() {
				if(!processing){
					processing = true;
					Log.d("SwipeLeft", "swipeLeft");
					final Date previousDate = getPreviousWeekDate(firstDayOfWeek);
					Log.d("firstdayofWeek", ""+firstDayOfWeek);	   
					if(CheckDataExsistForWeek(previousDate))
					{
						firstDayOfWeek = previousDate ;

						final Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_out);
						mChartView.startAnimation(slide);
						// Despite its name, slideout is the incoming animation played after the
						// refill, and its end releases processing.
						final Animation slideout=AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_in);
						slideout.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation arg0) {
							}

							@Override
							public void onAnimationRepeat(Animation arg0) {
							}

							@Override
							public void onAnimationEnd(Animation arg0) {
								Log.d("Processing Finished", "processingFinishes");
								processing = false;
							}
						});
						slide.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								LoadDataFromDatabaseForCharts(previousDate);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}
							@Override
							public void onAnimationEnd(Animation animation) {
								burnedSeries.clear();
								for (int i = 0; i < x.length; i++)
									burnedSeries.add(i, calories[i]);

								calorieSeries.clear();
								for (int i = 0; i < x.length; i++)
									calorieSeries.add(i, caloriesIntake[i]);
								mChartView.repaint();
								mChartView.startAnimation(slideout);

							}
						});
					}
					else
					{
						Toast t = Toast.makeText(getActivity(), "NO DATA",Toast.LENGTH_SHORT);
						t.setGravity(Gravity.CENTER, 0, 0);
						t.show();
						processing = false;
					}
				}
			}
		});
		reviewOperation.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0){
				SessionManager  manager=new SessionManager(getActivity());
				// The band check comes first, so without a connection the button only shows a
				// toast, whatever its label.
				if(!manager.isBandConnected())
				{
					Toast t = Toast.makeText(getActivity(),"Connect Band First",Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
				else if (reviewOperation.getText().toString().equalsIgnoreCase("SYNC NOW")) {
					// A new RunDeamon is created only when RunDeamon.flag is false; otherwise the
					// button just changes its label and nothing new starts.
					if(!RunDeamon.flag)
					{
						new RunDeamon(getActivity());
					}
					else
					{
						reviewOperation.setText("SYNC IN PROGRESS");
					}
					// The banner is hidden in both branches once a sync is started or already
					// running.
					reviewLayout.setVisibility(View.INVISIBLE);
				}
			}  

		});
		// Steps back a week like a right swipe, but without the processing lock, and it builds the
		// incoming animation afresh in onAnimationEnd.
		imgPrev.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				
				final Date d = getPreviousWeekDate(firstDayOfWeek );
				Log.d("firstdayofWeek", ""+firstDayOfWeek);	   

				if(CheckDataExsistForWeek(d))
				{
					firstDayOfWeek = d ;//updating first day ofWeek

					final Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_out);
					mChartView.startAnimation(slide);
						slide.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								LoadDataFromDatabaseForCharts(d);
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							@Override
							public void onAnimationEnd(Animation animation) {
								
								burnedSeries.clear();
								for (int i = 0; i < x.length; i++)
									burnedSeries.add(i, calories[i]);

								calorieSeries.clear();
								for (int i = 0; i < x.length; i++)
									calorieSeries.add(i, caloriesIntake[i]);
								mChartView.repaint();
								Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_in);
								mChartView.startAnimation(slide);
					}
				});
		
			}
				else
				{//If no data Avaible
					Toast t = Toast.makeText(getActivity(),"NO DATA",Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
			}
		});
		// Steps forward a week like a left swipe, also without the processing lock.
		imgNext.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				final Date d = getNextWeekDate(firstDayOfWeek );
				if(CheckDataExsistForWeek(d))
				{
					firstDayOfWeek = d ;//updating first day ofWeek
				final	Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_out);
					mChartView.startAnimation(slide);
					slide.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							LoadDataFromDatabaseForCharts(d);
						}
						@Override
						public void onAnimationRepeat(Animation animation) {} 
						@Override
						public void onAnimationEnd(Animation animation) {
							burnedSeries.clear();
							for (int i = 0; i < x.length; i++)
								burnedSeries.add(i, calories[i]);

							calorieSeries.clear();
							for (int i = 0; i < x.length; i++)
								calorieSeries.add(i, caloriesIntake[i]);
							mChartView.repaint();
							Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_in);
							mChartView.startAnimation(slide);
						}
					});
			}else
				{//If no data Avaible
					Toast t = Toast.makeText(getActivity(),"NO DATA",Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
			}
		});
	
		// Every activity record is read only to log its date and steps; the list is not used
		// otherwise.
		ArrayList<Activities> activitiesArrayList = BLEDBHelper.getInstance().getAllNumaRecordsFromNumaActivityTable();
		if(activitiesArrayList.size()>0)
		{

			for (Activities activity : activitiesArrayList) {
				Log.e("WeeklyFragment date",activity.getDate());
				Log.e("WeeklyFragment steps",activity.getSteps()+"");
			}
		}

		return rootView;
	}

	/**
	 * Must run before displaySyncNotificationMsg and the listener setup in onCreateView, which use
	 * the views and the bold Font it assigns.
	 */
	public void init(View rootView)
	{
		linearChart = (LinearLayout) rootView.findViewById(R.id.chartlayout);
		mainLayout = (RelativeLayout) rootView.findViewById(R.id.mainlayout);
		Font = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Oswald-Bold.ttf");
		txtWeekValue = (TextView) rootView.findViewById(R.id.weekValue);
		txtWeekValue.setTypeface(Font);

		reviewLayout =(RelativeLayout) rootView.findViewById(R.id.syncReviewLayout);
		reviewTitle =(TextView)rootView.findViewById(R.id.textreviewtitle);
		reviewOperation =(Button)rootView.findViewById(R.id.btnreviewoperation);
		reviewTitle.setTypeface(Font);
		reviewOperation.setTypeface(Font);
	   imgPrev=(ImageView)rootView.findViewById(R.id.arrowLeft);
	   imgNext=(ImageView)rootView.findViewById(R.id.arrowRight);
	}

	/**
	 * Series order matters. Index 0 is calories burned and index 1 is calories consumed, matching
	 * the renderer order in getTruitonBarRenderer. BarClickHandler opens the day dialog for index 0
	 * and the food intake dialog for index 1.
	 */
	private XYMultipleSeriesDataset getTruitonBarDataset() {  
		burnedSeries = new XYSeries("Calories Burned");
		calorieSeries = new XYSeries("Calories Consumed");
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset(); 
		for (int i = 0; i < x.length; i++)
			burnedSeries.add(i, calories[i]);

		for (int i = 0; i < caloriesIntake.length; i++)
			calorieSeries.add(i, caloriesIntake[i]);

		dataset.addSeries(burnedSeries);
		dataset.addSeries(calorieSeries);
		
		return dataset;
	}

	/**
	 * Builds the styling for both bar series. Series renderers are added in the same order as the
	 * series in getTruitonBarDataset, orange for burned at index 0 and teal for consumed at index
	 * 1. Numeric x labels are turned off so only the day names show. The x range from -1 to 7
	 * leaves one empty unit on each side of the bars at 0 to 6. Clicks are enabled so
	 * BarClickHandler can ask which bar was tapped.
	 */
	public XYMultipleSeriesRenderer getTruitonBarRenderer() {
		
		XYSeriesRenderer renderer = new XYSeriesRenderer();
		XYSeriesRenderer caloriesrenderer = new XYSeriesRenderer();
		 renderer.setColor(Color.parseColor("#f39c12"));
		 renderer.setChartValuesSpacing(5.5f);
		 renderer.setLineWidth((float) 10.5);
		 renderer.setChartValuesTextSize(17);
		 renderer.setChartValuesTextAlign(Paint.Align.CENTER);

		 caloriesrenderer.setColor(Color.parseColor("#1fd0ad"));
		 caloriesrenderer.setChartValuesSpacing(5.5f);
	     caloriesrenderer.setLineWidth((float) 10.5);
		 caloriesrenderer.setChartValuesTextSize(17);
		 caloriesrenderer.setChartValuesTextAlign(Paint.Align.CENTER);
		 mRenderer = new XYMultipleSeriesRenderer();
		 mRenderer.setChartTitle("");
		 mRenderer.setXLabels(0);
		 mRenderer.setYLabels(10);
		 Typeface Font = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Oswald-Bold.ttf");

		 //setting Typeface
		 mRenderer.setTextTypeface(Font);

		 mRenderer.setAxisTitleTextSize(20.0f); //setting axices title text size

		 mRenderer.setAntialiasing(true);

		 //Disable the both axises pan 
		 mRenderer.setPanEnabled(false, false);
		 mRenderer.setZoomEnabled(false); 
		 mRenderer.setPointSize(0);

		 mRenderer.setYLabels(10);

		 // Puts the day names at x positions 0 to 6, the same positions the series points use.
		 for (int i = 0; i < x.length; i++)
			 mRenderer.addXTextLabel(i, mDays[i]);


		 mRenderer.setBarSpacing(.1);
		 // Alpha 0 makes the chart area transparent, so the white background set on mChartView in
		 // onCreateView shows through.
		 mRenderer.setBackgroundColor(Color.argb(0, 255, 255, 255)); 
		 mRenderer.setMarginsColor(Color.argb(0, 255, 255, 255));

		 mRenderer.setXAxisMin(-1);
		 mRenderer.setXAxisMax(7);

		 float minuteTextSize=13;
		 // Text size is scaled by screen density; for example, 13 at density 2.0 gives 26 pixels.
		 mRenderer.setLabelsTextSize(minuteTextSize*getResources().getDisplayMetrics().density);
		 mRenderer.setLegendTextSize(minuteTextSize*getResources().getDisplayMetrics().density);
         mRenderer.setLegendHeight(18); 
		 mRenderer.setYLabelsPadding(50);
		 mRenderer.setYAxisMin(0); 
		 mRenderer.setMargins(new int[]{70, 110, 100, 0}); //setting the margin size for the graph in the order top, left, bottom, right  
		 mRenderer.setXLabelsPadding(15);
		 mRenderer.setChartTitleTextSize(20); 
		 mRenderer.setClickEnabled(true);
		 // Widens the tap target so getCurrentSeriesAndPoint can match taps that land close to,
		 // but not on, a bar.
		 mRenderer.setSelectableBuffer(10); 
		 mRenderer.setXLabelsColor(Color.DKGRAY);
		 mRenderer.setYLabelsColor(0,Color.DKGRAY);
		 mRenderer.setAxesColor(Color.DKGRAY);
		 mRenderer.setFitLegend(true); 
		 mRenderer.addSeriesRenderer(renderer);
		 mRenderer.addSeriesRenderer(caloriesrenderer);

		 
		 return mRenderer;
	}
	/**
	 * Shows one day's steps, burned calories, distance and sleep. index is the tapped bar's point
	 * index, 0 for Monday through 6 for Sunday, and every array is read at that index.
	 */
	public void showCustomDialog(final int index) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_weekly);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView weekValue = (TextView) dialog.findViewById(R.id.weekValue);
		TextView textSteps = (TextView) dialog.findViewById(R.id.textSteps);
		TextView textStepsValue = (TextView) dialog.findViewById(R.id.textStepsValue);
		TextView textDistance = (TextView) dialog.findViewById(R.id.textDistance);
		TextView textDistanceValue = (TextView) dialog
				.findViewById(R.id.textDistanceValue);
		TextView textCalorie = (TextView) dialog.findViewById(R.id.textCalorie);
		TextView textCalorieValue = (TextView) dialog
				.findViewById(R.id.textCaloriesValue);
		Button Done = (Button) dialog.findViewById(R.id.btndone);
		TextView textSleep = (TextView) dialog.findViewById(R.id.textSleep);
		TextView textSleepValue = (TextView) dialog
				.findViewById(R.id.textSleepValue);
  
		// The cast holds only if the button's background is a GradientDrawable; any other drawable
		// throws ClassCastException here.
		GradientDrawable sd = (GradientDrawable)Done.getBackground();  
		sd.setColor(Color.parseColor("#02d3f9"));
		Typeface RegularFont = Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/Oswald-Regular.ttf");
		weekValue.setTypeface(Font);
		textStepsValue.setTypeface(RegularFont);
		textSteps.setTypeface(Font);
		textDistance.setTypeface(Font);
		textDistanceValue.setTypeface(RegularFont);
		textCalorie.setTypeface(Font);
		textCalorieValue.setTypeface(RegularFont);
		Done.setTypeface(Font);
		textSleep.setTypeface(Font);
		textSleepValue.setTypeface(RegularFont);
		textStepsValue.setText(steps[index] + "");
		textCalorieValue.setText(calories[index] + " K");
		int distanceValue = distance[index];
		// "m" shows the stored value as is. "Km" is converted with the "Km" unit, and every other
		// unit string falls through to the "mi" conversion.
		String distanceUnit = manager.getDistanceUnit();
		double finaldistanceValue;
		if (distanceUnit.equalsIgnoreCase("m")) {
			finaldistanceValue = distanceValue;
		} else if (distanceUnit.equalsIgnoreCase("Km")) {

			finaldistanceValue = (UploadData.DistanceConversion("Km",(distanceValue)));
		} else {
			finaldistanceValue = (UploadData.DistanceConversion("mi",(distanceValue)));
		}
		// The label uses the unit string exactly as stored in the session.
		textDistanceValue.setText(""+finaldistanceValue+ " " + distanceUnit);
		weekValue.setText(dates[index]);
		int totalSleepMinutes=sleep[index];
		// 540 minutes is 9 hours. The value is shown against a 9-hour goal, e.g. 450 gives
		// "7 : 30 / 9 (hrs)" and 570 gives "9 : 30 / 9 (hrs)". -1 gives "NOT CALCULATED".
		if(totalSleepMinutes<540)
		{
			if(totalSleepMinutes!=-1)
			{
				HoursMinutes=timeConversion(totalSleepMinutes)+" / 9 (hrs)";
			}
			else
			{
				HoursMinutes="NOT CALCULATED";
			}
			textSleepValue.setText(HoursMinutes);
		}
		else
		{
			textSleepValue.setText(timeConversion(totalSleepMinutes)+" / 9 (hrs)");
		}
		dialog.show();
		// The listener is attached after show, which still works because taps are handled only
		// once the dialog is on screen.
		Done.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
	}
    /**
     * Splits minutes into hours and remainder without zero padding, so 425 gives "7 : 5".
     */
    String timeConversion(int minutes)
	{
    	Log.d("Sleep Minutes",minutes+"");
    	int hours = minutes / 60;
		int min = minutes % 60;
		return hours + " : "+ min;
	}
	/**
	 * Walks seven days from d, reads each day's steps, burned calories, distance, intake and sleep
	 * using a "dd/MM/yyyy" key, and stores a display label per day. The header becomes the first
	 * and last dates in "dd-MM-yyyy" form joined by " To ".
	 */
	private void LoadDataFromDatabaseForCharts(Date d)
	{	Log.d("LoadDataFromDatabaseForCharts", "true");
		steps = new Integer[7];
		distance = new Integer[7];
		calories = new Integer[7];
		Calendar c = Calendar.getInstance();    
		c.setTime(d);   
		for (int j = 0; j < 7; j++)
		{	
			// Only the first and seventh days are captured, giving the range shown in the header.
			if (j == 0)
		startingDate = new SimpleDateFormat("dd-MM-yyyy",
					Locale.getDefault()).format(c.getTime());
			if (j == 6)
				EndingDate = new SimpleDateFormat("dd-MM-yyyy",
						Locale.getDefault()).format(c.getTime());
					String date = new SimpleDateFormat("dd/MM/yyyy",
					Locale.getDefault()).format(c.getTime());
			steps[j] = BLEDBHelper.getInstance().getDaySteps(date);
			calories[j] = BLEDBHelper.getInstance().getDayCalorie(date); 
			distance[j] = BLEDBHelper.getInstance().getDayDistance(date);
			caloriesIntake[j] = BLEDBHelper.getInstance().getDayIntakeCalories(date);
			dates[j]=new SimpleDateFormat("EEE, dd MMM yyyy",
					Locale.getDefault()).format(c.getTime());
			
			sleep[j]=BLEDBHelper.getInstance().getDaySleep(date);
			// Calendar.add carries over month and year ends, so a week that spans months stays
			// continuous.
			c.add(Calendar.DATE, 1);    
		}
		txtWeekValue.setText(startingDate + " To " + EndingDate);
	}
	/**
	 * Returns true when at least one of the seven days from d has a nonzero step count. Only steps
	 * are checked, so a week with intake or sleep but no steps counts as empty and the move is
	 * refused.
	 */
	boolean CheckDataExsistForWeek(Date d) {
		Integer[] checkSteps = new Integer[7];
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		
		for (int j = 0; j < 7; j++) {
			try {
				@SuppressWarnings("unused")
				Date todayDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(""+(Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(c.getTime()))));
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			} catch (ParseException e1) {
				e1.printStackTrace();
			} 
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.getDefault());
			Log.e("this the date",sdf.format(c.getTime()));
			checkSteps[j] = BLEDBHelper.getInstance().getDaySteps(sdf.format(c.getTime()));
			checkSteps[j] = BLEDBHelper.getInstance().getDaySteps(sdf.format(c.getTime()));
			c.add(Calendar.DATE, 1);
		}
		boolean flagDataExsist = false;
		for (int i = 0; i < checkSteps.length; i++) {
			// checkSteps holds Integer values, so this comparison unboxes each one.
			if (checkSteps[i]!=0) {
				flagDataExsist = true;
				break;
			}
		}
		Log.d("Data Exsist For week", "" + flagDataExsist);
		return flagDataExsist;

	}

	/**
	 * Moves seven days back and strips the time through the same yyyyMMdd round trip. newDate
	 * stays null if parsing throws.
	 */
	public Date getPreviousWeekDate(Date currentDate) 
	{   Date newDate = null ;
	Calendar calendar = Calendar.getInstance();
	calendar.setTime(currentDate);
	calendar.add(Calendar.DATE, -7);
	try {
		newDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(""+(Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(calendar.getTime()))));
	} catch (NumberFormatException e) {
		e.printStackTrace();
	} catch (ParseException e) {
		e.printStackTrace();
	} 
	Log.d("Previous Week Date is", ""+newDate);
    return newDate ;
	}
	/**
	 * Same as getPreviousWeekDate but seven days forward.
	 */
	public Date getNextWeekDate(Date currentDate) 
	{    
		Date newDate = null ;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentDate);
		calendar.add(Calendar.DATE, 7);
		try {
			newDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(""+(Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(calendar.getTime()))));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		Log.d("Next Week Date is", ""+newDate);
		return newDate;
	}
	/**
	 * Sets the sync banner from the last recorded sync date and time. With no record at all, the
	 * banner shows, its button only while the band is connected. Any exception while parsing is swallowed, leaving the
	 * banner as it was.
	 */
	public void displaySyncNotificationMsg()
	{
		SessionManager manager = new SessionManager(getActivity());
		HashMap<String, String> lastSync = manager.getLastSyncInfo();
		SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy",Locale.getDefault());
		reviewOperation.setText("SYNC NOW");
		if (lastSync.get("date") != null && lastSync.get("time") != null)
		{    Log.d("in If","INIF");
		String date = lastSync.get("date");
		try{
			Date lastUpdatedDate = sdfDate.parse(date);
			String strcurrentDate = sdfDate.format(new Date());
			// Both values are midnights in the default zone, so the whole-day division counts
			// calendar days; a sync three days ago gives 3.
			int diffDays = (int) ((Math.abs(sdfDate.parse(strcurrentDate).getTime() - lastUpdatedDate.getTime())) / (1000 * 60 * 60 * 24));
			Log.d("diffDays", diffDays + "");
			// From 2 to 29 days only the title changes and the banner keeps its visibility. Gaps
			// of 0, 1 or exactly 30 days go to the time comparison below.
			if (diffDays > 1 && diffDays < 30)
			{
				reviewTitle.setText("SYNC NOW,FOR LATEST DATA");
			}
			else if (diffDays > 30)
			{
				reviewTitle.setText("SYNC NOW,FOR LATEST DATA");
				reviewLayout.setVisibility(View.VISIBLE);
			}
			else
			{   Log.d("In Else","IN ELse");
				// Both times are parsed with only "hh:mm a", so they land on the same base day and
				// the difference covers times of day only. For example, 10:00 AM now and 9:45 AM
				// last sync give Hours 0 and Mins 15, so the banner shows; 9:55 AM gives Mins 5,
				// so it hides.
				SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm a",Locale.getDefault()); // 10:54 PM
				String time = lastSync.get("time");
				Date lastsynctime = sdfTime.parse(time);
				String strcurrtime = sdfTime.format(new Date());
				Date currTime = sdfTime.parse(strcurrtime);
				Log.d("curentTIme",""+currTime);
				Log.d("lastSyncTime",""+lastsynctime);
				long millis = currTime.getTime() - lastsynctime.getTime();
				@SuppressWarnings("unused")
				int Secs = (int) (millis / 1000) % 60 ;
				int Mins = (int) ((millis / (1000 * 60)) % 60); 
				int Hours = (int) ((millis / (1000 * 60 * 60)) % 24);
				if (Hours == 0 && Mins >10) {
					reviewTitle.setText("SYNC NOW,FOR LATEST DATA");
					reviewLayout.setVisibility(View.VISIBLE);
				} else if (Hours != 0) {
					reviewTitle.setText("SYNC NOW,FOR LATEST DATA");
					reviewLayout.setVisibility(View.VISIBLE);
				}else {
					reviewLayout.setVisibility(View.GONE);
				}
			}
		} catch(Exception e){}
		} else {
			// Without a connected band the button is also removed, leaving only the prompt to
			// connect and sync.
			if (manager.isBandConnected())
			{
				reviewTitle.setText("DEVICE NOT SYNC YET,PLEASE SYNC");
			}
			else
			{
				reviewTitle.setText("DEVICE NOT SYNC YET,PLEASE CONNECT & SYNC");
				reviewOperation.setVisibility(View.GONE);
			}
			reviewLayout.setVisibility(View.VISIBLE);
		}

	}
	 
	/**
	 * Tapping empty chart space hides the sync banner. Tapping a calories-burned bar opens that
	 * day's details. Tapping a consumed bar opens that day's food intake.
	 */
	class BarClickHandler implements View.OnClickListener {

		@Override
		public void onClick(View v) { 
			Log.d("Cliecked", "true");
			SeriesSelection seriesSelection = mChartView
					.getCurrentSeriesAndPoint();
			if (seriesSelection == null) {
				Log.d("Series Selection", "null");
				reviewLayout.setVisibility(View.GONE);
			} else {
				Log.d("seriesSelection", "" + seriesSelection.getSeriesIndex());
				if (seriesSelection.getSeriesIndex() == 0)
				{
					showCustomDialog(seriesSelection.getPointIndex());
					Log.d("index", "" + seriesSelection.getPointIndex());
				}
				else
				{
					showCalorieConsumedDialog(seriesSelection.getPointIndex());
				}
			}
		}
	}
	/**
	 * Shows the food eaten on the tapped day, with that day's intake total in the title.
	 */
	public void showCalorieConsumedDialog(final int index)
	{
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_calorie_consumed_weekly);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		Button Done = (Button) dialog.findViewById(R.id.btndailycaloriedone);
		ListView historyListview=(ListView)dialog.findViewById(R.id.dialogweeklycalorielistview);
		TextView textCalorieConsumedTitle=(TextView)dialog.findViewById(R.id.txtcalorieConsumedTitle);
		textCalorieConsumedTitle.setText("CALORIES INTAKE : "+caloriesIntake[index]);
		GradientDrawable sd = (GradientDrawable)Done.getBackground();  
		sd.setColor(Color.parseColor("#02d3f9"));
		
		BLEDBHelper.init(getActivity());
		Log.d("date",""+dates[index]);
		String newDate = null;
		try {
			// dates[index] is parsed with the same pattern and locale
			// LoadDataFromDatabaseForCharts used to write it, and then reformatted to the
			// "dd/MM/yyyy" key the database queries use. If parsing throws, newDate stays null
			// when passed on.
			Date parsedDate = new SimpleDateFormat("EEE, dd MMM yyyy",Locale.getDefault()).parse(dates[index]);
			newDate =new SimpleDateFormat("dd/MM/yyyy",Locale.getDefault()).format(parsedDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		ArrayList<Item> foodList=BLEDBHelper.getInstance().getHistoryFood(newDate);
		TrackFoodHistoryDialogAdapter adapter=new TrackFoodHistoryDialogAdapter(foodList,getActivity());
	   historyListview.setAdapter(adapter);
	
		
		Typeface RegularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Regular.ttf");
       
        Done.setTypeface(Font);
        textCalorieConsumedTitle.setTypeface(Font);		
		dialog.show();
		
		Done.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
	}
}
