/*
 * Stores fitness band readings and manual tracking entries in one SQLite database through a single
 * shared helper, which init must create before getInstance returns anything but null. A band sync
 * runs in a fixed order: saveStepSyncObject writes the sync header and sets the sync id and start
 * time, saveStepObject stores each five-minute packet under that id, and stopSync calls moveData.
 * moveData spreads the packets into one table per day, and putDataInCummulativeTable rolls each
 * day table into a numa_activites row with a sleep estimate. Dashboard and chart queries read
 * daily, monthly and yearly totals from numa_activites and track_history, which also receive rows
 * downloaded from the server. Food, water, weight and activity entries share track_history and are
 * told apart by tracktype.
 */
package com.solbevex.device;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.torbenix.numafitversiontwo.R;
import com.solbevex.account.SessionManager;
import com.solbevex.activities.Activities;
import com.solbevex.device.domain.RealTimeObject;
import com.solbevex.device.domain.StepObject;
import com.solbevex.device.domain.StepSyncObject;
import com.solbevex.track.Food;
import com.solbevex.track.Item;
import com.solbevex.track.SectionItem;
import com.solbevex.track.TrackActivity;
import com.solbevex.track.TrackWater;
import com.solbevex.track.TrackWeight;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BLEDBHelper extends SQLiteOpenHelper {
	/**
	 * Private so that only init builds the helper; the version passed here is the number that
	 * makes SQLiteOpenHelper call onUpgrade when it changes.
	 */
	private BLEDBHelper(Context context) {
		super(context, "bracelet_step_record", null, 12);
		this.context = context;
	}

	/**
	 * The one shared instance; it stays null until init has run, so callers of getInstance must
	 * run init first.
	 */
	private static BLEDBHelper dbHelper = null;
	Context context;
	SQLiteDatabase db;

	/**
	 * Guards only the first creation inside init; other methods take no lock.
	 */
	private static Object lock = new Object();
	/**
	 * Formats the date suffix of the day tables; it uses the default locale and time zone, so
	 * which day a packet falls on follows the device clock settings.
	 */
	private static final SimpleDateFormat TABLE_DAY_FORMAT = new SimpleDateFormat(
			"yyyyMMdd", Locale.getDefault());
	/**
	 * Row id of the step_sync_info row written by the latest saveStepSyncObject; saveStepObject
	 * tags every detail row with it and moveData reads back only rows carrying it.
	 */
	private long currSyncId;

	/**
	 * Estimated time in milliseconds of the sync's first packet: the moment of saveStepSyncObject
	 * minus sum five-minute slots, so with sum 12 it lies one hour before the header was saved.
	 */
	private long begintime;
	/**
	 * True from saveStepSyncObject until stopSync.
	 */
	private boolean isInSync;
	/**
	 * Packet count taken from the sync header; moveData uses it to step the clock back and writes
	 * it into every day table row.
	 */
	int sum = 0;

	/**
	 * Returns null if init has not been called yet.
	 */
	public static BLEDBHelper getInstance() {
		return dbHelper;
	}

	/**
	 * The outer check lets later calls skip the lock; the inner check stops two threads that both
	 * passed the outer check from building two helpers. Only the first context passed is kept.
	 */
	public static void init(Context paramContext) {
		if (dbHelper == null) {
			synchronized (lock) {
				if (dbHelper == null) {
					dbHelper = new BLEDBHelper(paramContext);
				}
			}
		}
	}

	/**
	 * Returns the table name for the given day and creates the table the first time that name is
	 * seen by this helper. The map skips the SQL on repeat calls, and IF NOT EXISTS covers tables
	 * made in an earlier process.
	 */
	public String createDayRecordTable(Date date) {
		TABLE_DAY_FORMAT.format(date);
		String tableName = getDayTableName(date);
		if (!tableCreateFlags.containsKey(tableName)) {
			SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
			localSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + tableName
					+ " ( " + "id" + " INTEGER, " + "sleep" + " INTEGER, "
					+ "distance" + " STRING, " + "calorie" + " INTEGER,"
					+ "step" + " INTEGER, " + "timeline" + " INTEGER," + "seq"
					+ " INTEGER, " + "date" + " INTEGER,"
					+ "sum"
					+ " INTEGER,"
					+ "flag"
					+ " STRING,"
					+ "hour"
					+ " INTEGER, "
					+ "minute"
					+ " INTEGER, "
					+ "timeunit"
					+ " STRING,"
					+ "address"
					+ " STRING)");
			tableCreateFlags.put(tableName, Boolean.valueOf(true));
		}
		return tableName;
	}

	/**
	 * Looks the name up in sqlite_master and returns true when at least one row matches exactly; a
	 * null cursor or no match gives false.
	 */
	public boolean checkTableExsist(String tablename) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { tablename });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.close();
				return true;
			}
			cursor.close();
		}
		return false;
	}

	/**
	 * Day table names this helper has already created in this process, filled by
	 * createDayRecordTable.
	 */
	private Map<String, Boolean> tableCreateFlags = new HashMap();

	/**
	 * Yields "day_step_info_" followed by the eight-digit year, month and day in the default time
	 * zone.
	 */
	public String getDayTableName(Date date) {
		return "day_step_info_" + TABLE_DAY_FORMAT.format(date);
	}

	/**
	 * Adds the step column of every detail row across all syncs whose header carries this date, so
	 * two syncs on the same day both count.
	 */
	public int getDayTotalStep(Date paramDate) {
		int allStep = 0;
		Calendar calendar = Calendar.getInstance();
		// Calendar numbers months from zero, which is why the query below adds one before
		// comparing with the stored month.
		calendar.setTime(paramDate);

		// step_sync_info keeps the band's year, month and day of each sync; the steps are in the
		// sync's detail rows, whose id is the rowid of its step_sync_info row.
		Cursor localCursor = getReadableDatabase().rawQuery(
				"select * from step_sync_detail_info where id in (select rowid from step_sync_info"
						+ " where year = ? and month = ? and day = ?)", new String[] {
						calendar.get(Calendar.YEAR) + "", (calendar.get(Calendar.MONTH) + 1) + "",
						calendar.get(Calendar.DAY_OF_MONTH) + "" });
		// Returns 0 when no sync matches.
		while (localCursor.moveToNext()) {
			allStep += localCursor
					.getInt(localCursor.getColumnIndex("step"));
		}
		localCursor.close();
		return allStep;
	}

	/**
	 * Copies the current sync's packets into the day tables, one row per five-minute slot, then
	 * aggregates each day touched. Runs after the last saveStepObject of a sync, because it reads
	 * only rows tagged with currSyncId and uses begintime and sum from the header.
	 */
	private void moveData(BLEDataProcessor.OnProgress onProgress) {
		// Distinct day tables in the order their first packet appears; putDataInCummulativeTable
		// pairs each entry with the one before it, so this order decides which day counts as the
		// previous night.
		ArrayList<String> ListAllTableNames = new ArrayList<String>();

		Calendar calendar = Calendar.getInstance();
		// Used only for the log output below.
		SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("hh:mm a");
		calendar.setTimeInMillis(new Date().getTime());
		// Starts the clock sum slots before now; each row advances it five minutes before its hour
		// and minute are read, so with sum 12 the first row gets 55 minutes ago and the twelfth
		// gets now. These clock fields count from the moment of stopSync, not from begintime.
		calendar.add(Calendar.SECOND, -sum * 5 * 60);

		// Only rows of the current sync, in the order the query returns them.
		Cursor localCursor = getReadableDatabase().rawQuery(
				"select * from step_sync_detail_info where " + "id" + " = ?;",
				new String[] { currSyncId + "" });
		boolean first = true;
		while (localCursor.moveToNext()) {

			// Places the packet by its sequence number: seq 3 gives begintime plus 900,000 ms,
			// that is fifteen minutes later.
			long packetTime = begintime
					+ localCursor.getInt(localCursor.getColumnIndex("seq")) * 5
					* 60 * 1000;
			// The first row seeds both bounds so the comparisons start from a real packet time
			// rather than 0.
			if (first) {
				first = false;
				m_lMaxDateTime = packetTime;
				m_lMinDateTime = packetTime;
			}
			if (m_lMinDateTime > packetTime)
				m_lMinDateTime = packetTime;
			if (m_lMaxDateTime < packetTime)
				m_lMaxDateTime = packetTime;

			// Packets on both sides of local midnight land in two different day tables.
			String dayTable = createDayRecordTable(new Date(packetTime));
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"dd/MM/yyyy");
			// Stored as dd/MM/yyyy because putDataInCummulativeTable parses it back with that
			// pattern and numa_activites rows are looked up by this text.
			String date = simpleDateFormat.format(new Date(packetTime));
			// Adds each table once, keeping its first-seen position.
			if (!ListAllTableNames.contains(dayTable)) {
				ListAllTableNames.add(dayTable);

				Log.e("dayRecordTable", dayTable);
			}

			calendar.add(Calendar.SECOND, 5 * 60);
			Log.d("new Packet Time", simpleDateFormat1.format(calendar
					.getTime()));
			Log.d("calendar hour", calendar.get(Calendar.HOUR) + "");
			Log.d("calendar minute", calendar.get(Calendar.MINUTE) + "");
			Log.d("calendar unit", calendar.get(Calendar.AM_PM) + "");
			String hour = calendar.get(Calendar.HOUR) + "";
			String minute = calendar.get(Calendar.MINUTE) + "";
			// Calendar.HOUR runs 0 to 11, so midnight and noon are stored as hour 0 with AM or PM;
			// the sleep queries and the "12" substitution depend on this form.
			String unit = calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";

			ContentValues contentValues = new ContentValues();
			// index of the five-minute slot within the day, shifted by eight hours
			long slotIndex = (28800000L + packetTime) % 86400000L / 300000L;

			// id and seq both get the slot index; for a packet at 16:00 UTC it is (28,800,000 +
			// 57,600,000) % 86,400,000 / 300,000 = 0, at 16:05 UTC it is 1, and the range is 0 to
			// 287.
			contentValues.put("id", Long.valueOf(slotIndex));
			contentValues.put("step",
					Integer.valueOf(localCursor.getInt(localCursor
							.getColumnIndex("step"))));
			contentValues.put("distance",
					Integer.valueOf(localCursor.getInt(localCursor
							.getColumnIndex("distance"))));
			contentValues.put("seq", Long.valueOf(slotIndex));
			contentValues.put("calorie",
					Integer.valueOf(localCursor.getInt(localCursor
							.getColumnIndex("calorie"))));
			contentValues.put("sleep",
					Integer.valueOf(localCursor.getInt(localCursor
							.getColumnIndex("sleep"))));
			contentValues.put("timeline",
					Long.valueOf(packetTime / 1000)); // timeline is seconds of
														// timestamps

			contentValues.put("hour", hour);
			contentValues.put("minute", minute);
			contentValues.put("timeunit", unit);
			// The whole sync's packet count is copied onto every row.
			contentValues.put("sum", sum);

			contentValues.put("date", date);
			// Flag "0" marks a row not yet rolled into numa_activites; putDataInCummulativeTable
			// selects on it and then sets it to "1".
			contentValues.put("flag", "0");
			Log.d("Hourrrrrrr Data", hour + "");

			// Removing any earlier row for the same slot first means a slot synced again replaces
			// its old row, keeping one row per id in each day table.
			getWritableDatabase().delete(dayTable,
					"id = ?", new String[] { slotIndex + "" });

			if (getWritableDatabase().insert(dayTable, null, contentValues) > 0) {
				Log.d("Success", "Insert");
			} else {
				Log.d("Error", "Insert");
			}
		}
		localCursor.close();

		// Aggregation runs only after every packet is placed, and onSuccess follows it on the same
		// thread; nothing here reports a failure to the callback.
		putDataInCummulativeTable(ListAllTableNames);
		if (onProgress != null)
			onProgress.onSuccess();
	}

	/**
	 * Ends a sync started by saveStepSyncObject: it clears the in-sync flag, notifies
	 * BLEDataProcessor, then moves the stored packets.
	 */
	public void stopSync(BLEDataProcessor.OnProgress paramOnProgress) {
		Log.d("IN StopSync", "stopSync");
		isInSync = false;
		BLEDataProcessor.getInstance().successSyncStep();
		moveData(paramOnProgress);
	}

	/**
	 * Stores one band packet under the current sync id, so saveStepSyncObject must have run for
	 * this sync first; before any header this helper tags rows with 0. The date column holds the
	 * day of saving, not the packet's own time.
	 */
	public void saveStepObject(StepObject paramDetailInfo) {
		ContentValues localContentValues = new ContentValues();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		localContentValues.put("id", Long.valueOf(currSyncId));
		localContentValues.put("step", Integer.valueOf(paramDetailInfo.getStep()));
		localContentValues.put("distance", Float.valueOf(paramDetailInfo.getDistance()));
		localContentValues.put("seq", Integer.valueOf(paramDetailInfo.getSeq()));
		localContentValues.put("calorie", Integer.valueOf(paramDetailInfo.getCalorie()));
		localContentValues.put("sleep", Integer.valueOf(paramDetailInfo.getSleep()));
		localContentValues.put("date", sdf.format(new Date()));
		if (getWritableDatabase().insert("step_sync_detail_info", null,
				localContentValues) > 0.0D)
			Log.d("Success", "Step_SYNC_DETAIL_INFO SAVED");
	}

	/**
	 * Appends a snapshot row without replacing earlier ones; the getLastSync methods read the
	 * latest row for a date.
	 */
	public void saveRealTimeObject(RealTimeObject realTimeObject) {
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("step", Integer.valueOf(realTimeObject.getSteps()));
		localContentValues.put("distance", realTimeObject.getDistance());
		localContentValues.put("calorie", realTimeObject.getCalorie());
		localContentValues.put("date", realTimeObject.getDate());
		if (getWritableDatabase().insert("real_time_info", null, localContentValues) > 0.0D)
			Log.d("Success", "REAL TIME INFO");
	}

	/**
	 * Returns the step value of the last row the query yields for the date, or 0 when none; the
	 * date must match the text RealTimeObject supplied when saving.
	 */
	public int getLastSyncStep(String date) {
		String[] where = { date };
		Cursor cursor = getReadableDatabase().rawQuery(
				"select * from real_time_info where date=?", where);
		int step = 0;

		if (cursor.moveToLast()) {
			step = cursor.getInt(cursor.getColumnIndex("step"));
		}
		cursor.close();
		return step;

	}

	/**
	 * The stored distance is read as text and parsed, so Integer.parseInt throws if the saved
	 * value is not a whole number.
	 */
	public int getLastSyncDistance(String date) {
		String[] where = { date };
		Cursor cursor = getReadableDatabase().rawQuery(
				"select * from real_time_info where date=?", where);
		int distance = 0;

		if (cursor.moveToLast()) {
			distance = Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("distance")));
		}
		cursor.close();
		return distance;

	}

	/**
	 * Same lookup as getLastSyncDistance but for calories, with the same whole-number requirement.
	 */
	public int getLastSyncCalorie(String date) {
		String[] where = { date };
		Cursor cursor = getReadableDatabase().rawQuery(
				"select * from real_time_info where date=?", where);
		int calorie = 0;

		if (cursor.moveToLast()) {
			calorie = Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("calorie")));
		}
		cursor.close();
		return calorie;

	}

	/**
	 * Starts a sync: writes the header row, keeps its row id for the detail rows and computes
	 * begintime and sum for moveData. Returns the new row id.
	 */
	public long saveStepSyncObject(StepSyncObject paramStepSyncInfo) {
		Log.d("BLE DB helper",
				"Save Step Sync Objectttttttttttttttttttttttttttttttttttttttttttttttttttt");
		Log.d("SaveStepSyncObject", paramStepSyncInfo + "");
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("year", Integer.valueOf(paramStepSyncInfo.getYear()));
		localContentValues.put("month", Integer.valueOf(paramStepSyncInfo.getMonth()));
		localContentValues.put("day", Integer.valueOf(paramStepSyncInfo.getDay()));
		localContentValues.put("hour", Integer.valueOf(paramStepSyncInfo.getHour()));
		localContentValues.put("minute", Integer.valueOf(paramStepSyncInfo.getMinute()));
		localContentValues.put("sec", Integer.valueOf(paramStepSyncInfo.getSec()));
		localContentValues.put("sum", Integer.valueOf(paramStepSyncInfo.getSum()));

		// SQLiteDatabase.insert returns -1 on failure, and that value would then tag the detail
		// rows.
		currSyncId = getWritableDatabase().insert("step_sync_info", null,
				localContentValues);
		isInSync = true;
		// Example: sum 24 puts begintime two hours before now, the span of 24 five-minute packets.
		begintime = System.currentTimeMillis() - paramStepSyncInfo.getSum() * 5 * 60 * 1000;
		long prevbeginTime = 0;
		sum = paramStepSyncInfo.getSum();
		if (begintime / 1000L < prevbeginTime) {
			prevbeginTime = begintime / 1000L;
		}

		return currSyncId;
	}

	/**
	 * Runs when the database file is first created and sets up all six fixed tables; the per-day
	 * step tables are made later by createDayRecordTable.
	 */
	public void onCreate(SQLiteDatabase paramSQLiteDatabase) {
		db = paramSQLiteDatabase;
		paramSQLiteDatabase
				.execSQL("CREATE TABLE IF NOT EXISTS  step_sync_info (year INTEGER, month INTEGER,timeline INTEGER, day INTEGER, hour INTEGER, minute INTEGER, sec INTEGER, sum INTEGER, address STRING);");
		paramSQLiteDatabase
				.execSQL("CREATE TABLE IF NOT EXISTS step_sync_detail_info ( id INTEGER, sleep INTERGER, distance STRING, date STRING, calorie INTERGER,step INTERGER,seq INTEGER);");
		paramSQLiteDatabase
				.execSQL("Create table IF NOT EXISTS real_time_info(step INTEGER,distance INTEGER,calorie INTEGER,date STRING);");

		// table for numa activities
		paramSQLiteDatabase
				.execSQL("Create TABLE IF NOT EXISTS numa_activites(activitytype varchar2(50),sleep number(38,2),calories number(38,2),date varchar2(30),day number(4),distance number(38,2),hour number(5),minute number(5),month number(5),sec number(30),steps number(38),sum number(38),synflag varchar2(30),uid varchar2(38),userid varchar2(38),year number(10),activitystarttime number(10),activitystarttimeunit varchar2(40),activityendtime number(10),activityendtimeunit varchar2(40));");
		// Track activity table

		paramSQLiteDatabase
				.execSQL("Create TABLE IF NOT EXISTS track_history(tracktype varchar2(50),foodtype varchar2(50),name varchar2(200),quantity number(38,2),unit varchar2(30),calories number(38,2),trackdate varchar2(38),starttime varchar2(30),endtime varchar2(30),year varchar2(30),month varchar2(30))");

		paramSQLiteDatabase
				.execSQL("Create TABLE IF NOT EXISTS local_food_history(tracktype varchar2(50),foodtype varchar2(50),name varchar2(200),quantity number(38,2),unit varchar2(30),calories number(38,2),trackdate varchar2(38),starttime varchar2(30),endtime varchar2(30),year varchar2(30),month varchar2(30),foodid varchar2(100))");
	}

	/**
	 * Drops only step_sync_info; onCreate then recreates it empty, while IF NOT EXISTS leaves the
	 * other tables with their rows and existing columns.
	 */
	public void onUpgrade(SQLiteDatabase paramSQLiteDatabase,
			int paramInt1, int paramInt2) {
		paramSQLiteDatabase.execSQL("DROP TABLE IF EXISTS step_sync_info");
		onCreate(paramSQLiteDatabase);
	}

	/**
	 * Latest and earliest packet times seen by the last moveData; both are reset by its first row.
	 */
	private long m_lMaxDateTime = 0;
	private long m_lMinDateTime = 0;

	/**
	 * Builds one numa_activites row per day table from its rows with flag "0": summed steps,
	 * calories, distance and sum, start and end clock times from the first and last rows, and
	 * sleep minutes. Afterwards it sets flag "1" on the whole table so the same rows are not
	 * counted again.
	 */
	public void putDataInCummulativeTable(ArrayList<String> tableRecord) {

		for (int i = 0; i < tableRecord.size(); i++) {
			String tableName = tableRecord.get(i);
			String date = "";
			int totalSleepMinutes = 0;
			// The first table in the list gets 0 sleep; each later one gets the earlier table's 9
			// to 11 PM minutes plus its own 0 to 5 AM minutes, so list order matters.
			if (i != 0) {

				String yesterdayTableName = tableRecord.get(i - 1);
				boolean statusYesterDay = BLEDBHelper.getInstance()
						.checkTableExsist(yesterdayTableName);
				String todayTableName = tableName;

				boolean statusToday = BLEDBHelper.getInstance()
						.checkTableExsist(todayTableName);

				// Both tables must exist, since the sleep lookups query them directly.
				if (statusYesterDay == true && statusToday == true) {

					Map<String, Integer> sleepYesterdayMap = BLEDBHelper
							.getInstance().getYesterDaySleepMinute(
									yesterdayTableName);
					Map<String, Integer> sleepTodayMap = BLEDBHelper
							.getInstance().getTodaySleepMinutes(todayTableName);
					int sleepYesterday = sleepYesterdayMap.get("deepSleep")
							+ sleepYesterdayMap.get("lightSleep")
							+ sleepYesterdayMap.get("awake");
					int sleepToday = sleepTodayMap.get("deepSleep")
							+ sleepTodayMap.get("lightSleep")
							+ sleepTodayMap.get("awake");
					totalSleepMinutes = sleepYesterday + sleepToday;
				}
			}
			// Only rows not yet aggregated; with none, both moveTo calls fail and nothing is
			// inserted for this table.
			Cursor cursor = getReadableDatabase().rawQuery(
					"select * from " + tableName + " where flag = ?",
					new String[] { "0" });
			int sum=0;
			int steps = 0;
			int distance = 0;
			int calories = 0;
			String startTime = null;
			String endTime = null;
			String startTimeUnit = null;
			String endTimeUnit = null;
			String minutes = "0";
			int minute;
			String hours = "0";
			String secs = "0";

			if (cursor.moveToFirst()) {

				hours = String.valueOf(cursor.getInt(cursor
						.getColumnIndex("hour")));
				Log.d("Data IN CUmmulative", hours + "");
				minute = cursor.getInt(cursor.getColumnIndex("minute"));
				if (minute < 10) {
					minutes = "0" + minute;
				} else {
					minutes = minute + "";

				}
				String timeUnit = cursor.getString(cursor
						.getColumnIndex("timeunit"));
				// Shows hour 0 as 12, so 0 AM becomes 12 AM and 0 PM becomes 12 PM.
				if(hours.equalsIgnoreCase("0")){
					hours="12";
				}
				startTime = hours + "";
				startTimeUnit = timeUnit;
			}

			// After this block hours and minutes hold the last row's values, and those are what go
			// into the hour and minute columns below.
			if (cursor.moveToLast()) {

				hours = String.valueOf(cursor.getInt(cursor
						.getColumnIndex("hour")));
				minute = cursor.getInt(cursor.getColumnIndex("minute"));
				if (minute < 10) {
					minutes = "0" + minute;
				} else {
					minutes = minute + "";

				}
				String timeUnit = cursor.getString(cursor
						.getColumnIndex("timeunit"));
				if(hours.equalsIgnoreCase("0")){
					hours="12";
				}
				endTime = hours + "";
				endTimeUnit = timeUnit;
			}

			// All rows of one day table share a local day, so the first row's date stands for the
			// whole table.
			if (cursor.moveToFirst()) {

				date = cursor.getString(cursor.getColumnIndex("date"));
				SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
				Date d = null;
				try {
					d = format.parse(date);
					Log.d("TableName", tableName + "");
					Calendar c = Calendar.getInstance();
					c.setTime(d);
					int year = c.get(Calendar.YEAR);
					int month = c.get(Calendar.MONTH) + 1;
					int day = c.get(Calendar.DAY_OF_MONTH);
					// Each row carries its sync's full count in sum, so adding it per row
					// multiplies: 12 rows each holding 12 give 144.
					do {
						steps += cursor.getInt(cursor.getColumnIndex("step"));

						calories += cursor.getInt(cursor
								.getColumnIndex("calorie"));
						distance += cursor.getInt(cursor
								.getColumnIndex("distance"));
						sum+=cursor.getInt(cursor.getColumnIndex("sum"));

					} while (cursor.moveToNext());

					Integer sleep = Integer.valueOf(totalSleepMinutes);

					// Inserting the data in cumulative table

					HashMap<String, String> user = new SessionManager(context)
							.getUserAccountDetails();
					Log.d("userID", user.get("user_ID"));
					// The row count of numa_activites before this insert becomes the uid, so the
					// first row ever gets 0.
					int uID = BLEDBHelper.getInstance().getNumActivityTableCount() ;
					ContentValues value = new ContentValues();

					value.put("activitytype", "walking");
					value.put("calories", calories);
					value.put("date", date);
					value.put("day", day);
					value.put("distance", distance);
					value.put("hour", hours);
					value.put("minute", minutes);
					value.put("month", month);
					value.put("sec", secs);
					value.put("steps", steps);
					value.put("sum", sum);
					value.put("synflag", "false");
					value.put("uid", uID);
					value.put("userid", user.get("user_ID"));
					value.put("year", year);
					value.put("activitystarttime", startTime);
					value.put("activitystarttimeunit", startTimeUnit);
					value.put("activityendtime", endTime);
					value.put("activityendtimeunit", endTimeUnit);

					value.put("sleep", sleep);

					// Insert first, then mark every row of the table as aggregated; the next call
					// finds no flag "0" rows there until a new sync adds some.
					BLEDBHelper.getInstance().insertIntoCumulativeTable(value);
					BLEDBHelper.getInstance().updateHistoricalTableFlag(
							tableName);
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}

		}
	}

	/**
	 * rawQuery only prepares the UPDATE; it runs when the cursor is first read, so the getCount
	 * call is what applies it, and it sets flag "1" on every row of the table.
	 */
	public void updateHistoricalTableFlag(String tableName) {

		String flag = "1";
		String selectQuery = "Update " + tableName + " set " + "flag" + " = '"
				+ flag + "'";

		Cursor c = getWritableDatabase().rawQuery(selectQuery, null);

		if (c.getCount() > 0) {
			Log.d(" Historical DataBase ", "true");
			Log.e("numa(tableName)", tableName);
		}
		c.close();

	}

	/**
	 * Counts by loading every row; used as the uid of the next aggregated row.
	 */
	public int getNumActivityTableCount() {
		String countQuery = "SELECT  * FROM numa_activites";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		
		int cnt = cursor.getCount();
		
		cursor.close();

		return cnt;
	}
	
	/**
	 * Rows built from band data and not yet marked synced carry synflag "false".
	 */
	public int getNumActivityUnSyncRowCount() {
		String countQuery = "SELECT  * FROM numa_activites where synflag=?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, new String[] { "false" });

		int cnt = cursor.getCount();
		cursor.close();
		return cnt;
	}

	/**
	 * Deletes all numa_activites rows for the date when any exist. Returns true only when rows
	 * were found but the delete removed none, and false when there were no rows or they were
	 * deleted.
	 */
	public boolean checkNumaActivityTableRow(String date) {
		boolean flag=false;
		String selectQuery = "select * from numa_activites WHERE date=?";
		
		Cursor c = getReadableDatabase().rawQuery(selectQuery, new String[] {date});
		if(c.moveToFirst()){
			int rowDelete = getWritableDatabase().delete("numa_activites",
					"date=?", new String[] { date });
			if(rowDelete>0){
				Log.d("Deleted Successfully", "true");
			}
			else
				flag=true;
		}
		c.close();
		return flag;
	}

	/**
	 * Plain insert with no check for an existing row on the same date, so one day can hold several
	 * rows whose totals the day queries add up.
	 */
	public void insertIntoCumulativeTable(ContentValues value) {

		if (getWritableDatabase().insert("numa_activites", null, value) > 0) {
			Log.d("Success", "insertIntoCumulativeTable");
		} else {
			Log.d("Failure", "inserIntoCumulativeTable");
		}
	}

	/**
	 * Returns every row with synflag "false", that is the locally aggregated days not yet marked
	 * synced, in the order the query yields them.
	 */
	public ArrayList<Activities> getAllNumaRecords(String userdate) {
		ArrayList<Activities> list = new ArrayList<Activities>();
		String[] where = { "false" };
		Cursor c = getReadableDatabase().rawQuery(
				"select * from  numa_activites where synflag=? ", where);

		if (c.moveToFirst()) {

			do {
				String activity_type = c.getString(c.getColumnIndex("activitytype"));
				String date = c.getString(c.getColumnIndex("date"));
				Log.d("date", date+"");
				int day = c.getInt(c.getColumnIndex("day"));
				int hour = c.getInt(c.getColumnIndex("hour"));
				int minute = c.getInt(c.getColumnIndex("minute"));
				int month = c.getInt(c.getColumnIndex("month"));
				int second = c.getInt(c.getColumnIndex("sec"));
				String uid = c.getString(c.getColumnIndex("uid"));
				String user_id = c.getString(c.getColumnIndex("userid"));
				int year = c.getInt(c.getColumnIndex("year"));
				String startTime = c.getString(c.getColumnIndex("activitystarttime"));
				String startTimeUnit = c.getString(c.getColumnIndex("activitystarttimeunit"));
				String endTime = c.getString(c.getColumnIndex("activityendtime"));
				String endTimeUnit = c.getString(c.getColumnIndex("activityendtimeunit"));

				int calories = c.getInt(c.getColumnIndex("calories"));
				int distance = c.getInt(c.getColumnIndex("distance"));
				int steps = c.getInt(c.getColumnIndex("steps"));
				int sum = c.getInt(c.getColumnIndex("sum"));
				int sleep = c.getInt(c.getColumnIndex("sleep"));
				Activities act = new Activities(activity_type, date, day, hour,
						minute, month, second, uid, user_id, year,
						startTime, startTimeUnit, endTime, endTimeUnit, calories, distance,
						steps, sum, sleep);
				list.add(act);

			} while (c.moveToNext());
		}
		c.close();

		return list;
	}

	/*
	 * -------------------------------------- Calculate Steps, Distance,
	 * Calories, Sleep for yearly record from history table
	 * ---------------------------------------------
	 */
	public ArrayList<Integer> getAllYearlyStepsFromHistory(int year) {
		// Builds twelve step totals for the year, index 0 being January, adding rows in Java;
		// months with no rows get 0.
		Log.d("year", year + "");
		int steps = 0;
		ArrayList<Integer> stepsList = new ArrayList<Integer>();

		for (int i = 1; i <= 12; i++) {

			String selectQuery = "SELECT steps from numa_activites where year=? and month=?";
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, new String[] {
					String.valueOf(year), String.valueOf(i) });

			if (cursor.moveToFirst()) {
				Log.d("IN IF YEAR AND MONTH", "" + year + i);

				do {
					steps += cursor.getInt(0);

				} while (cursor.moveToNext());

				stepsList.add(steps);
			} else {
				stepsList.add(0);
			}
			// Reset so each month's total starts from zero.
			steps = 0;
			cursor.close();

		}
		return stepsList;
	}

	/**
	 * Twelve monthly distance totals summed in SQL; an aggregate without GROUP BY returns one row
	 * even when nothing matches, so each month takes its value from that row.
	 */
	public ArrayList<Integer> getAllYearlyDistanceFromHistory(int year) {
		int distance = 0;
		ArrayList<Integer> distanceList = new ArrayList<Integer>();

		for (int i = 1; i <= 12; i++) {

			String selectQuery = "SELECT Sum(distance) from numa_activites where year=? and month=?  ";
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, new String[] {
					String.valueOf(year), String.valueOf(i) });

			if (cursor.moveToFirst()) {

				distance = cursor.getInt(0);

				distanceList.add(distance);
			} else {
				distanceList.add(0);
			}
			cursor.close();

		}
		return distanceList;
	}

	/**
	 * Same monthly pattern as distance, over the calories burned in numa_activites.
	 */
	public ArrayList<Integer> getAllYearlyCaloriesFromHistory(int year) {
		int calories = 0;

		ArrayList<Integer> caloriesList = new ArrayList<Integer>();

		for (int i = 1; i <= 12; i++) {

			String selectQuery = "SELECT Sum(calories) from numa_activites where year=? and month=?  ";
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, new String[] {
					String.valueOf(year), String.valueOf(i) });

			if (cursor.moveToFirst()) {

				calories = cursor.getInt(0);

				caloriesList.add(calories);
			} else {
				caloriesList.add(0);
			}
			cursor.close();

		}

		return caloriesList;
	}

	/**
	 * Twelve monthly sleep totals in minutes; the sum restarts for each month because it is
	 * declared inside the loop.
	 */
	public ArrayList<Integer> getAllYearlySleepFromHistory(int year) {
		ArrayList<Integer> sleepList = new ArrayList<Integer>();

		for (int i = 1; i <= 12; i++) {
			int sleep = 0;

			String selectQuery = "SELECT sleep from numa_activites where year=? and month=? ";
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, new String[] {
					String.valueOf(year), String.valueOf(i) });

			if (cursor.moveToFirst()) {

				do {
					Log.e("get all year", sleep+"");

					// Sleep is in minutes; a day of nine hours or more counts too, as the weekly
					// chart shows it.
					sleep += cursor.getInt(0);

				} while (cursor.moveToNext());

				sleepList.add(sleep);
			} else {
				sleepList.add(0);
			}
			cursor.close();

		}
		return sleepList;
	}

	/*-----------------------To Calculate  steps , calorie , distance , sleep for Daily records  ----------------------------------------*/

	public int getDaySteps(String date) {
		// Adds the steps of every row for the date, which covers several syncs on one day and rows
		// downloaded from the server; the date must be in the dd/MM/yyyy form the rows were stored
		// with.
		int steps = 0;
		String selectQuery = "SELECT Sum(steps) from numa_activites where date=?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { date });

		if (cursor.moveToFirst()) {
			steps = cursor.getInt(0);
			cursor.close();

		} else {
			steps = 0;
			cursor.close();

		}

		return steps;
	}

	public int getDayCalorie(String date) {
		// Same day total as getDaySteps but over calories.
		int calories = 0;
		String selectQuery = "SELECT Sum(calories) from numa_activites where date=?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { date });

		if (cursor.moveToFirst()) {
			calories = cursor.getInt(0);
			cursor.close();
		} else {
			calories = 0;
			cursor.close();
		}

		return calories;
	}

	public int getDayDistance(String date) {
		// Same day total as getDaySteps but over distance.
		int distance = 0;
		String selectQuery = "SELECT sum(distance) from numa_activites where date=?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { date });

		if (cursor.moveToFirst()) {
			distance = cursor.getInt(0);
			cursor.close();
		} else {
			distance = 0;
			cursor.close();
		}

		return distance;
	}

	/**
	 * Returns -1 when the date has no row, so callers can tell a day with no record from one with
	 * zero sleep.
	 */
	public int getDaySleep(String date) {
		int sleep = 0;
		String selectQuery = "SELECT sleep from numa_activites where date=?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { date });

		if (cursor.moveToFirst()) {
			do {
				sleep += cursor.getInt(0);

			} while (cursor.moveToNext());

			cursor.close();
		} else {
			sleep = -1;
			cursor.close();
		}

		return sleep;
	}

	/**
	 * Deletes every real-time snapshot; the getLastSync methods return 0 afterwards.
	 */
	public void RemoveRealTimeTable() {
		getWritableDatabase().execSQL("delete from real_time_info");

	}

	/**
	 * Drops one day table and all its rows.
	 */
	public void RemoveHistoricalTable(String tableName) {

		getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + tableName);
		Log.d("Table Deleted", "TableDeleted");

	}

	/**
	 * Sets synflag on every numa_activites row; as in updateHistoricalTableFlag the getCount call
	 * is what runs the UPDATE.
	 */
	public void UpdateNumaActivitySyncStatus(String status) {

		String selectQuery = "Update numa_activites set synflag = ?";

		Cursor c = getWritableDatabase().rawQuery(selectQuery, new String[] { status });

		if (c.getCount() > 0) {
			Log.d("DataBasetedSuccessfully", "true");
		}
		c.close();

	}

	/**
	 * Counts sleep minutes between 12:00 and 5:55 AM of a day table, five minutes per slot. Below
	 * 5 steps counts as deep, 6 to 19 as light, and every other count, exactly 5 included, as
	 * awake. A missing table gives all three values 0.
	 */
	public Map getTodaySleepMinutes(String tableName) {
		boolean res = BLEDBHelper.getInstance().checkTableExsist(
				tableName);
		Cursor c;

		int totalDeepMinutes = 0;
		int totalLightMinutes = 0,totalAwake=0;

		String[] data = new String[3];
		Map<String, Integer> sleepMap = new HashMap<String, Integer>();

		if (res == true) {

			data[0] = "0";
			data[1] = "5";
			data[2] = "AM";

			c = getReadableDatabase().rawQuery(
					"select * from " + tableName
							+ " where hour between ? AND ?"
							+ "  AND timeunit=? ", data);

			if (c.moveToFirst()) {
				Log.d("Today Sleep", "Today Sleep");

				do {
					Log.d("TodaySteps", c.getInt(c.getColumnIndex("step")) + "");
					Log.d("Today Hour", c.getString(c.getColumnIndex("hour")) + "");

					// Example: slots with 0, 12 and 40 steps add 5 minutes each to deep, light and
					// awake.
					if (c.getInt(c.getColumnIndex("step")) < 5) {
						totalDeepMinutes = totalDeepMinutes + 5;
					} else if (c.getInt(c.getColumnIndex("step")) > 5
							&& c.getInt(c.getColumnIndex("step")) < 20) {
						totalLightMinutes = totalLightMinutes + 5;
					}

					else  {
						totalAwake = totalAwake + 5;
					}

				} while (c.moveToNext());

			}
			c.close();

			Log.d("YesterdayDeepSleep", totalDeepMinutes + "");
			Log.d("YesterdayLightSleep", totalLightMinutes + "");
			Log.d("YesterdayAwake", totalAwake + "");

			sleepMap.put("deepSleep", totalDeepMinutes);
			sleepMap.put("lightSleep", totalLightMinutes);
			sleepMap.put("awake", totalAwake);
			return sleepMap;
		}
		sleepMap.put("deepSleep", 0);
		sleepMap.put("lightSleep", 0);
		sleepMap.put("awake", 0);

		return sleepMap;

	}

	/**
	 * Same classification as getTodaySleepMinutes but over the 9 PM to 11:55 PM slots of the
	 * earlier day's table.
	 */
	public Map getYesterDaySleepMinute(String yesterdayTableName) {
		boolean res = BLEDBHelper.getInstance().checkTableExsist(
				yesterdayTableName);
		Cursor c;
		int totalDeepMinutes = 0;
		int totalLightMinutes = 0,totalAwake=0;

		String[] data = new String[3];
		Map<String, Integer> sleepMap = new HashMap<String, Integer>();

		if (res == true) {

			data[0] = "9";
			data[1] = "11";
			data[2] = "PM";

			c = getReadableDatabase().rawQuery(
					"select * from " + yesterdayTableName
							+ " where hour between ? AND ?"
							+ "  AND timeunit=? ", data);

			if (c.moveToFirst()) {

				do {
					Log.d("Steps", c.getInt(c.getColumnIndex("step")) + "");
					Log.d("Hour", c.getString(c.getColumnIndex("hour")) + "");

					if (c.getInt(c.getColumnIndex("step")) < 5) {
						totalDeepMinutes = totalDeepMinutes + 5;
					} else if (c.getInt(c.getColumnIndex("step")) > 5
							&& c.getInt(c.getColumnIndex("step")) < 20) {
						totalLightMinutes = totalLightMinutes + 5;
					} else  {
						totalAwake = totalAwake + 5;
					}

				} while (c.moveToNext());

			}
			c.close();

			Log.d("YesterdayDeepSleep", totalDeepMinutes + "");
			Log.d("YesterdayLightSleep", totalLightMinutes + "");
			Log.d("YesterdayAwake", totalAwake + "");

			sleepMap.put("deepSleep", totalDeepMinutes);
			sleepMap.put("lightSleep", totalLightMinutes);
			sleepMap.put("awake", totalAwake);
			return sleepMap;
		}

		sleepMap.put("deepSleep", 0);
		sleepMap.put("lightSleep", 0);
		sleepMap.put("awake", 0);

		return sleepMap;

	}

	/**
	 * Saves one food entry in track_history with its meal type; year and month are stored so the
	 * monthly and yearly consumed totals can find it.
	 */
	public void saveTrackFood(Food f) {

		ContentValues value = new ContentValues();
		value.put("tracktype", "food");
		value.put("foodtype", f.getFoodType());
		value.put("name", f.getName());
		value.put("quantity", f.getQuantity());
		value.put("unit", f.getUnit());
		value.put("calories", f.getCalories());
		value.put("trackdate", f.getTrackDate());
		value.put("year", f.getYear());
		value.put("month", f.getMonth());
		Log.d("trackDate", f.getTrackDate()+"");

		if (getWritableDatabase().insert("track_history", null, value) > 0) {
			Log.d("Success", "food Saved SUccessfully");
		} else {
			Log.d("failure", "food not Saved SUccessfully");
		}

	}

	/**
	 * The activity name is stored in quantity and its calories in unit; readers of activity rows
	 * must use those columns.
	 */
	public void saveTrackActivity(TrackActivity ta) {

		ContentValues value = new ContentValues();
		value.put("tracktype", "activity");
		value.put("quantity", ta.getName());
		value.put("unit", ta.getCalories());
		value.put("trackdate", ta.getDate());
		value.put("starttime", ta.getStartTime());
		value.put("endtime", ta.getEndTime());
		Log.d("track", ta.getName());
		Log.d("track", ta.getCalories());
		Log.d("track", ta.getDate());
		Log.d("track", ta.getStartTime());
		Log.d("track", ta.getEndTime());
		if (getWritableDatabase().insert("track_history", null, value) > 0) {
			Log.d("Success", " SAVED");
		}

	}

	/**
	 * Weight rows keep the reading time in starttime and set no year or month, so yearly calorie
	 * queries do not pick them up.
	 */
	public void saveTrackWeight(TrackWeight tw) {

		ContentValues value = new ContentValues();
		value.put("tracktype", "weight");
		value.put("quantity", tw.getWeightQuantity());
		value.put("trackdate", tw.getTrackdate());
		value.put("starttime", tw.getTime());
		value.put("unit", tw.getUnit());
		Log.d("track", tw.getWeightQuantity());
		Log.d("track", tw.getTrackdate());
		Log.d("track", tw.getTime());
		Log.d("track", tw.getUnit());
		if (getWritableDatabase().insert("track_history", null, value) > 0) {
			Log.d("Success", " SAVED");
		}

	}

	/**
	 * Water rows keep the time in starttime, which getHistoryWater sorts on, and the unit that
	 * getWaterValueInMillileters checks for "litre".
	 */
	public void saveTrackWater(TrackWater tw) {

		ContentValues value = new ContentValues();
		value.put("tracktype", "water");
		value.put("quantity", tw.getWaterQuantity());
		value.put("unit", tw.getUnit());
		value.put("trackdate", tw.getTrackdate());
		value.put("starttime", tw.getTime());

		Log.d("track", tw.getWaterQuantity());
		Log.d("track", tw.getTrackdate());
		Log.d("track", tw.getTime());
		Log.d("track", tw.getUnit());
		if (getWritableDatabase().insert("track_history", null, value) > 0) {
			Log.d("Success", " SAVED");
		}

	}

	/**
	 * Groups the day's food rows into meals and returns a flat list in which each non-empty meal
	 * is preceded by its SectionItem header.
	 */
	public ArrayList<Item> getHistoryFood(String date) {

		ArrayList<Item> items = new ArrayList<Item>();
		ArrayList<Food> breakfastList = new ArrayList<Food>();
		ArrayList<Food> lunchList = new ArrayList<Food>();
		ArrayList<Food> dinnerList = new ArrayList<Food>();
		ArrayList<Food> eveningList = new ArrayList<Food>();

		String[] data1 = new String[2];
		data1[0] = "food";
		data1[1] = date;
		Log.d("date", date + "");

		Cursor cursor = getReadableDatabase().rawQuery(
				"select * from track_history where tracktype=? AND trackdate = ? ",
				data1);
		if (cursor.moveToFirst()) {
			Log.d("In IF", "IN IF");
			do {

				String foodType = cursor.getString(cursor
						.getColumnIndex("foodtype"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String quantity = cursor.getString(cursor
						.getColumnIndex("quantity"));
				String unit = cursor.getString(cursor.getColumnIndex("unit"));
				String calories = cursor.getString(cursor
						.getColumnIndex("calories"));
				// Rows downloaded by insertCaloriesConsumedFromServerIntoTrackHistory carry calories only.
				if (foodType == null) {
					foodType = name = quantity = unit = "";
				}

				Food food = new Food(name, Float.valueOf(calories), quantity,
						unit, foodType);

				// Meal names match ignoring case; any other value, including the empty string
				// given to server rows, falls into dinner.
				if (foodType.equalsIgnoreCase("breakfast")) {

					breakfastList.add(food);

				} else if (foodType.equalsIgnoreCase("lunch")) {

					lunchList.add(food);
				}

				else if (foodType.equalsIgnoreCase("evening")) {

					eveningList.add(food);
				}

				else {

					dinnerList.add(food);
				}

			} while (cursor.moveToNext());

		}

		cursor.close();
		// Output order is breakfast, lunch, evening, dinner, whatever order the rows came back in.
		if (breakfastList.size() > 0) {
			// for header
			items.add(new SectionItem("BreakFast",
					R.drawable.numa_breakfast));
			for (int i = 0; i < breakfastList.size(); i++) {
				items.add(breakfastList.get(i));
			}
		}

		if (lunchList.size() > 0) {
			items.add(new SectionItem("Lunch", R.drawable.numa_lunch));
			for (int i = 0; i < lunchList.size(); i++) {
				items.add(lunchList.get(i));
			}
		}
		
		
		if(eveningList.size() > 0){
			items.add(new SectionItem("Evening", R.drawable.numa_evening));
			for(int i=0;i<eveningList.size();i++){
				
				items.add(eveningList.get(i));
			}
		}
		if (dinnerList.size() > 0) {

			items.add(new SectionItem("Dinner", R.drawable.numa_dinner));
			for (int i = 0; i < dinnerList.size(); i++) {
				items.add(dinnerList.get(i));
			}
		}
	

		return items;
	}

	/**
	 * Returns the day's water entries sorted by starttime; the sort compares the stored text.
	 */
	public ArrayList<TrackWater> getHistoryWater(String date) {

		ArrayList<TrackWater> items = new ArrayList<TrackWater>();

		String[] data1 = new String[2];
		data1[0] = "water";
		data1[1] = date;
		Log.d("date", date + "");

		Cursor cursor = getReadableDatabase()
				.rawQuery(
						"select * from track_history where tracktype=? AND trackdate = ? order by starttime ",
						data1);
		if (cursor.moveToFirst()) {
			Log.d("In IF", "IN IF");
			do {

				String quantity = cursor.getString(cursor
						.getColumnIndex("quantity"));
				String unit = cursor.getString(cursor.getColumnIndex("unit"));
				String time = cursor.getString(cursor
						.getColumnIndex("starttime"));

				TrackWater water = new TrackWater(quantity, unit, time);
				Log.d("time", time + "");
				items.add(water);

			}

			while (cursor.moveToNext());
		}
		cursor.close();

		return items;
	}
	/**
	 * Today's date is formatted as dd/MM/yyyy, so only rows whose trackdate was stored in that
	 * same text form are added.
	 */
	public int getSumCaloriesConsumed() {//calories consumed 
		String[] where = { "food",
				new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
						.format(new Date()) };
		Cursor c = getReadableDatabase().rawQuery(
				"select Sum(calories) from track_history where tracktype=? and trackdate=? ", where);
	
		int sum = (c.moveToFirst()) ? c.getInt(0) : 0;
		c.close();
		return sum;
	}
	/**
	 * Litre quantities are multiplied by 1000 and every other unit is taken as millilitres: 2
	 * litre plus 250 gives 2250.
	 */
	public int getWaterValueInMillileters() {//water value 
		String[] where = { "water",
				new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
						.format(new Date()) };
		Cursor c = getReadableDatabase().rawQuery(
				"select quantity,unit from track_history where tracktype=? and trackdate=? ", where);
		int ml=0;
		if(c.moveToFirst()){
			do{
				if(c.getString(1).equalsIgnoreCase("litre")){
					int tempLitre=c.getInt(0);
					ml+=(tempLitre*1000);
				}
				else{
					ml+=c.getInt(0);
				}
			}
			while(c.moveToNext());
		}
		c.close();
	return ml;
		
	}
	/**
	 * Matches the month only, so the same month of different years adds together.
	 */
	public int getMonthlySumCaloriesConsumed(int month) {
		String[] where = { "food",
				String.valueOf(month) };
		Cursor c = getReadableDatabase().rawQuery(
				"select Sum(calories) from track_history where tracktype=? and month=? ", where);
	
		int sum = (c.moveToFirst()) ? c.getInt(0) : 0;
		c.close();
		return sum;
	}
	/**
	 * Adds the day's food calories in Java row by row; no rows gives 0.
	 */
	public int getDayIntakeCalories(String date) {
		String[] data1 = new String[2];
		data1[0] = "food";
		data1[1] = date;
		Log.d("date", date + "");
		int calories = 0;
		Cursor cursor = getReadableDatabase().rawQuery(
				"select * from track_history where tracktype=? AND trackdate = ? ",
				data1);
		if (cursor.moveToFirst()) {
			Log.d("In IF", "IN IF");
			do {

				int foodCalories = cursor.getInt(cursor
						.getColumnIndex("calories"));
				calories += foodCalories;

			} while (cursor.moveToNext());

		}
		cursor.close();
		return calories;

	}

	/**
	 * Twelve monthly totals over track_history without a tracktype filter; only rows stored with
	 * year and month match, and here those are the food rows from saveTrackFood and the server
	 * download.
	 */
	public ArrayList<Integer> getAllCalorieConsumed(int year) {
		int calories = 0;
		ArrayList<Integer> caloriesList = new ArrayList<Integer>();
		for (int i = 1; i <= 12; i++) {

			String selectQuery = "SELECT Sum(calories) from track_history where year=? and month=?  ";
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, new String[] {
					String.valueOf(year), String.valueOf(i) });

			if (cursor.moveToFirst()) {

				calories = cursor.getInt(0);

				caloriesList.add(calories);
			} else {
				caloriesList.add(0);
			}
			cursor.close();

		}
		return caloriesList;
	}

	/**
	 * True when at least one food row exists for the date.
	 */
	public boolean isHistoryFoodAvailable(String date) {
		boolean available = true;
		String[] data1 = new String[2];
		data1[0] = "food";
		data1[1] = date;
		Log.d("date", date + "");

		Cursor cursor = getReadableDatabase().rawQuery(
				"select * from track_history where tracktype=? AND trackdate = ? ",
				data1);

		if (cursor.moveToFirst()) {
			Log.d("In IF", "IN IF");
		} else {
			available = false;
		}
		cursor.close();
		return available;
	}

	/**
	 * True when at least one water row exists for the date.
	 */
	public boolean isHistoryWaterAvailable(String date) {
		boolean available = true;
		String[] data1 = new String[2];
		data1[0] = "water";
		data1[1] = date;
		Log.d("date", date + "");

		Cursor cursor = getReadableDatabase().rawQuery(
				"select * from track_history where tracktype=? AND trackdate = ? ",
				data1);

		if (cursor.moveToFirst()) {
			Log.d("In IF", "IN IF");
		} else {
			available = false;
		}
		cursor.close();
		return available;
	}
	
	/**
	 * Same columns as saveTrackFood plus foodid, written to local_food_history instead of
	 * track_history.
	 */
	public void saveLocalTrackFood(Food f) {

		ContentValues value = new ContentValues();
		value.put("tracktype", "food");
		value.put("foodtype", f.getFoodType());
		value.put("name", f.getName());
		value.put("quantity", f.getQuantity());
		value.put("unit", f.getUnit());
		value.put("calories", f.getCalories());
		value.put("trackdate", f.getTrackDate());
		value.put("year", f.getYear());
		value.put("month", f.getMonth());
		value.put("foodid", f.getFoodId());
		Log.d("trackDate", f.getTrackDate()+"");

		if (getWritableDatabase().insert("local_food_history", null, value) > 0) {
			Log.e("Success", "food Saved SUccessfully");
		} else {
			Log.e("failure", "food not Saved SUccessfully");
		}

	}
	/**
	 * Same meal grouping and header order as getHistoryFood, read from local_food_history and
	 * keeping each food's id.
	 */
	public ArrayList<Item> getLocalHistoryFood(String date) {

		ArrayList<Item> items = new ArrayList<Item>();
		ArrayList<Food> breakfastList = new ArrayList<Food>();
		ArrayList<Food> lunchList = new ArrayList<Food>();
		ArrayList<Food> dinnerList = new ArrayList<Food>();
		ArrayList<Food> eveningList = new ArrayList<Food>();

		String[] data1 = new String[2];
		data1[0] = "food";
		data1[1] = date;
		Log.d("date", date + "");

		Cursor cursor = getReadableDatabase().rawQuery(
				"select * from local_food_history where tracktype=? AND trackdate = ? ",
				data1);
		if (cursor.moveToFirst()) {
			Log.d("In IF", "IN IF");
			do {

				String foodType = cursor.getString(cursor
						.getColumnIndex("foodtype"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String quantity = cursor.getString(cursor
						.getColumnIndex("quantity"));
				String unit = cursor.getString(cursor.getColumnIndex("unit"));
				String calories = cursor.getString(cursor
						.getColumnIndex("calories"));
				String foodId = cursor.getString(cursor
						.getColumnIndex("foodid"));

				Food food = new Food(name, Float.valueOf(calories), quantity,
						unit, foodType,foodId);

				if (foodType.equalsIgnoreCase("breakfast")) {

					breakfastList.add(food);

				} else if (foodType.equalsIgnoreCase("lunch")) {

					lunchList.add(food);
				}

				else if (foodType.equalsIgnoreCase("evening")) {

					eveningList.add(food);
				}

				else {

					dinnerList.add(food);
				}

			} while (cursor.moveToNext());

		}

		cursor.close();
		if (breakfastList.size() > 0) {
			// for header
			items.add(new SectionItem("BreakFast",
					R.drawable.numa_breakfast));
			for (int i = 0; i < breakfastList.size(); i++) {
				items.add(breakfastList.get(i));
			}
		}

		if (lunchList.size() > 0) {
			items.add(new SectionItem("Lunch", R.drawable.numa_lunch));
			for (int i = 0; i < lunchList.size(); i++) {
				items.add(lunchList.get(i));
			}
		}
		
		
		if(eveningList.size() > 0){
			items.add(new SectionItem("Evening", R.drawable.numa_evening));
			for(int i=0;i<eveningList.size();i++){
				
				items.add(eveningList.get(i));
			}
		}
		if (dinnerList.size() > 0) {

			items.add(new SectionItem("Dinner", R.drawable.numa_dinner));
			for (int i = 0; i < dinnerList.size(); i++) {
				items.add(dinnerList.get(i));
			}
		}
	

		return items;
	}
	/**
	 * Deletes every row and closes the connection; the next getWritableDatabase or
	 * getReadableDatabase call opens it again.
	 */
	public void deleteLocalFoodHistoryTable(){
	
	
		db=this.getWritableDatabase();
		db.execSQL("delete from local_food_history"); 

		db.close();
	}

	/**
	 * Server rows get synflag "true", so getAllNumaRecords leaves them out and
	 * getAllNumaRecordsFromNumaActivityTable returns them; columns not set here, such as
	 * activitytype and the times, stay null.
	 */
	public void insertDataFromServerIntoNumaActivitiesTable(ArrayList<FetchedActivities> fetchedActivities) {
		for (int i = 0; i < fetchedActivities.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("date", fetchedActivities.get(i).getDate());
			values.put("calories", fetchedActivities.get(i).getCalories_burnt());
			values.put("sleep", fetchedActivities.get(i).getSleepMinutes());
			values.put("day", fetchedActivities.get(i).getDay());
			values.put("month", fetchedActivities.get(i).getMonth());
			values.put("year", fetchedActivities.get(i).getYear());
			values.put("distance", fetchedActivities.get(i).getDistance());
			values.put("steps", fetchedActivities.get(i).getSteps());
			values.put("synflag", "true");
				BLEDBHelper.getInstance().insertIntoCumulativeTable(values);
		
		}
	
	}
	/**
	 * Clears every numa_activites row, local and downloaded, then closes the connection.
	 */
	public  void deleteNumaActivitiesTable(){
		
		db=this.getWritableDatabase();
		db.execSQL("delete from numa_activites"); 

		db.close();
	}

	/**
	 * Returns the rows marked synced, including those inserted from the server, built the same way
	 * as in getAllNumaRecords.
	 */
	public ArrayList<Activities> getAllNumaRecordsFromNumaActivityTable(){
		ArrayList<Activities> list = new ArrayList<Activities>();
		String[] where = { "true" };
		Cursor c = getReadableDatabase().rawQuery(
				"select * from  numa_activites where synflag=? ", where);

		if (c.moveToFirst()) {

			do {
				String activity_type = c.getString(c.getColumnIndex("activitytype"));
				String date = c.getString(c.getColumnIndex("date"));
				Log.d("date", date+"");
				int day = c.getInt(c.getColumnIndex("day"));
				int hour = c.getInt(c.getColumnIndex("hour"));
				int minute = c.getInt(c.getColumnIndex("minute"));
				int month = c.getInt(c.getColumnIndex("month"));
				int second = c.getInt(c.getColumnIndex("sec"));
				String uid = c.getString(c.getColumnIndex("uid"));
				String user_id = c.getString(c.getColumnIndex("userid"));
				int year = c.getInt(c.getColumnIndex("year"));
				String startTime = c.getString(c.getColumnIndex("activitystarttime"));
				String startTimeUnit = c.getString(c.getColumnIndex("activitystarttimeunit"));
				String endTime = c.getString(c.getColumnIndex("activityendtime"));
				String endTimeUnit = c.getString(c.getColumnIndex("activityendtimeunit"));

				int calories = c.getInt(c.getColumnIndex("calories"));
				int distance = c.getInt(c.getColumnIndex("distance"));
				int steps = c.getInt(c.getColumnIndex("steps"));
				int sum = c.getInt(c.getColumnIndex("sum"));
				int sleep = c.getInt(c.getColumnIndex("sleep"));
				Activities act = new Activities(activity_type, date, day, hour,
						minute, month, second, uid, user_id, year,
						startTime, startTimeUnit, endTime, endTimeUnit, calories, distance,
						steps, sum, sleep);
				list.add(act);

			} while (c.moveToNext());
		}
		c.close();

		return list;
	}

	/**
	 * Each downloaded day becomes a food row with calories, date, year and month only;
	 * getHistoryFood turns its null meal fields into empty strings.
	 */
	public void insertCaloriesConsumedFromServerIntoTrackHistory(ArrayList<FetchedActivities> fetchedActivities) {
		for (int i = 0; i < fetchedActivities.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("calories", fetchedActivities.get(i).getCalories_consumed());
			values.put("trackdate", fetchedActivities.get(i).getDate());
			values.put("tracktype", "food");
			values.put("year", fetchedActivities.get(i).getYear());
			values.put("month", fetchedActivities.get(i).getMonth());
			if (getWritableDatabase().insert("track_history", null, values) > 0) {
				Log.d("Success", "track_history");
			} else {
				Log.d("Failure","track_history");
			}

		}

	}
	/**
	 * Clears all tracked food, water, weight and activity entries, then closes the connection.
	 */
	public void deleteTrackHistoryTable(){

		db=this.getWritableDatabase();
		db.execSQL("delete from track_history");
		db.close();
	}


}
