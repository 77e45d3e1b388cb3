/*
 * Clips the ImageView's drawing to a rounded rectangle the size of the view, rebuilt on every
 * draw.
 */
package com.project.islamap.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose drawing is clipped to a rectangle with rounded corners.
 */
public class RoundedCornerImageView extends ImageView {

	/**
	 * The path and rect are reused across draws so onDraw allocates nothing.
	 */
	private Path path = new Path();
	private RectF rect = new RectF();

	public RoundedCornerImageView(Context context) {
		super(context);
	}

	public RoundedCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is 6 dp in pixels, e.g. 12 px at density 2.
		float radius = 6 * getResources().getDisplayMetrics().density;
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addRoundRect(rect, radius, radius, Path.Direction.CW);
		// The clip is set before super.onDraw so that the image itself is drawn inside the rounded
		// shape.
		canvas.clipPath(path);
		super.onDraw(canvas);
	}
}
