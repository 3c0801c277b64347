/*
 * Holds one activity row as a value object, built once and then only read. The two constructors
 * differ only in sleep: the shorter one leaves it 0. synflag starts as "false" and has no setter
 * here.
 */
package com.solbevex.activities;

/**
 * One numa_activites row: a day's cumulative steps, distance, calories and sleep (minutes) from the
 * band, with its sync flag ("false" until uploaded).
 */
public class Activities {

	/**
	 * Each field keeps its raw form as given; dates, times and units stay strings, while counts
	 * stay ints.
	 */
	String activity_type;
	String date;
	int day;
	int hour;
	int minute;
	int month;
	int sec;
	String uid;
	String user_id;
	int year;
	String activity_start_time;
	String activity_start_time_unit;
	String activity_end_time;
	String activity_end_time_unit;
	int calories;
	int distance;
	int steps;
	/**
	 * Kept apart from steps, calories and distance; this class sets no link between sum and those
	 * fields.
	 */
	int sum;
	/**
	 * Zero unless the sleep-taking constructor is used.
	 */
	int sleep;
	/**
	 * Every new instance starts unsynced, whichever constructor builds it.
	 */
	String synflag = "false";

	public Activities(String activity_type, String date, int day, int hour, int minute, int month, int sec, String uid, String user_id,
			int year, String activity_start_time, String activity_start_time_unit, String activity_end_time,
			String activity_end_time_unit, int calories, int distance, int steps, int sum) {
		this.activity_type = activity_type;
		this.date = date;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.month = month;
		this.sec = sec;
		this.uid = uid;
		this.user_id = user_id;
		this.year = year;
		this.activity_start_time = activity_start_time;
		this.activity_start_time_unit = activity_start_time_unit;
		this.activity_end_time = activity_end_time;
		this.activity_end_time_unit = activity_end_time_unit;
		this.calories = calories;
		this.distance = distance;
		this.steps = steps;
		this.sum = sum;
	}

	public Activities(String activity_type, String date, int day, int hour, int minute, int month, int sec, String uid, String user_id,
			int year, String activity_start_time, String activity_start_time_unit, String activity_end_time,
			String activity_end_time_unit, int calories, int distance, int steps, int sum, int sleep) {
		// Delegates every shared field to the shorter constructor, so the two cannot drift apart;
		// only sleep is added.
		this(activity_type, date, day, hour, minute, month, sec, uid, user_id, year,
				activity_start_time, activity_start_time_unit, activity_end_time, activity_end_time_unit, calories, distance, steps, sum);
		this.sleep = sleep;
	}

	public String getActivity_type() {
		return activity_type;
	}

	public String getDate() {
		return date;
	}

	public int getDay() {
		return day;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public int getMonth() {
		return month;
	}

	public int getSec() {
		return sec;
	}

	public String getUid() {
		return uid;
	}

	public String getUser_id() {
		return user_id;
	}

	public int getYear() {
		return year;
	}

	public String getActivity_start_time() {
		return activity_start_time;
	}

	public String getActivity_start_time_unit() {
		return activity_start_time_unit;
	}

	public String getActivity_end_time() {
		return activity_end_time;
	}

	public String getActivity_end_time_unit() {
		return activity_end_time_unit;
	}

	public int getCalories() {
		return calories;
	}

	public int getDistance() {
		return distance;
	}

	public int getSteps() {
		return steps;
	}

	public int getSum() {
		return sum;
	}

	public int getSleep() {
		return sleep;
	}

	public String getSynflag() {
		return synflag;
	}
}
