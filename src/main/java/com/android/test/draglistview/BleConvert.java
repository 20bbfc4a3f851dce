package com.android.test.draglistview;
// SKELETON: compile-only placeholder, to be written for real.
public class BleConvert {
	public static BleConvert getInstance() { return null; }
	public String bytesToHexString(byte[] b) { return null; }
}
