/*
 * Keeps a Context given at construction and offers no methods.
 */
package com.android.test.draglistview;

import android.content.Context;

public class ContactInfoProvider {
	private Context mContext;
	
	public ContactInfoProvider(Context context) {
		mContext = context;
	}

}
