/*
 * Draws the image clipped to a rounded rectangle covering the whole view; the clip is rebuilt from
 * the current size on each draw and applies only while the parent class draws.
 */
package com.jalnodex.wkdz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角矩形图片。
 */
public class MyRoundedImageView extends ImageView {

	private final Path clipPath = new Path();
	private final RectF rect = new RectF();
	private final float cornerRadius;

	public MyRoundedImageView(Context context) {
		this(context, null);
	}

	public MyRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 4 dp turned into pixels once: at density 3 this is 12 px.
		cornerRadius = 4 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
		// Saving before the clip and restoring after super.onDraw keeps the clip from affecting
		// anything drawn later on this canvas.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
