/*
 * A ScrollView that passes every scroll-position change to a listener. While the host has set show
 * to true, it also fires the no-argument callback on each drag move. Both callbacks go through the
 * one listener field.
 */
package com.lorrilio.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 软键盘弹出(show 为 true)时，用户一拖动就回调无参 onScrollChanged()，宿主借此收起键盘；滚动位置变化回调四参版本。
 */
public class MyScrollView extends ScrollView {
	private ScrollViewListener scrollViewListener;
	private boolean show;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context) {
		super(context);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	/** 软键盘是否显示 */
	public void setShow(boolean show) {
		this.show = show;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// This fires on every ACTION_MOVE rather than once per drag, so the listener can be called
		// many times while show stays true. The event still goes to super, so scrolling itself is
		// unaffected.
		if (show && ev.getAction() == MotionEvent.ACTION_MOVE && scrollViewListener != null) {
			scrollViewListener.onScrollChanged();
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(x, y, oldx, oldy);
		}
	}

	public interface ScrollViewListener {
		void onScrollChanged();

		void onScrollChanged(int x, int y, int oldx, int oldy);
	}
}
