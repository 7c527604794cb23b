/*
 * A HorizontalScrollView that ignores all touch input, so its position changes only through scroll
 * calls made from code.
 */
package com.lorrilio.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 不响应手指滑动的 HorizontalScrollView，只由代码 scrollTo 跟随。
 */
public class NoScrollHorizontalScrollView extends HorizontalScrollView {

	public NoScrollHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollHorizontalScrollView(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false here and in onTouchEvent means children still receive touches, but a
		// drag never scrolls this view.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
