/*
 * Holds one event as a value object. The constructor fills every field taken from the server
 * reply. The place names start as null and are filled afterwards through their setters. Being
 * Serializable lets the whole object, place names included, travel between screens as one extra.
 */
package com.solbevex.events;

import java.io.Serializable;

/**
 * One event from the server, plus the place names found for its start and end points. Passed to
 * the details screen as an intent extra.
 */
public class Event implements Serializable {

	/**
	 * A fixed ID keeps objects written by one build readable by another as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	String _id;
	String createdAt;
	String updatedAt;
	String description;
	/**
	 * Coordinates are doubles in the same form the server sent them.
	 */
	double end_latitude;
	double end_longitude;
	/**
	 * The time values are ints, each with its unit kept in a separate string.
	 */
	int end_time;
	String end_time_unit;
	String event_date;
	String name;
	double start_latitude;
	double start_longitude;
	int start_time;
	String start_time_unit;
	String user_id;
	int __v;
	/**
	 * Null until setSourceName is called; the constructor does not set it.
	 */
	String sourceName;
	String destinationName;

	public Event(String _id, String createdAt, String updatedAt, String description, double end_latitude,
			double end_longitude, int end_time, String end_time_unit, String event_date, String name,
			double start_latitude, double start_longitude, int start_time, String start_time_unit,
			String user_id, int __v) {
		this._id = _id;
		this.createdAt = createdAt;
		this.updatedAt = updatedAt;
		this.description = description;
		this.end_latitude = end_latitude;
		this.end_longitude = end_longitude;
		this.end_time = end_time;
		this.end_time_unit = end_time_unit;
		this.event_date = event_date;
		this.name = name;
		this.start_latitude = start_latitude;
		this.start_longitude = start_longitude;
		this.start_time = start_time;
		this.start_time_unit = start_time_unit;
		this.user_id = user_id;
		this.__v = __v;
	}

	public String get_id() {
		return _id;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public String getDescription() {
		return description;
	}

	public double getEnd_latitude() {
		return end_latitude;
	}

	public double getEnd_longitude() {
		return end_longitude;
	}

	public int getEnd_time() {
		return end_time;
	}

	public String getEnd_time_unit() {
		return end_time_unit;
	}

	public String getEvent_date() {
		return event_date;
	}

	public String getName() {
		return name;
	}

	public double getStart_latitude() {
		return start_latitude;
	}

	public double getStart_longitude() {
		return start_longitude;
	}

	public int getStart_time() {
		return start_time;
	}

	/**
	 * Returns start_time_unit.
	 */
	public String getStat_time_unit() {
		return start_time_unit;
	}

	public String getUser_id() {
		return user_id;
	}

	public int get_v() {
		return __v;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public String getDestinationName() {
		return destinationName;
	}

	/**
	 * Null until set, like sourceName.
	 */
	public void setDestinationName(String destinationName) {
		this.destinationName = destinationName;
	}
}
