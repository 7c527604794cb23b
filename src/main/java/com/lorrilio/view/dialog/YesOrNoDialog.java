/*
 * A confirmation dialog fragment. onCreateView builds the layout once and keeps it in rootView.
 * onClick forwards ok or cancel to the callback and then always dismisses.
 */
package com.lorrilio.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrilio.imp.YesNoCallback;
import com.lorrilio.view.R;

/**
 * 确认对话框。没有回调时只是提示框：只显示确定按钮，点击关闭
 */
public class YesOrNoDialog extends DialogFragment implements View.OnClickListener {
	private String title;
	private String content;
	private YesNoCallback callback;
	private View rootView;

	/**
	 * Needed when the system recreates the fragment. The fields are not stored in arguments, so
	 * after recreation title, content and callback are null.
	 */
	public YesOrNoDialog() {
		super();
	}

	public YesOrNoDialog(String title, String content) {
		this(title, content, null);
	}

	public YesOrNoDialog(String title, String content, YesNoCallback callback) {
		super();
		this.title = title;
		this.content = content;
		this.callback = callback;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// style 1: 无标题对话框
		setStyle(STYLE_NO_TITLE, R.style.YesOrNoDialog);
		// setStyle comes before super.onCreateDialog because the style is applied when the dialog
		// is created.
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cached view is detached from its old parent first, because a view can have only one
		// parent and adding it twice throws IllegalStateException.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.dialog_yes_or_no, container, false);
			TextView title_tv = (TextView) rootView.findViewById(R.id.dialog_yes_or_no_title);
			// An empty or null title hides the title view.
			if (TextUtils.isEmpty(title)) {
				title_tv.setVisibility(View.GONE);
			} else {
				title_tv.setText(title);
			}
			((TextView) rootView.findViewById(R.id.dialog_yes_or_no_content)).setText(content);
			View cancel = rootView.findViewById(R.id.dialog_yes_or_no_cancel);
			// The cancel button is hidden but still gets the listener.
			if (callback == null) {
				cancel.setVisibility(View.GONE);
			}
			cancel.setOnClickListener(this);
			rootView.findViewById(R.id.dialog_yes_or_no_ok).setOnClickListener(this);
		}
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// With no callback, a click only closes the dialog.
		if (callback != null) {
			if (v.getId() == R.id.dialog_yes_or_no_ok) {
				callback.ok();
			} else if (v.getId() == R.id.dialog_yes_or_no_cancel) {
				callback.cancel();
			}
		}
		// This dismiss does not throw when state has already been saved.
		dismissAllowingStateLoss();
	}
}
