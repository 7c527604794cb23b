/*
 * Infers the soft keyboard state from layout height. The tallest height seen at the current width
 * is treated as the keyboard-hidden height, and any shorter height as shown. The listener fires
 * only when the inferred state changes.
 */
package com.lorrilio.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 通过高度变化判断软键盘：变矮为显示(-3)，变回为隐藏(-2)，初始 -1。
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {
	private static final int KEYBOARD_STATE_INIT = -1;
	private static final int KEYBOARD_STATE_HIDE = -2;
	private static final int KEYBOARD_STATE_SHOW = -3;

	private int softState = KEYBOARD_STATE_INIT;
	private int maxHeight;
	private IOnKeyboardStateChangedListener onKeyboardStateChangedListener;

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardListenRelativeLayout(Context context) {
		super(context);
	}

	public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
		this.onKeyboardStateChangedListener = listener;
	}

	public int getSoftState() {
		return softState;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 宽度变了(如转屏)只重新记最大高度
		if (oldw != w || oldh == 0) {
			maxHeight = h;
			return;
		}
		// Taking the max lets the baseline grow if the layout first appeared with the keyboard
		// already open.
		maxHeight = Math.max(maxHeight, h);
		int state = h < maxHeight ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE;
		// Repeated sizes in the same state do not fire again.
		if (state != softState) {
			softState = state;
			if (onKeyboardStateChangedListener != null) {
				onKeyboardStateChangedListener.onKeyboardStateChanged(state);
			}
		}
	}

	public interface IOnKeyboardStateChangedListener {
		void onKeyboardStateChanged(int state);
	}
}
