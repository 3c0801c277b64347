/*
 * Holds one food for lists that mix foods with section headers through the Item interface; here
 * isSection is always false. The constructors chain, each longer one calling a shorter one and
 * adding fields, so the five-argument constructor sets the fields that every eaten entry has.
 * Fields a constructor does not set stay null, 0 or false. selected starts false and changes only
 * through setSelected.
 */
package com.solbevex.track;

/**
 * A food: either a search result (id, serving sizes and units, calories of one serving) or an
 * entry eaten at a meal (name, calories, quantity, unit, date, meal type, month, year, food id).
 */
public class Food implements Item {
	String id;
	String name;
	String servingSize;
	String servingSizeUnits;
	String servingSizeAlt;
	String servingSizeAltUnits;
	/**
	 * A float. The search-result constructor takes an int, which is widened when stored.
	 */
	float calories;
	String quantity;
	String unit;
	String trackDate;
	String foodType;
	String month;
	String year;
	String foodId;
	/**
	 * The selection state read by the list through Item.
	 */
	boolean selected;

	/** A food search result; calories are those of one serving. */
	public Food(String id, String name, String servingSize, String servingSizeUnits, String servingSizeAlt,
			String servingSizeAltUnits, int calories) {
		this.id = id;
		this.name = name;
		this.servingSize = servingSize;
		this.servingSizeUnits = servingSizeUnits;
		this.servingSizeAlt = servingSizeAlt;
		this.servingSizeAltUnits = servingSizeAltUnits;
		this.calories = calories;
	}

	public Food(String name, float calories, String quantity, String unit, String foodType) {
		this.name = name;
		this.calories = calories;
		this.quantity = quantity;
		this.unit = unit;
		this.foodType = foodType;
	}

	public Food(String name, float calories, String quantity, String unit, String foodType, String foodId) {
		// Adds only foodId; trackDate, month and year stay null.
		this(name, calories, quantity, unit, foodType);
		this.foodId = foodId;
	}

	public Food(String name, float calories, String quantity, String unit, String trackDate, String foodType,
			String month, String year) {
		this(name, calories, quantity, unit, foodType);
		this.trackDate = trackDate;
		this.month = month;
		this.year = year;
	}

	public Food(String name, float calories, String quantity, String unit, String trackDate, String foodType,
			String month, String year, String foodId) {
		// Chains through the eight-argument constructor, which in turn chains to the five-argument
		// one, then adds foodId.
		this(name, calories, quantity, unit, trackDate, foodType, month, year);
		this.foodId = foodId;
	}

	@Override
	public boolean isSection() {
		return false;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getServingSize() {
		return servingSize;
	}

	public String getServingSizeUnits() {
		return servingSizeUnits;
	}

	public String getServingSizeAlt() {
		return servingSizeAlt;
	}

	public float getCalories() {
		return calories;
	}

	public String getQuantity() {
		return quantity;
	}

	public String getUnit() {
		return unit;
	}

	public String getTrackDate() {
		return trackDate;
	}

	public String getFoodType() {
		return foodType;
	}

	public String getMonth() {
		return month;
	}

	public String getYear() {
		return year;
	}

	public String getFoodId() {
		return foodId;
	}
}
