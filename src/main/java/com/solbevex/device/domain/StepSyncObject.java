/*
 * Mutable holder for a timestamp split into year, month, day, hour, minute and second, plus a sum
 * and an id. The setters accept any int and nothing checks that the parts agree, so a month of 13
 * is stored as given. toString prints the date parts and the sum, but omits id.
 */
package com.solbevex.device.domain;

public class StepSyncObject {

	
	private int year;			
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int sec;
	private int sum;
	
	/**
	 * Not printed by toString.
	 */
	private int id;

	
	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getSec() {
		return sec;
	}

	public void setSec(int sec) {
		this.sec = sec;
	}

	public int getSum() {
		return sum;
	}

	public void setSum(int sum) {
		this.sum = sum;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	@Override
	public String toString() {
		return "Year:"+year+
			   ",Month:"+month+
			   ",Day:"+day+
			   ",Hour:"+hour+
			   ",Minute:"+minute+
			   ",Seconds:"+sec+
			   ",Sum:"+sum;
			   
	}

	
}
