/*
 * Public holder pairing an ImageView with an arbitrary object.
 */
package com.android.test.draglistview;

import android.widget.ImageView;

public class ItemInfo {
	public ImageView dragImgView;
	public Object obj;
	
}
