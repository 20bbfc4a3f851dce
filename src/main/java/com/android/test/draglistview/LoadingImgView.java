package com.android.test.draglistview;
// SKELETON: compile-only placeholder, to be written for real.
public class LoadingImgView extends android.widget.ImageView {
	public LoadingImgView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
	public void setPer(int per) {}
}
