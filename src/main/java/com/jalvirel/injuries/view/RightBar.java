/*
 * Draws the 27 labels of LETTERS in equal cells stacked down the view and turns vertical touches
 * into a label index. onTouchEvent maps the touch's y to a cell and acts only when that cell
 * differs from choose: it records the cell, tells the listener, fills and shows the overlay and
 * calls invalidate. onDraw then reads choose to colour each row. Lifting or cancelling resets
 * choose to -1, hides the overlay and redraws. The listener and the overlay are both optional and
 * can be set at any time.
 */
package com.jalvirel.injuries.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Index bar with "#" and A-Z. Touching it reports the letter under the finger and shows it in the
 * overlay TextView until the finger lifts.
 */
public class RightBar extends View {
	public static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private OnTouchingLetterChangedListener listener;
	private TextView textDialog;
	/**
	 * Index of the highlighted row, or -1 while no finger is down; onDraw and the repeat check in
	 * onTouchEvent both compare against it.
	 */
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public RightBar(Context context) {
		super(context);
	}

	public RightBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView textDialog) {
		this.textDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		float cell = getHeight() / (float) LETTERS.length;
		// Text is 80 % of a cell but never larger than 14sp; e.g. a 540 px bar has 20 px cells, so
		// 16 px text unless 14sp is smaller.
		paint.setTextSize(Math.min(cell * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
		for (int i = 0; i < LETTERS.length; i++) {
			// The row equal to choose gets the first colour and every other row the second, so no
			// row is highlighted while choose is -1.
			paint.setColor(i == choose ? Color.parseColor("#1E90FF") : Color.parseColor("#666666"));
			float x = (width - paint.measureText(LETTERS[i])) / 2;
			// The baseline sits a fifth of a cell above the cell's bottom edge; with 20 px cells,
			// row 0 is drawn at y = 16.
			canvas.drawText(LETTERS[i], x, cell * (i + 1) - cell * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Scales y to the 27 cells; for a 540 px bar, y = 370 gives 370/540×27 = 18.5, truncated
		// to 18 ("R"); dragging past the bottom gives 27 or more, which the range check drops.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			if (textDialog != null)
				textDialog.setVisibility(View.INVISIBLE);
			invalidate();
			break;
		default:
			// Moves within the same cell fire nothing, so the listener hears each letter once each
			// time the finger enters it.
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (listener != null)
					listener.onTouchingLetterChanged(LETTERS[index]);
				if (textDialog != null) {
					textDialog.setText(LETTERS[index]);
					textDialog.setVisibility(View.VISIBLE);
				}
				invalidate();
			}
			break;
		}
		return true;
	}
}
