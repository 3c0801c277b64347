package com.solbevex.device;

/**
 * One day of activity stats from the server, as stored into the local tables.
 */
public class FetchedActivities {
	String day;
	String month;
	String year;
	String calories_burnt;
	String calories_consumed;
	String distance;
	String steps;
	int sleep;
	String date;

	/** sleep is in minutes. */
	public FetchedActivities(String day, String month, String year, String calories_burnt, String calories_consumed,
			String distance, String steps, int sleep, String date) {
		this.day = day;
		this.month = month;
		this.year = year;
		this.calories_burnt = calories_burnt;
		this.calories_consumed = calories_consumed;
		this.distance = distance;
		this.steps = steps;
		this.sleep = sleep;
		this.date = date;
	}

	public String getDay() {
		return day;
	}

	public String getMonth() {
		return month;
	}

	public String getYear() {
		return year;
	}

	public String getCalories_burnt() {
		return calories_burnt;
	}

	public String getCalories_consumed() {
		return calories_consumed;
	}

	public String getDistance() {
		return distance;
	}

	public String getSteps() {
		return steps;
	}

	/** The sleep in minutes, as given: the sleep column it fills is read as minutes. */
	public int getSleepMinutes() {
		return sleep;
	}

	public String getDate() {
		return date;
	}
}
