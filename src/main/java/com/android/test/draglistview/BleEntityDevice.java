package com.android.test.draglistview;
// SKELETON: compile-only placeholder, to be written for real.
public class BleEntityDevice {
	public void setnum(int n) {}
	public int getnumdevice() { return 0; }
	public void setName(String n) {}
	public String getName() { return null; }
	public void setAddress(String a) {}
	public String getAddress() { return null; }
}
