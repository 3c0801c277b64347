package com.solbevex.ui;

/**
 * One navigation drawer entry: icon drawable and name.
 */
public class ObjectDrawerItem {

	public int icon;
	public String name;

	public ObjectDrawerItem(int icon, String name) {
		this.icon = icon;
		this.name = name;
	}
}
