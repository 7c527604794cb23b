/*
 * HorizontalScrollView that reports every scroll change to a single listener, so another view can
 * follow its position.
 */
package com.lorrilio.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动时把位置告诉监听者，用来联动另一个 HorizontalScrollView。
 */
public class LinkedHorizontalScrollView extends HorizontalScrollView {
	private LinkScrollChangeListener listener;

	public LinkedHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinkedHorizontalScrollView(Context context) {
		super(context);
	}

	public void setMyScrollChangeListener(LinkScrollChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			// The view passes itself so that one listener shared by several views can tell which
			// view scrolled.
			listener.onscroll(this, l, t, oldl, oldt);
		}
	}

	public interface LinkScrollChangeListener {
		void onscroll(LinkedHorizontalScrollView view, int x, int y, int oldx, int oldy);
	}
}
