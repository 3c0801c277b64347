package com.solbevex.track;

/**
 * A water entry: quantity, unit, time of day and date (dd/MM/yyyy; not known for rows read back).
 */
public class TrackWater {
	String waterQuantity;
	String unit;
	String time;
	String trackdate;

	public TrackWater(String waterQuantity, String unit, String time) {
		this.waterQuantity = waterQuantity;
		this.unit = unit;
		this.time = time;
	}

	public TrackWater(String waterQuantity, String unit, String time, String trackdate) {
		this(waterQuantity, unit, time);
		this.trackdate = trackdate;
	}

	public String getWaterQuantity() {
		return waterQuantity;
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
