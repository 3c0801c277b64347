package com.solbevex.circles;

import com.solbevex.friends.Friend;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A circle: its name, server id and friends. Passed between screens as an intent extra.
 */
public class Circle implements Serializable {

	private static final long serialVersionUID = 1L;

	String title;
	String id;
	ArrayList<Friend> friendList;

	public Circle(String title, String id, ArrayList<Friend> friendList) {
		this.title = title;
		this.id = id;
		this.friendList = friendList;
	}

	public String getTitle() {
		return title;
	}

	public String getId() {
		return id;
	}

	public ArrayList<Friend> getFriendList() {
		return friendList;
	}
}
