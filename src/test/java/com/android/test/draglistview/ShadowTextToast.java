/*
 * Replaces Toast.makeText so apps targeting API 29 (Q) or lower get a text toast whose view is a
 * LinearLayout holding the message TextView, letting tests read its colour.
 */
package com.android.test.draglistview;

import android.content.Context;
import android.os.Build;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** Plays Android's part for apps targeting 29 or lower: a text toast has a LinearLayout view holding its TextView. */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {
	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		// Above Q the toast is returned unchanged, without a custom view.
		if (context.getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.Q) {
			LinearLayout view = new LinearLayout(context);
			TextView message = new TextView(context);
			// The android.R.id.message id lets code that finds the message by that id reach this
			// TextView.
			message.setId(android.R.id.message);
			message.setText(text);
			view.addView(message);
			toast.setView(view);
		}
		return toast;
	}
}
