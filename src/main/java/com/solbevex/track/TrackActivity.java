/*
 * Holds one logged activity as five strings. They are set in the constructor and read through
 * getters; there are no setters, and the values are neither parsed nor checked.
 */
package com.solbevex.track;

/**
 * A logged activity: calories, date (dd/MM/yyyy), start time, name and end time.
 */
public class TrackActivity {
	String calories;
	String date;
	String startTime;
	String name;
	String endTime;

	public TrackActivity(String calories, String date, String startTime, String name, String endTime) {
		this.calories = calories;
		this.date = date;
		this.startTime = startTime;
		this.name = name;
		this.endTime = endTime;
	}

	public String getCalories() {
		return calories;
	}

	public String getDate() {
		return date;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getName() {
		return name;
	}

	public String getEndTime() {
		return endTime;
	}
}
