/*
 * Plain mutable holder for one alarm. AlarmDBHelper fills every field from a table row and reads
 * hour, minute, repeat mode, state and clock back when it updates a row.
 */
package com.solbevex.device.domain;

public class Alarm 
{
	private int state;						//Alarm State, Set or not set	
	/**
	 * Filled from the SQLite rowid by getAlarmList and passed to deleteAlarm; modifyAlarm matches
	 * rows by clock instead.
	 */
	private int id;
	/**
	 * When this is 0, modifyAlarm forces state to 1 before saving.
	 */
	private int repeateMode;
	private int clock;						//Clock Number
	private int hour;						//Alert Hours
	private int minute;						//Alert Minutes
	
	public Alarm(){
		
	}
	public int getClock() {
		return clock;
	}
	public void setClock(int clock) {
		this.clock = clock;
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
	public int getRepeateMode() {
		return repeateMode;
	}
	public void setRepeateMode(int repeateMode) {
		this.repeateMode = repeateMode;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	@Override
	public String toString() {
		return "Alarm [state=" + state + ", id=" + id + ", repeateMode="
				+ repeateMode + ", clock=" + clock + ", hour=" + hour
				+ ", minute=" + minute + "]";
	}
	
	
	

}
