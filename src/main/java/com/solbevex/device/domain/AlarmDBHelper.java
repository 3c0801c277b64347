/*
 * Keeps alarms in one SQLite table, one row per clock, through a single shared helper from
 * getInstance. getAlarmList reads every row with its rowid as the id. If the table is empty, it
 * inserts two default alarms for clocks 1 and 2 and reads again. modifyAlarm updates the row whose
 * clock matches, and deleteAlarm removes a row by rowid. Any schema version change drops the table
 * with its data and recreates it.
 */
package com.solbevex.device.domain;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AlarmDBHelper extends SQLiteOpenHelper {

	/**
	 * Built in the constructor and run by onCreate when the database file is first created.
	 */
	private String sql;
	private static Object object = new Object();
	private static AlarmDBHelper dbHelper = null;
	/**
	 * Raising this makes onUpgrade drop and recreate the table, losing all stored alarms.
	 */
	private static final int verson = 5;
	private static final String DBname = "alarm";
	private static final String table_name = "alarm";
	private static final String CLOCK = "clock";
	private static final String HOUR = "hour";
	private static final String MINUTE = "minute";
	private static final String STATUS = "status";
	private static final String REPEATE_MODE = "repeate_mode";

	private AlarmDBHelper(Context context) {
		super(context, DBname, null, verson);
		sql = "CREATE TABLE " + table_name + " ( " + HOUR + " INTEGER, "
				+ MINUTE + " INTEGER, " + REPEATE_MODE + " INTEGER, " + CLOCK
				+ " INTEGER, " + STATUS + " INTEGER );";
	}

	/**
	 * Creates the single helper under a lock on object. The Context from the first call is kept,
	 * and contexts passed on later calls are ignored.
	 */
	public static AlarmDBHelper getInstance(Context context) {
		if (dbHelper == null)
			;
		synchronized (object) {
			if (dbHelper == null)
				dbHelper = new AlarmDBHelper(context);
		}
		return dbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVerson, int newVerson) {
		db.execSQL("DROP TABLE IF EXISTS " + table_name);
		onCreate(db);
	}

	private void addAlarm(Alarm alarm) {

		ContentValues values;
		values = new ContentValues();
		values.put(STATUS, alarm.getState());
		values.put(REPEATE_MODE, alarm.getRepeateMode());
		getWritableDatabase().insert(table_name, null, values);
	}

	// Seeds the table with the two default alarms
	private void init() {
		// Both rows start at 00:00 with repeat mode 0 and status 1. The table has no key, so
		// running this on a non-empty table adds duplicate clocks.
		ContentValues value;
		value = new ContentValues();
		value.put(CLOCK, 1);
		value.put(HOUR, 0);
		value.put(MINUTE, 0);
		value.put(REPEATE_MODE, 0);
		value.put(STATUS, 1);
		getWritableDatabase().insert(table_name, null, value);

		value = new ContentValues();
		value.put(CLOCK, 2);
		value.put(HOUR, 0);
		value.put(MINUTE, 0);
		value.put(REPEATE_MODE, 0);
		value.put(STATUS, 1);
		getWritableDatabase().insert(table_name, null, value);

	}

	/**
	 * The id is the SQLite rowid, as returned through Alarm.getId() by getAlarmList.
	 */
	public void deleteAlarm(int id) {
		String[] arg = new String[] { id + "" };
		getWritableDatabase().delete(table_name, "rowid" + " = ?", arg);
	}

	public List<Alarm> getAlarmList() {
		List<Alarm> list = new ArrayList<Alarm>();
		// rowid is selected explicitly because the table declares no key column, and
		// getColumnIndex("rowid") below depends on it.
		String query = "select rowid,clock,hour,minute,status,repeate_mode from "
				+ table_name + ";";
		Cursor cursor = getReadableDatabase().rawQuery(query, null);
		Alarm alarm = null;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				alarm = new Alarm();
				alarm.setClock(cursor.getInt(cursor.getColumnIndex(CLOCK)));
				alarm.setHour(cursor.getInt(cursor.getColumnIndex(HOUR)));
				alarm.setMinute(cursor.getInt(cursor.getColumnIndex(MINUTE)));
				alarm.setState(cursor.getInt(cursor.getColumnIndex(STATUS)));
				alarm.setRepeateMode(cursor.getInt(cursor
						.getColumnIndex(REPEATE_MODE)));
				alarm.setId(cursor.getInt(cursor.getColumnIndex("rowid")));
				list.add(alarm);
			}
			cursor.close();
		}
		// Empty table: seed the two defaults and call once more. The second call finds the seeded
		// rows and returns them.
		if (list.size() == 0) {
			this.init();
			list = this.getAlarmList();
		}
		return list;

	}

	public void modifyAlarm(Alarm alarm) {
		Log.d("In Modify Alarm", "true");
		ContentValues values = new ContentValues();
		values.put(HOUR, alarm.getHour());
		values.put(MINUTE, alarm.getMinute());
		values.put(REPEATE_MODE, alarm.getRepeateMode());
		// A non-repeating alarm (mode 0) is always saved as set. This also changes the caller's
		// Alarm object.
		if (alarm.getRepeateMode() == 0) {
			alarm.setState(1);
		}
		values.put(STATUS, alarm.getState());
		// Rows are matched by clock number, not id, so every row with that clock gets the new
		// values.
		String[] arg = new String[] { alarm.getClock() + "" };
		getWritableDatabase().update(table_name, values, CLOCK + " = ?", arg);

	}

}
