/*
 * Draws a vertical strip of 27 index labels, "#" then A–Z, in equal-height rows and maps touch Y
 * to a row. Drawing and touch handling share the choose index. A newly touched row reports its
 * label to the listener, shows it in the optional overlay TextView and is redrawn highlighted.
 * Release or cancel clears the selection and hides the overlay.
 */
package com.lorrilio.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引条("#"、A–Z)。按住滑动时回调当前字母，并在浮层 TextView 上显示，松手隐藏。
 */
public class SideBar extends View {
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private int choose = -1;
	private Paint paint = new Paint();
	private TextView mTextDialog;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context) {
		super(context);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		float singleHeight = height * 1.0f / LETTERS.length;
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		// The text size is 80% of a row's height, capped at 12 sp, so on a short bar the letters
		// shrink instead of overlapping.
		paint.setTextSize(Math.min(singleHeight * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#dd5555") : Color.parseColor("#666666"));
			float xPos = width / 2f - paint.measureText(LETTERS[i]) / 2f;
			// The baseline sits 80% of the way down each row: with a row height of 20, row 2's
			// baseline is at 40 + 16 = 56.
			float yPos = singleHeight * i + singleHeight * 0.8f;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// The row is found by proportion: on a 540 px bar, y = 110 gives 110 / 540 × 27 = 5.5,
		// truncated to 5, which is "E".
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
		} else if (choose != index && index >= 0 && index < LETTERS.length) {
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
			}
			if (mTextDialog != null) {
				mTextDialog.setText(LETTERS[index]);
				mTextDialog.setVisibility(View.VISIBLE);
			}
			choose = index;
			invalidate();
		}
		// Always returns true and handles touches here rather than in onTouchEvent, so every
		// gesture that reaches the bar stays with it.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener l) {
		this.onTouchingLetterChangedListener = l;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
