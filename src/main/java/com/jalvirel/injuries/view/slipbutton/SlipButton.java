/*
 * Draws a pill-shaped track whose colour and knob position follow checked: the knob sits right
 * when on and left when off. Touches end in performClick, so a tap and a programmatic or
 * accessibility click take the same path of flipping, redrawing and notifying the listener. The
 * view asks for 52×30 dp, and resolveSize lets an exact or at-most spec from the parent override
 * that.
 */
package com.jalvirel.injuries.view.slipbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch drawn with Paint. A tap flips it and tells the listener; setChecked does not.
 */
public class SlipButton extends View {
	private boolean checked = false;
	private OnChangedListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public SlipButton(Context context) {
		super(context);
		setClickable(true);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void SetOnChangedListener(OnChangedListener l) {
		listener = l;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec),
				resolveSize((int) (30 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// r is half the height and serves as both the track's corner radius and the knob centre's
		// inset; e.g. a 52×30 px view gives r = 15 and a knob at x = 15 or 37.
		float w = getWidth(), h = getHeight(), r = h / 2;
		paint.setColor(checked ? Color.parseColor("#4CAF50") : Color.parseColor("#BDBDBD"));
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		// A knob radius of r - 3 leaves a 3 px ring of track colour around it.
		canvas.drawCircle(checked ? w - r : r, r, r - 3, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When the view is disabled it does not consume the event, so the parent can handle it.
		if (!isEnabled())
			return false;
		// Only ACTION_UP flips the switch; DOWN and MOVE are still consumed by the true below so
		// that the UP arrives here.
		if (event.getAction() == MotionEvent.ACTION_UP)
			performClick();
		return true;
	}

	@Override
	public boolean performClick() {
		checked = !checked;
		invalidate();
		if (listener != null)
			listener.OnChanged(checked);
		return super.performClick();
	}
}
