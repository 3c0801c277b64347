/*
 * Holds one friend's data for a list row. The three constructors fill different sets of fields: a
 * friend request, a contact with a link flag and photo, and a bare pair of ids. Everything else,
 * such as distance, steps, calories, points, the accept/reject and check box states and the row
 * view, is set later through setters. The object is Serializable, but the row view is transient,
 * so it is dropped when the object is serialized.
 */
package com.solbevex.friends;

import android.view.View;

import java.io.Serializable;

/**
 * A friend: the friendship id, the friend's profile, today's numbers, and the state of the row
 * that shows it (request row view, accept/reject, circle check box). Travels inside a Circle extra.
 */
public class Friend implements Serializable {

	/**
	 * Fixed at 1 so a serialized Friend can be read back after compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;

	String friend_id;
	String user_id;
	String first_name;
	String last_name;
	String state;
	String country;
	boolean linked;
	String email;
	String profile_photo;
	int distance;
	int steps;
	String currentCalories;
	String consumptionPoints;
	String acceptrejectstatus;
	String checkBoxStatus;
	/**
	 * A View is not Serializable, so transient keeps it out of the serialized form; after
	 * deserialization it is null until setV is called again.
	 */
	transient View v;

	/** A friend request; the request's city is shown as the state. */
	public Friend(String friend_id, String first_name, String last_name, String state, String country) {
		this.friend_id = friend_id;
		this.first_name = first_name;
		this.last_name = last_name;
		this.state = state;
		this.country = country;
	}

	/**
	 * A contact: friend_id and user_id stay null, and state and country stay null.
	 */
	public Friend(String first_name, String last_name, boolean linked, String email, String profile_photo) {
		this.first_name = first_name;
		this.last_name = last_name;
		this.linked = linked;
		this.email = email;
		this.profile_photo = profile_photo;
	}

	/**
	 * Only the two ids; names and other strings stay null and the numbers stay 0.
	 */
	public Friend(String friend_id, String user_id) {
		this.friend_id = friend_id;
		this.user_id = user_id;
	}

	public String getFriend_id() {
		return friend_id;
	}

	public void setFriend_id(String friend_id) {
		this.friend_id = friend_id;
	}

	public String getFirstName() {
		return first_name;
	}

	public String getLastName() {
		return last_name;
	}

	public String getState() {
		return state;
	}

	public String getCountry() {
		return country;
	}

	public boolean isLinked() {
		return linked;
	}

	public String getEmail() {
		return email;
	}

	public String getProfile_photo() {
		return profile_photo;
	}

	/** Metres. */
	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	/** Today's calories, as the server sent them. */
	public void setCurrentPoints(String currentCalories) {
		// Stored as the calories field and read back through getCurrentCalories; no getter exists
		// under the points name.
		this.currentCalories = currentCalories;
	}

	public String getCurrentCalories() {
		return currentCalories;
	}

	public void setConsumptionPoints(String consumptionPoints) {
		this.consumptionPoints = consumptionPoints;
	}

	public String getAcceptrejectstatus() {
		return acceptrejectstatus;
	}

	public void setAcceptrejectstatus(String acceptrejectstatus) {
		this.acceptrejectstatus = acceptrejectstatus;
	}

	public String getCheckBoxStatus() {
		return checkBoxStatus;
	}

	/**
	 * Stored as a string, so callers must compare it the same way it was written; it is null until
	 * first set.
	 */
	public void setCheckBoxStatus(String checkBoxStatus) {
		this.checkBoxStatus = checkBoxStatus;
	}

	public View getV() {
		return v;
	}

	public void setV(View v) {
		this.v = v;
	}
}
