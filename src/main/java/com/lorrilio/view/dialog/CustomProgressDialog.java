/*
 * A loading dialog with a spinner and an optional message. The message view is hidden when the
 * text is empty. Cancelling the dialog cancels whatever task it holds at that moment, with
 * interruption.
 */
package com.lorrilio.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrilio.view.R;

/**
 * 加载对话框：转圈加提示文字。取消（返回键或点外部）时取消它持有的任务
 */
@SuppressWarnings("rawtypes")
public class CustomProgressDialog extends Dialog {
	private AsyncTask task;

	public CustomProgressDialog(Context context, String message) {
		// Uses the loading_style theme and starts with no task.
		this(context, message, null, R.style.loading_style);
	}

	public CustomProgressDialog(Context context, String message, AsyncTask task, int theme) {
		super(context, theme);
		this.task = task;
		setContentView(R.layout.dialog_loading);
		TextView msg_tv = (TextView) findViewById(R.id.msg_tv);
		if (TextUtils.isEmpty(message)) {
			msg_tv.setVisibility(View.GONE);
		} else {
			msg_tv.setText(message);
		}
		// The listener reads the field when it fires, so a task set later through setTask is still
		// cancelled. It fires on cancel, not on a plain dismiss().
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (CustomProgressDialog.this.task != null) {
					// true lets AsyncTask interrupt the task's thread if it is already running.
					CustomProgressDialog.this.task.cancel(true);
				}
			}
		});
	}

	/** visible为true时才显示 */
	public void show(boolean visible) {
		// Passing false does nothing, which lets callers decide inline whether to show the dialog.
		if (visible) {
			show();
		}
	}

	public AsyncTask getTask() {
		return task;
	}

	public void setTask(AsyncTask task) {
		this.task = task;
	}
}
