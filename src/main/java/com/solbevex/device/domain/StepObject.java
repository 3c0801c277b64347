/*
 * Mutable holder for one activity record. It stores a sequence index, sleep, calorie and step
 * counts, a long timeline value, distance as a float, and a sync id. toString prints every field
 * except syncID as comma-separated label:value pairs, so log lines carry no sync id.
 */
package com.solbevex.device.domain;

public class StepObject {

	private int seq;				// sequence index
	private int sleep;
	private int calorie;
	private int step;
	private long timeline;
	/**
	 * Only float in the record; toString prints it in Java's default float form, for example 1.5.
	 */
	private float distance;
	
	/**
	 * Left out of toString, so logged records do not show which sync they belong to.
	 */
	private long syncID;
	
	
	public int getCalorie() {
		return calorie;
	}
	public void setCalorie(int calorie) {
		this.calorie = calorie;
	}
	public float getDistance() {
		return distance;
	}
	public void setDistance(float distance) {
		this.distance = distance;
	}
	public int getSeq() {
		return seq;
	}
	public void setSeq(int seq) {
		this.seq = seq;
	}
	public int getSleep() {
		return sleep;
	}
	public void setSleep(int sleep) {
		this.sleep = sleep;
	}
	public int getStep() {
		return step;
	}
	public void setStep(int step) {
		this.step = step;
	}
	public long getSyncID() {
		return syncID;
	}
	public void setSyncID(long syncID) {
		this.syncID = syncID;
	}
	public long getTimeline() {
		return timeline;
	}
	public void setTimeline(long timeline) {
		this.timeline = timeline;
	}

	@Override
	public String toString() {
		return ("" +
				  "Seq:"+getSeq()+
				  ",Calories:"+getCalorie()+
				  ",Sleep:"+getSleep()+
				  ",Steps :"+getStep()+
				  ",Distance:"+getDistance()+
				  ",Timeline:"+getTimeline());
	}
	
	

	
	
}
