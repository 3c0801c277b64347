package com.solbevex.device;

/**
 * A band found by a scan: its advertised name (may be null), its address, and flag "true" for a
 * band that is already activated.
 */
public class WristBand {
	String name;
	String address;
	String flag;

	public WristBand(String name, String address, String flag) {
		this.name = name;
		this.address = address;
		this.flag = flag;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getFlag() {
		return flag;
	}
}
