/*
 * Reads and writes rows of the numa_activites table through a caller-supplied SQLiteDatabase,
 * using static methods that keep no state of their own. Unsynced rows are those whose synflag
 * equals '0': one method counts them, and another turns each one into an Activities object.
 * insertActivity stores an Activities object's fields as a new row. The caller owns the database
 * handle, including opening and closing it.
 */
package com.solbevex.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solbevex.activities.Activities;

import java.util.ArrayList;

public class DatabaseService
{
	public static int getUnSyncActivitesCount(SQLiteDatabase db)
	{
		String selectQuery = "SELECT  * FROM numa_activites where synflag = '0'";
		Cursor cursor = db.rawQuery(selectQuery, null);
		// The count is taken before the cursor is closed, since a closed cursor cannot report it.
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	public static boolean insertActivity(SQLiteDatabase db, Activities act)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put("activitytype", act.getActivity_type());
		contentValues.put("calories", act.getCalories());
		contentValues.put("date", act.getDate());
		contentValues.put("day", act.getDay());
		contentValues.put("distance", act.getDistance());
		contentValues.put("hour", act.getHour());
		contentValues.put("minute", act.getMinute());
		contentValues.put("month", act.getMonth());
		contentValues.put("sec", act.getSec());
		contentValues.put("steps", act.getSteps());
		contentValues.put("sum", act.getSum());
		contentValues.put("synflag", act.getSynflag());
		contentValues.put("uid", act.getUid());
		contentValues.put("userid", act.getUser_id());
		contentValues.put("year", act.getYear());
		contentValues.put("activitystarttime", act.getActivity_start_time());
		contentValues.put("activitystarttimeunit",
				act.getActivity_start_time_unit());
		contentValues.put("activityendtime", act.getActivity_end_time());
		contentValues.put("activityendtimeunit", act.getActivity_end_time_unit());
		// SQLiteDatabase.insert returns -1 when the row cannot be inserted, so the result is true
		// only for a positive row id.
		long rowId = db.insert("numa_activites", null, contentValues);
		return rowId > 0;
	}

	public static ArrayList<Activities> GetUnSyncActivities(SQLiteDatabase db)
	{
		ArrayList<Activities> act = new ArrayList<Activities>();
		String selectQuery = "SELECT  * FROM numa_activites where synflag = '0'";
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst())
		{
			do
			{
				// Columns are read by position rather than by name, so indices 0 to 18 must match
				// the table's column order, which lists the same fields as insertActivity in the
				// same order.
				String activity_type = cursor.getString(0);
				int calories = cursor.getInt(1);
				String date = cursor.getString(2);
				int day = cursor.getInt(3);
				int distance = cursor.getInt(4);
				int hour = cursor.getInt(5);
				int minute = cursor.getInt(6);
				int month = cursor.getInt(7);
				int sec = cursor.getInt(8);
				int steps = cursor.getInt(9);
				int sum = cursor.getInt(10);
				// synflag column is read but not used
				cursor.getInt(11);
				String uid = cursor.getString(12);
				String user_ID = cursor.getString(13);
				int year = cursor.getInt(14);
				String activity_start_time = cursor.getString(15);
				String activity_start_time_unit = cursor.getString(16);
				String activity_end_time = cursor.getString(17);
				String activity_end_time_unit = cursor.getString(18);
				// The constructor takes its arguments in a different order from the cursor
				// columns, with calories, distance, steps and sum last.
				Activities actObject = new Activities(activity_type, date, day,
						hour, minute, month, sec, uid, user_ID, year,
						activity_start_time, activity_start_time_unit,
						activity_end_time, activity_end_time_unit, calories,
						distance, steps, sum);
				act.add(actObject);
			} while (cursor.moveToNext());
		}
		// With no unsynced rows, moveToFirst is false and the method returns an empty list rather
		// than null.
		cursor.close();
		return act;
	}

}
