/*
 * Clips the ImageView's normal drawing to a circle centred in the view whose diameter is the
 * shorter side, reusing one Path each frame.
 */
package com.jalvirel.injuries.view.roundimgage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose content is clipped to the largest centred circle.
 */
public class RoundImageView extends ImageView {
	private final Path path = new Path();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		// Nothing is drawn until layout has given both sides a non-zero size.
		if (w == 0 || h == 0) {
			return;
		}
		path.reset();
		// e.g. a 200×120 view gives centre (100, 60) and radius 60.
		path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		// Restoring removes the clip, so later drawing on the same canvas is not cut.
		canvas.restore();
	}
}
