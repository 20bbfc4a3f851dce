package com.android.test.draglistview;
// SKELETON: compile-only placeholder, to be written for real.
public class BleDeviceAdapter extends android.widget.BaseAdapter {
	public BleDeviceAdapter(android.content.Context c, java.util.ArrayList<BleEntityDevice> l) {}
	public int getCount() { return 0; }
	public Object getItem(int p) { return null; }
	public long getItemId(int p) { return p; }
	public android.view.View getView(int p, android.view.View v, android.view.ViewGroup g) { return null; }
}
