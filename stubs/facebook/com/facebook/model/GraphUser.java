// Stand-in for the Facebook SDK 3.x com.facebook.model.GraphUser: the signed-in user's profile fields.
package com.facebook.model;

import java.util.Properties;

public class GraphUser {
	private final Properties fields;

	public GraphUser(Properties fields) {
		this.fields = fields;
	}

	public String getId() {
		return fields.getProperty("id");
	}

	public String getFirstName() {
		return fields.getProperty("first_name");
	}

	public String getLastName() {
		return fields.getProperty("last_name");
	}

	public String getBirthday() {
		return fields.getProperty("birthday");
	}

	/** Any other field by its Graph name (e.g. "email", "gender"); null when the user has none. */
	public Object getProperty(String name) {
		return fields.getProperty(name);
	}
}
