/*
 * Custom-drawn month calendar. onDraw lays out a weekday row and a 6x7 grid of days, Sunday first,
 * starting at the month shown. The shared state year, month and marks drives both drawing and hit
 * testing. Touch handling turns a horizontal swipe into changeMonth, and a small-movement tap into
 * clickAt. clickAt reverses the same cell-to-day mapping that onDraw uses, and only days of the
 * shown month are reported. Marks are keyed by date string, so they survive month changes until
 * clearAll.
 */
package com.lorrilio.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorrilio.view.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * 自绘月历：星期一行加 6 行 x 7 列(周日在前)，从当前月开始，左右滑动换月。
 * 日期串为 "yyyy-MM-dd"；标记按日期串保存，换月不丢。只有本月的日子可点。
 */
public class CalendarView extends View {
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	private int year;
	/** 0 起的月份 */
	private int month;
	/**
	 * This value is set once in init, and is used for the default highlight when a day has no
	 * mark.
	 */
	private String today;
	/**
	 * Maps a "yyyy-MM-dd" string to a drawable resource drawn behind that day.
	 */
	private HashMap<String, Integer> marks = new HashMap<String, Integer>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float density;
	private float downX;
	private float downY;

	private OnCalendarMonthChangedListener onCalendarMonthChangedListener;
	private OnCalendarItemClickListener onCalendarItemClickListener;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CalendarView(Context context) {
		super(context);
		init();
	}

	private void init() {
		density = getResources().getDisplayMetrics().density;
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		today = format(year, month, c.get(Calendar.DAY_OF_MONTH));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	private static String format(int y, int m, int d) {
		// Locale.US keeps ASCII digits, so the keys match strings built elsewhere.
		return String.format(Locale.US, "%04d-%02d-%02d", y, m + 1, d);
	}

	public void setOnCalendarMonthChangedListener(OnCalendarMonthChangedListener l) {
		this.onCalendarMonthChangedListener = l;
	}

	public void setOnCalendarItemClickListener(OnCalendarItemClickListener l) {
		this.onCalendarItemClickListener = l;
	}

	/** 给某天("yyyy-MM-dd")设置背景 */
	public void setCalendarDayBgColor(String date, int drawableRes) {
		marks.put(date, drawableRes);
		invalidate();
	}

	public boolean hasColored(String date) {
		return marks.containsKey(date);
	}

	public void clearAll() {
		marks.clear();
		invalidate();
	}

	private float weekHeight() {
		return 30 * density;
	}

	private float cellHeight() {
		// The height left below the weekday row is split evenly into six rows.
		return (getHeight() - weekHeight()) / 6f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Unless the height is EXACTLY, the view asks for 30dp plus six 44dp rows. At density 2
		// that is 60 + 528 = 588px.
		int height = (int) (weekHeight() + 6 * 44 * density);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	/** 本月 1 号在第几列(周日为 0) */
	private int firstCol() {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time-of-day fields, so the date is exactly the 1st.
		c.clear();
		c.set(year, month, 1);
		// DAY_OF_WEEK runs from Sunday = 1, so subtracting 1 gives the Sunday-first column.
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	private int daysOf(int y, int m) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellW = getWidth() / 7f;
		float cellH = cellHeight();
		float weekH = weekHeight();
		paint.setTextSize(14 * density);
		paint.setColor(Color.parseColor("#999999"));
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], cellW * i + cellW / 2, weekH / 2 + 5 * density, paint);
		}
		int first = firstCol();
		int days = daysOf(year, month);
		// For January, the previous month is December of the year before, which gives the correct
		// leading grey days.
		int prevDays = daysOf(month == 0 ? year - 1 : year, month == 0 ? 11 : month - 1);
		for (int i = 0; i < 42; i++) {
			int row = i / 7;
			int col = i % 7;
			// If the 1st falls on Wednesday (first = 3), cell 0 gives day -2, shown as prevDays -
			// 2 (29 after a 31-day month), and cell 3 gives day 1.
			int day = i - first + 1;
			float left = col * cellW;
			float top = weekH + row * cellH;
			float cx = left + cellW / 2;
			float cy = top + cellH / 2 + 5 * density;
			if (day < 1 || day > days) {
				// 上月、下月的日子灰显
				int d = day < 1 ? prevDays + day : day - days;
				paint.setColor(Color.parseColor("#cccccc"));
				canvas.drawText(String.valueOf(d), cx, cy, paint);
				continue;
			}
			String date = format(year, month, day);
			Integer res = marks.get(date);
			// A mark replaces the today background. Today gets its default background only when it
			// has no mark.
			if (res == null && date.equals(today)) {
				res = R.drawable.bg_day_current;
			}
			if (res != null) {
				Drawable bg = getResources().getDrawable(res);
				// The background is a square that fits the smaller side of the cell, less 6dp,
				// centred in the cell.
				float size = Math.min(cellW, cellH) - 6 * density;
				bg.setBounds((int) (cx - size / 2), (int) (top + (cellH - size) / 2), (int) (cx + size / 2),
						(int) (top + (cellH + size) / 2));
				bg.draw(canvas);
			}
			// White text is used only on marked days. Today's default highlight keeps the dark
			// text.
			paint.setColor(marks.containsKey(date) ? Color.WHITE : Color.parseColor("#3b3b3b"));
			canvas.drawText(String.valueOf(day), cx, cy, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			// Returning true on DOWN is what makes the view receive the matching UP.
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			float dy = event.getY() - downY;
			// A swipe must cover more than a fifth of the width and be more horizontal than
			// vertical. A tap must stay within 10dp on both axes, and anything in between is
			// ignored.
			if (Math.abs(dx) > getWidth() / 5f && Math.abs(dx) > Math.abs(dy)) {
				// 左滑下个月，右滑上个月
				changeMonth(dx < 0 ? 1 : -1);
			} else if (Math.abs(dx) < 10 * density && Math.abs(dy) < 10 * density) {
				clickAt(event.getX(), event.getY());
			}
			return true;
		}
		return true;
	}

	private void changeMonth(int step) {
		// Only ±1 steps are passed in, so a single wrap fixes any month outside 0–11.
		month += step;
		if (month > 11) {
			month = 0;
			year++;
		} else if (month < 0) {
			month = 11;
			year--;
		}
		invalidate();
		if (onCalendarMonthChangedListener != null) {
			onCalendarMonthChangedListener.onCalendarMonthChanged(year, month + 1);
		}
	}

	private void clickAt(float x, float y) {
		if (y < weekHeight()) {
			return;
		}
		// Touches in the weekday row are already filtered out, and the checks below reject cells
		// outside the 6x7 grid.
		int row = (int) ((y - weekHeight()) / cellHeight());
		int col = (int) (x / (getWidth() / 7f));
		if (row < 0 || row > 5 || col < 0 || col > 6) {
			return;
		}
		// This is the inverse of the i - first + 1 mapping in onDraw. Grey days of the
		// neighbouring months fall outside 1..days and are not reported.
		int day = row * 7 + col - firstCol() + 1;
		if (day < 1 || day > daysOf(year, month)) {
			return;
		}
		if (onCalendarItemClickListener != null) {
			onCalendarItemClickListener.onCalendarItemClick(row, col, format(year, month, day));
		}
	}

	public interface OnCalendarMonthChangedListener {
		void onCalendarMonthChanged(int year, int month);
	}

	public interface OnCalendarItemClickListener {
		void onCalendarItemClick(int row, int col, String dateFormat);
	}
}
