package com.android.test.draglistview;

/**
 * Turns the bytes a tag notifies into text.
 */
public class BleConvert {
	private static BleConvert instance = null;

	public static BleConvert getInstance() {
		if (instance == null) {
			instance = new BleConvert();
		}
		return instance;
	}

	/**
	 * Two lower-case hex digits per byte, no separators: {0x0A, 0xFF} gives "0aff".
	 */
	public String bytesToHexString(byte[] src) {
		StringBuilder sb = new StringBuilder();
		for (byte b : src) {
			String hv = Integer.toHexString(b & 0xFF);
			if (hv.length() < 2) {
				sb.append('0');
			}
			sb.append(hv);
		}
		return sb.toString();
	}
}
