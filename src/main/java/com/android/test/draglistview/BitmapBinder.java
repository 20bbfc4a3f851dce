package com.android.test.draglistview;
// SKELETON: compile-only placeholder, to be written for real.
public class BitmapBinder extends android.os.Binder {
	public BitmapBinder(android.graphics.Bitmap bitmap) {}
	public android.graphics.Bitmap getBitmap() { return null; }
}
