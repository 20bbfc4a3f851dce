package com.android.test.draglistview;
// SKELETON: compile-only placeholder, to be written for real.
public class DragListAdapter extends android.widget.BaseAdapter {
	public java.util.List<ToDoItem> arrayTitles;
	public DragListAdapter(android.content.Context c, java.util.ArrayList<ToDoItem> l) { arrayTitles = l; }
	public java.util.ArrayList<String> SendBleNameList() { return null; }
	public int getCount() { return 0; }
	public Object getItem(int p) { return null; }
	public long getItemId(int p) { return p; }
	public android.view.View getView(int p, android.view.View v, android.view.ViewGroup g) { return null; }
}
