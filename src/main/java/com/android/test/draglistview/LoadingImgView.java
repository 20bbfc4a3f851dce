package com.android.test.draglistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture being sent, with the share already sent marked by a see-through green cover from
 * the left edge.
 */
public class LoadingImgView extends ImageView {
	private int per = 0;
	private Paint paint = new Paint();

	public LoadingImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.argb(96, 0, 160, 0));
	}

	/**
	 * percent runs 0..100; the view redraws with that share of its width covered.
	 */
	public void setPer(int percent) {
		per = percent;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(0, 0, getWidth() * per / 100, getHeight(), paint);
	}
}
