/*
 * Holds one weight entry as four strings, set in the constructor and read through getters. None
 * are parsed or checked, so the unit and date format are whatever the caller passed.
 */
package com.solbevex.track;

/**
 * A weight entry: weight, unit, time of day and date (dd/MM/yyyy).
 */
public class TrackWeight {
	String weightQuantity;
	String unit;
	String time;
	String trackdate;

	public TrackWeight(String weightQuantity, String unit, String time, String trackdate) {
		this.weightQuantity = weightQuantity;
		this.unit = unit;
		this.time = time;
		this.trackdate = trackdate;
	}

	public String getWeightQuantity() {
		return weightQuantity;
	}

	public String getUnit() {
		return unit;
	}

	public String getTime() {
		return time;
	}

	public String getTrackdate() {
		return trackdate;
	}
}
