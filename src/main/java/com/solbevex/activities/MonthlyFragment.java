/*
 * Shows one year of per-month activity as a two-series bar chart of calories burned against
 * calories consumed, beside a yearly total of burned calories, and lets the user swipe between
 * years and tap bars for per-month details. onCreateView binds the views, loads the current
 * calendar year through the BLEDBHelper singleton into the month arrays, and builds the chart from
 * calorie and caloriesIntake. A swipe works out the neighbouring year from the field year, checks
 * CheckDataExsistForYear, then reloads the arrays inside animation callbacks before refilling both
 * series and repainting. A tap maps the chosen series to one of two dialogs, which read the same
 * month index from those arrays. BLEDBHelper.init has to run before any load, because every query
 * goes through getInstance().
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbenix.numafitversiontwo.R;
import com.solbevex.account.SessionManager;
import com.solbevex.device.BLEDBHelper;
import com.solbevex.http.HttpTask;
import com.solbevex.track.UploadData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * The month arrays, year and calories are shared state: the load methods write them, and the
 * chart, the swipe callbacks and the dialogs read them, with index 0 standing for January.
 */
public class MonthlyFragment extends Fragment {
    SessionManager manager;

    RelativeLayout layout;
    String[] displayedWeekDates;
    String startingDate, EndingDate, previousStartingDate, previousEndingDate;
    HttpTask currentTask;
    TextView textCalorie, valCalorieCount, textShowDateWeek, textCalorieWeek,
            textDistanceWeek;
    ImageView imgNext, imgPrev;
    /**
     * These are the same XYSeries objects held by the chart's dataset, so clearing and refilling
     * them changes what the next repaint draws.
     */
    XYSeries burnedSeries, calorieSeries, constantSeries;
    LinearLayout linearChart;
    private XYMultipleSeriesRenderer mRenderer;
    private GraphicalView mChartView;
    private ProgressDialog ringProgressDialog;
    Typeface Font;
    /**
     * The year now on screen, set only by LoadDataFromDatabaseForCharts and read by getNextYear,
     * getPreviousYear and the month dialog title.
     */
    int year;
    /**
     * Only its length of 12 is used, as the loop bound that gives one bar per month.
     */
    int[] x = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
    Double[] x1 = {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
    /**
     * steps, distance and calorie are replaced by new 12-slot arrays on each load; caloriesIntake
     * and sleep are written slot by slot.
     */
    Integer[] steps = {1000, 2000, 3000, 4000, 1000, 7000, 5000, 8000, 9000, 4000, 1000, 5000};
    Integer[] distance = {100, 200, 300, 400, 100, 700, 500, 800, 900, 400, 100, 500};
    Integer[] calorie = {100, 200, 300, 400, 100, 700, 500, 800, 900, 400, 100, 500};
    Integer[] sleep = new Integer[12];
    Integer[] caloriesIntake = {100, 200, 300, 400, 500, 600, 700, 800, 900, 1000, 1100, 1200};
    /**
     * Full month names for dialog titles, indexed by the tapped bar's point index.
     */
    String[] months = {"JANUARY", "FEBRARY", "MARCH", "APRIL", "MAY", "JUNE", "JULY", "AUGUST", "SEPTEMBER", "OCTOBER", "NOVEMBER", "DECEMBER"};
    TextView yearValue;
    int weekValue = 1;
    /**
     * Short names added as X-axis text labels in getTruitonBarRenderer.
     */
    private String[] mMonth = new String[]{"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
    /**
     * Loaded once in initListeners and reused by every swipe; each swipe replaces their listeners
     * with ones that capture its own target year.
     */
    Animation Shrink, Expand, leftSlide, rightSlide;
    LinearLayout mainLayout;
    /**
     * Sum of burned calories for the shown year, written by LoadCaloriesFromDatabaseForCharts and
     * shown in valCalorieCount.
     */
    int calories;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lay_month, container, false);

        // init must come first: it sets Font, which the renderer uses, and yearValue, which
        // LoadDataFromDatabaseForCharts writes.
        init(rootView);
        String[] type = new String[]{"Bar", "Line"};
        Calendar c = Calendar.getInstance();
        // This local year hides the field; the field itself is set inside
        // LoadDataFromDatabaseForCharts.
        int year = c.get(Calendar.YEAR);
        manager = new SessionManager(getActivity());
        // Prepares the helper so the getInstance() calls in the loads below and in later swipes
        // and dialogs find it.
        BLEDBHelper.init(getActivity());
        // Loading has to come before getTruitonBarDataset, which copies calorie and caloriesIntake
        // into the series.
        LoadDataFromDatabaseForCharts(year);
        LoadCaloriesFromDatabaseForCharts(year);
        valCalorieCount.setText("" + calories);

        // DEFAULT draws the two series as bars next to each other at each month position instead
        // of stacking them.
        mChartView = ChartFactory.getBarChartView(getActivity(), getTruitonBarDataset(), getTruitonBarRenderer(), BarChart.Type.DEFAULT);
        mChartView.setBackgroundColor(Color.WHITE);
        linearChart.addView(mChartView);
        initListeners(mChartView);
        return rootView;

    }


    /**
     * Sets up tap and swipe handling on the chart; it works on the field mChartView, so
     * onCreateView has to assign that first.
     */
    public void initListeners(GraphicalView mchartView) {

        // Taps only report a selection because the renderer turns on setClickEnabled.
        mChartView.setOnClickListener(new BarClickHandler());
        leftSlide = AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_out);
        Shrink = AnimationUtils.loadAnimation(getActivity(), R.anim.shrink_to_middle);
        rightSlide = AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_out);
        Expand = AnimationUtils.loadAnimation(getActivity(), R.anim.expand_from_middle);

        // Only the left and right swipe callbacks are overridden; each starts a slide on the chart
        // and a shrink on the summary layout.
        mChartView.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            @Override
            public void onSwipeLeft() {
                Log.d("SwipeLeft", "swipeLeft");
                // The target is one year after the displayed year.
                final int year = getNextYear();
                // A year counts as present only when a month has nonzero steps; otherwise nothing
                // animates and a centred "NO DATA" toast appears.
                if (CheckDataExsistForYear(year)) {
                    // The chart slide and the summary shrink run together; the chart's data
                    // changes while it is off screen and the total while the layout is shrunk.
                    mChartView.startAnimation(leftSlide);
                    layout.startAnimation(Shrink);
                    // Setting the listener on the shared Shrink object replaces the one from any
                    // earlier swipe, so this year's value is what gets loaded.
                    Shrink.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The total is recomputed at the start so onAnimationEnd can show it
                            // before the layout expands again.
                            LoadCaloriesFromDatabaseForCharts(year);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The text changes while the layout is shrunk, and Expand then brings
                            // it back with the new value.
                            valCalorieCount.setText("" + calories);
                            layout.startAnimation(Expand);
                        }
                    });
                    leftSlide.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation arg0) {
                            // Reloading at the start of the slide fills calorie and caloriesIntake
                            // before onAnimationEnd copies them into the series.
                            LoadDataFromDatabaseForCharts(year);
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {

                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            // The series must be cleared before adding, or the new points would
                            // join the old ones at the same X values.
                            burnedSeries.clear();
                            for (int i = 0; i < x.length; i++) {
                                burnedSeries.add(i, calorie[i]);
                            }
                            calorieSeries.clear();
                            for (int i = 0; i < x.length; i++) {
                                calorieSeries.add(i, caloriesIntake[i]);
                            }
                            mChartView.repaint();
                            // The chart comes back with Expand only after the new values are in
                            // place.
                            mChartView.startAnimation(Expand);
                        }
                    });
                } else {
                    Toast t = Toast.makeText(getActivity(), "NO DATA", Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                    t.show();

                }


            }


            // Does the same as a left swipe, toward the year before, with rightSlide; its end
            // callbacks only update the total text and repaint the chart, with no Expand
            // animation.
            @Override
            public void onSwipeRight() {
                // Like getNextYear, this is relative to the displayed year.
                final int year = getPreviousYear();
                if (CheckDataExsistForYear(year)) {
                    mChartView.startAnimation(rightSlide);
                    layout.startAnimation(Shrink);
                    Shrink.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            LoadCaloriesFromDatabaseForCharts(year);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            valCalorieCount.setText("" + calories);

                        }
                    });
                    rightSlide.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            LoadDataFromDatabaseForCharts(year);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            burnedSeries.clear();
                            for (int i = 0; i < x.length; i++) {
                                burnedSeries.add(i, calorie[i]);
                            }
                            calorieSeries.clear();
                            for (int i = 0; i < x.length; i++) {
                                calorieSeries.add(i, caloriesIntake[i]);
                            }
                            mChartView.repaint();
                        }
                    });
                } else {
                    Toast t = Toast.makeText(getActivity(), "NO DATA", Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                    t.show();

                }

            }

        });
    }

    /**
     * Binds the views used later and applies the fonts; Font ends up as the bold face, which the
     * chart text, dialog labels and buttons then use.
     */
    public void init(View rootView) {
        linearChart = (LinearLayout) rootView
                .findViewById(R.id.monthlychartlayout);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.monthlymainlayout);
        layout = (RelativeLayout) rootView.findViewById(R.id.recordLayout);
        valCalorieCount = (TextView) rootView.findViewById(R.id.monthCalorieValue);
        textCalorie = (TextView) rootView.findViewById(R.id.monthCalorieText);
        yearValue = (TextView) rootView.findViewById(R.id.yearValue);
        Font = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Oswald-Regular.ttf");
        valCalorieCount.setTypeface(Font);
        textCalorie.setTypeface(Font);
        Font = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Oswald-Bold.ttf");
        yearValue.setTypeface(Font);

    }

    /**
     * Builds new series objects and stores them in the fields so the swipe callbacks can refill
     * the ones the chart holds.
     */
    private XYMultipleSeriesDataset getTruitonBarDataset() {
        burnedSeries = new XYSeries("Calories Burned");
        calorieSeries = new XYSeries("Calories Consumed");
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        for (int i = 0; i < x.length; i++) {
            burnedSeries.add(i, calorie[i]);
        }
        for (int i = 0; i < caloriesIntake.length; i++) {
            calorieSeries.add(i, caloriesIntake[i]);
        }

        // The order of adding sets series index 0 to burned and 1 to consumed, which
        // BarClickHandler relies on.
        dataset.addSeries(burnedSeries);
        dataset.addSeries(calorieSeries);
        return dataset;
    }

    /**
     * Styles the chart; the two series renderers are added in the same order as the series, so
     * orange goes with burned and teal with consumed.
     */
    public XYMultipleSeriesRenderer getTruitonBarRenderer() {
        XYSeriesRenderer renderer = new XYSeriesRenderer();
        XYSeriesRenderer caloriesrenderer = new XYSeriesRenderer();
        renderer.setColor(Color.parseColor("#f39c12"));
        renderer.setChartValuesSpacing((float) 5.5);
        renderer.setLineWidth((float) 10.5);
        renderer.setChartValuesTextSize((float) 17.0);
        renderer.setChartValuesTextAlign(Paint.Align.CENTER);
        caloriesrenderer.setColor(Color.parseColor("#25869d"));
        caloriesrenderer.setChartValuesSpacing((float) 5.5);
        caloriesrenderer.setLineWidth((float) 10.5);
        caloriesrenderer.setChartValuesTextSize((float) 17.0);
        caloriesrenderer.setChartValuesTextAlign(Paint.Align.CENTER);

        mRenderer = new XYMultipleSeriesRenderer();
        // Zero automatic X labels leaves only the month text labels added at positions 0 to 11.
        mRenderer.setXLabels(0);
        mRenderer.setTextTypeface(Font);
        mRenderer.setFitLegend(true);

        mRenderer.setAxisTitleTextSize(20f);
        mRenderer.setAntialiasing(true);
        mRenderer.setPanEnabled(false, false);
        mRenderer.setZoomEnabled(false, false);
        for (int i = 0; i < x.length; i++) {
            mRenderer.addXTextLabel(i, mMonth[i]);
        }
        // Sizes are multiplied by screen density; at density 2.0 the bar spacing becomes 0.06 and
        // the label text 24 pixels.
        mRenderer.setBarSpacing(0.03f * getResources().getDisplayMetrics().density);
        mRenderer.setBackgroundColor((Color.argb(0, 255, 255, 255)));
        mRenderer.setMarginsColor(Color.argb(0, 255, 255, 255));
        // A range from -1 to 12 leaves a one-unit gap to the left of January and to the right of
        // December.
        mRenderer.setXAxisMin(-1);
        mRenderer.setXAxisMax(12);
        mRenderer.setLabelsTextSize(12f * getResources().getDisplayMetrics().density);
        mRenderer.setLegendTextSize(13f * getResources().getDisplayMetrics().density);
        mRenderer.setYLabelsPadding(20f * getResources().getDisplayMetrics().density);
        mRenderer.setLegendHeight((int) (30f * getResources().getDisplayMetrics().density));
        mRenderer.setYAxisMin(0);
        // Margins are given in pixels in top, left, bottom, right order.
        mRenderer.setMargins(new int[]{70, 120, 90, 0});
        mRenderer.setXLabelsPadding(10);
        mRenderer.setChartTitleTextSize(20);
        mRenderer.setClickEnabled(true);
        // Taps that land within 10 pixels of a point still select it.
        mRenderer.setSelectableBuffer(10);

        mRenderer.setXLabelsColor(Color.DKGRAY);
        mRenderer.setYLabelsColor(0, Color.DKGRAY);
        mRenderer.setYLabelsAlign(Paint.Align.CENTER);
        mRenderer.setAxesColor(Color.parseColor("#747272"));
        mRenderer.setPointSize(0);
        mRenderer.setYLabels(10);
        mRenderer.addSeriesRenderer(renderer);
        mRenderer.addSeriesRenderer(caloriesrenderer);
        return mRenderer;
    }

    /**
     * Shows the consumed total for one month; index is the 0-based bar index, so a tap on March,
     * index 2, asks the helper for month 3.
     */
    public void showMonthlyCaloriesComsumedDialog(final int index) {

        Log.d("index", index + "");
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_monthly_calories_consumed);
        // A transparent window background lets the dialog layout's own shape show without the
        // default frame.
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",
                Locale.getDefault());
        Log.d("FirstDay", "" + sdf.format(c.getActualMinimum(Calendar.DAY_OF_MONTH)));
        Log.d("LastDay", "" + sdf.format(c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        TextView caloriesConsumedTitle = (TextView) dialog.findViewById(R.id.textmonthlycaloriesconsumed);


        TextView caloriesConsumedValue = (TextView) dialog.findViewById(R.id.textmonthlycaloriesconsumedvalue);


        final TextView monthvalue = (TextView) dialog.findViewById(R.id.weekValue);


        BLEDBHelper.init(getActivity());

        // Only the month number is passed to this query, not the shown year.
        int totalCalories = BLEDBHelper.getInstance().getMonthlySumCaloriesConsumed(index + 1);

        Button Done = (Button) dialog.findViewById(R.id.btnmonthlycaloriesConsumeddone);
        Typeface RegularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Regular.ttf");


        caloriesConsumedTitle.setTypeface(RegularFont);
        caloriesConsumedValue.setTypeface(RegularFont);


        monthvalue.setTypeface(RegularFont);
        monthvalue.setText(months[index]);


        caloriesConsumedValue.setText("" + totalCalories);
        Done.setTypeface(Font);

        // The Done button's background is assumed to be a GradientDrawable, and it is recoloured
        // here.
        GradientDrawable sd = (GradientDrawable) Done.getBackground();
        sd.setColor(Color.parseColor("#02d3f9"));

        dialog.show();
        Done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });
    }

    /**
     * Sends a chart tap to a dialog for the tapped month, according to which series was hit.
     */
    class BarClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Log.d("Cliecked", "true");
            // Returns null when the last touch was not over any bar, and then only a log line is
            // written.
            SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();

            if (seriesSelection == null) {
                Log.d("Series Selection", "null");
            } else {
                Log.d("index", "" + seriesSelection.getPointIndex());

                // Series 0 is calories burned and opens the activity dialog; any other series
                // opens the consumed dialog.
                if (seriesSelection.getSeriesIndex() == 0) {
                    showCustomDialog(seriesSelection.getPointIndex());
                } else {
                    showMonthlyCaloriesComsumedDialog(seriesSelection.getPointIndex());
                }


            }
        }
    }

    /**
     * Shows steps, distance, burned calories and sleep for one month, read from the arrays loaded
     * for the year now shown.
     */
    public void showCustomDialog(final int index) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_monthly);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",
                Locale.getDefault());
        Log.d("FirstDay", "" + sdf.format(c.getActualMinimum(Calendar.DAY_OF_MONTH)));
        Log.d("LastDay", "" + sdf.format(c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        final TextView yearValue = (TextView) dialog.findViewById(R.id.weekValue);

        TextView textSteps = (TextView) dialog
                .findViewById(R.id.textSteps);
        final TextView textStepsValue = (TextView) dialog
                .findViewById(R.id.textStepsValue);
        TextView textDistance = (TextView) dialog
                .findViewById(R.id.textDistance);
        final TextView textDistanceValue = (TextView) dialog
                .findViewById(R.id.textDistanceValue);
        TextView textCalorie = (TextView) dialog
                .findViewById(R.id.textCalorie);
        final TextView textCalorieValue = (TextView) dialog
                .findViewById(R.id.textCaloriesValue);

        Button Done = (Button) dialog.findViewById(R.id.btndone);
        TextView textSleep = (TextView) dialog
                .findViewById(R.id.textSleep);
        final TextView textSleepValue = (TextView) dialog
                .findViewById(R.id.textSleepValue);
        Typeface RegularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Regular.ttf");
        yearValue.setTypeface(Font);
        textStepsValue.setTypeface(RegularFont);
        textSteps.setTypeface(Font);
        textDistance
                .setTypeface(Font);
        textDistanceValue
                .setTypeface(RegularFont);
        textCalorie.setTypeface(Font);
        textCalorieValue
                .setTypeface(RegularFont);
        Done.setTypeface(Font);
        textSleep
                .setTypeface(Font);
        textSleepValue
                .setTypeface(RegularFont);

        GradientDrawable sd = (GradientDrawable) Done.getBackground();
        sd.setColor(Color.parseColor("#02d3f9"));

        // The title joins the full month name, a comma and the shown year, for example MARCH
        // followed by the year.
        yearValue.setText(months[index] + "," + year);
        textStepsValue.setText("" + steps[index]);
        int distanceValue = distance[index];
        // A unit of "m", in any letter case, keeps the stored value; "Km" is converted, and any
        // other unit is converted with "mi".
        String distanceUnit = manager.getDistanceUnit();
        double finaldistanceValue;
        if (distanceUnit.equalsIgnoreCase("m")) {
            finaldistanceValue = distanceValue;
        } else if (distanceUnit.equalsIgnoreCase("Km")) {
            finaldistanceValue = UploadData.DistanceConversion("Km", distanceValue);
        } else {
            finaldistanceValue = UploadData.DistanceConversion("mi", distanceValue);
        }
        // The value is a double, so 1500 with unit "m" shows as "1500.0 m".
        textDistanceValue.setText("" + finaldistanceValue + " " + distanceUnit);
        textCalorieValue.setText("" + calorie[index]);
        String HoursMinutes = "";
        // The value -1 leaves the sleep text empty instead of formatting it.
        int totalSleepMinutes = sleep[index];
        // -1 marks a month without sleep data
        if (totalSleepMinutes != -1) {
            HoursMinutes = timeConversion(totalSleepMinutes);
        }
        textSleepValue.setText(HoursMinutes);

        dialog.show();
        Done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });
    }

    /**
     * Splits minutes into hours and leftover minutes without zero padding: 135 gives "2 : 15" and
     * 65 gives "1 : 5".
     */
    String timeConversion(int minutes) {
        Log.d("Sleep Minutes", "" + minutes);
        int hours = minutes / 60;
        int min = minutes % 60;
        return hours + " : " + min;

    }

    /**
     * Sets the shown year and its label, then copies each yearly history list into the month
     * arrays, with list element i going to month slot i.
     */
    void LoadDataFromDatabaseForCharts(int y) {
        year = y;
        // Fresh arrays are created here, so slots past the end of a shorter list stay null rather
        // than keeping last year's numbers.
        steps = new Integer[12];
        distance = new Integer[12];
        calorie = new Integer[12];
        yearValue.setText("" + y);

        ArrayList<Integer> stepsList = BLEDBHelper.getInstance().getAllYearlyStepsFromHistory(y);
        for (int i = 0; i < stepsList.size(); i++) {
            Log.d("steps", "" + String.valueOf(stepsList.get(i)));
            steps[i] = stepsList.get(i);
        }

        ArrayList<Integer> distanceList = BLEDBHelper.getInstance().getAllYearlyDistanceFromHistory(y);
        for (int i = 0; i < distanceList.size(); i++) {
            Log.d("distance", "" + String.valueOf(distanceList.get(i)));
            distance[i] = distanceList.get(i);
        }

        ArrayList<Integer> calorieList = BLEDBHelper.getInstance().getAllYearlyCaloriesFromHistory(y);
        for (int i = 0; i < calorieList.size(); i++) {
            Log.d("calorie", "" + String.valueOf(calorieList.get(i)));
            calorie[i] = calorieList.get(i);
        }
        ArrayList<Integer> sleepList = BLEDBHelper.getInstance().getAllYearlySleepFromHistory(y);
        for (int i = 0; i < sleepList.size(); i++) {
            Log.d("sleep", "" + String.valueOf(sleepList.get(i)));
            sleep[i] = sleepList.get(i);
        }
        ArrayList<Integer> calorieConsumedList = BLEDBHelper.getInstance().getAllCalorieConsumed(y);
        for (int i = 0; i < calorieConsumedList.size(); i++) {
            Log.d("calories_consumed", "" + String.valueOf(calorieConsumedList.get(i)));
            caloriesIntake[i] = calorieConsumedList.get(i);
        }
    }

    /**
     * Sums every monthly burned-calorie value for year y into calories, for example 100, 200 and 0
     * give 300.
     */
    void LoadCaloriesFromDatabaseForCharts(int y) {
        // The reset means repeated swipes replace the total instead of adding to it, and an empty
        // list leaves 0.
        calories = 0;
        ArrayList<Integer> caloriesList = BLEDBHelper.getInstance().getAllYearlyCaloriesFromHistory(y);
        for (int i = 0; i < caloriesList.size(); i++) {
            calories += caloriesList.get(i);
        }
    }

    /**
     * Takes a Calendar for now, sets its year to the one shown and adds one, so a shown year Y
     * gives Y + 1.
     */
    public int getNextYear() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.add(Calendar.YEAR, 1);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Same method as getNextYear, but it subtracts one, so Y gives Y - 1.
     */
    public int getPreviousYear() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.add(Calendar.YEAR, -1);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Looks only at steps: a year with calorie or sleep data but zero steps in every month, or
     * with an empty list, returns false.
     */
    boolean CheckDataExsistForYear(int year) {
        ArrayList<Integer> stepsList = BLEDBHelper.getInstance().getAllYearlyStepsFromHistory(year);
        boolean flagDataExsist = false;
        for (int i = 0; i < stepsList.size(); i++) {
            // Comparing an Integer with the int 0 unboxes it, so this is a numeric comparison and
            // not an identity check.
            if (stepsList.get(i) != 0) {
                flagDataExsist = true;
                break;
            }
        }
        Log.e("MonthlyFrag DataForLastYear", "" + flagDataExsist);
        return flagDataExsist;
    }

}
