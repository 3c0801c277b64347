/*
 * Mutable holder for one sleep sample with its sequence index, a count and a SleepType. toString
 * reports the type, measure and seq, but not sleepCnt.
 */
package com.solbevex.device.domain;

public class SleepObject {

	private int measure;
	private int seq;
	
	private int sleepCnt;
	/**
	 * Null until setSleepType is called; toString then prints null for it.
	 */
	private SleepType sleepType;
	
	public int getMeasure() {
		return measure;
	}
	public void setMeasure(int measure) {
		this.measure = measure;
	}
	public int getSeq() {
		return seq;
	}
	public void setSeq(int seq) {
		this.seq = seq;
	}
	public int getSleepCnt() {
		return sleepCnt;
	}
	public void setSleepCnt(int sleepCnt) {
		this.sleepCnt = sleepCnt;
	}
	public SleepType getSleepType() {
		return sleepType;
	}
	public void setSleepType(SleepType sleepType) {
		this.sleepType = sleepType;
	}
	
	
	@Override
	public String toString() {
		return "SleepObject [sleepType=" + sleepType + ", measure=" + measure
				+ ", seq=" + seq + "]";
	}
	
	
}
