package com.solbevex.track;

/**
 * A meal header in a food list: its title and its icon drawable.
 */
public class SectionItem implements Item {
	String title;
	int id;
	boolean selected;

	public SectionItem(String title, int id) {
		this.title = title;
		this.id = id;
	}

	@Override
	public boolean isSection() {
		return true;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getTitle() {
		return title;
	}

	/** The icon's drawable id. */
	public int getId() {
		return id;
	}
}
