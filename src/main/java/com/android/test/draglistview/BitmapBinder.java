package com.android.test.draglistview;

import android.graphics.Bitmap;
import android.os.Binder;

/**
 * Carries the preview Bitmap from MakeImage to BleIntoStart inside the intent's Bundle
 * (putBinder / getBinder), so the picture is handed over as it is, without being parcelled.
 */
public class BitmapBinder extends Binder {
	private Bitmap bitmap;

	public BitmapBinder(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
