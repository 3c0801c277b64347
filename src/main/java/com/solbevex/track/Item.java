/*
 * Marks a list row as either a section header or a selectable entry.
 */
package com.solbevex.track;

public interface Item {

	public boolean isSection();
	
	public boolean isSelected();
	
	public void setSelected(boolean bool);
}
