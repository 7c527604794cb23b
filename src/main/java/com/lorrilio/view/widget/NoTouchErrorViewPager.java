/*
 * A ViewPager whose touch handling catches IllegalArgumentException and
 * ArrayIndexOutOfBoundsException from the superclass and reports the event as not handled instead
 * of crashing.
 */
package com.lorrilio.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 吞掉多指缩放时 ViewPager 抛出的 pointerIndex 越界异常。
 */
public class NoTouchErrorViewPager extends ViewPager {

	public NoTouchErrorViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoTouchErrorViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// After a caught exception, false tells the parent that this event was not consumed; the
		// pager's drag state stays as super left it.
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			// The same guard applies to interception: when super fails, the pager does not take
			// over the gesture.
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}
	}
}
