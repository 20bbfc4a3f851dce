package com.android.test.draglistview;
// SKELETON: compile-only placeholder, to be written for real.
public class BLEService extends android.app.Service {
	public android.os.IBinder onBind(android.content.Intent i) { return null; }
}
