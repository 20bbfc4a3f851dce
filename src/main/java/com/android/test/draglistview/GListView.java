package com.android.test.draglistview;
// SKELETON: compile-only placeholder, to be written for real.
public class GListView extends android.widget.ListView {
	public GListView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
