/*
 * Publishes the running application in a static field at creation, so other classes can reach a
 * Context without being passed one.
 */
package com.android.test.draglistview;

import android.app.Application;

public class BleApp extends Application{
	public static BleApp app;

	@Override
	public void onCreate() {
		app = this;
		super.onCreate();
	}
	
}
