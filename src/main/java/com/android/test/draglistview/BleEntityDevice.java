package com.android.test.draglistview;

/**
 * One tag found by the scan: its number (from the name), the name shown in the row and its
 * Bluetooth address.
 */
public class BleEntityDevice {
	private int numdevice;
	private String name;
	private String address;

	public void setnum(int num) {
		this.numdevice = num;
	}

	public int getnumdevice() {
		return numdevice;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}
}
