/*
 * Runs a subclass's work on a background thread while a CustomProgressDialog is tied to the task,
 * then hands the result back on the UI thread. onPreExecute shows the dialog, doInBackground calls
 * onTaskLoading, and onPostExecute calls onTaskCompleted before dismissing the dialog. Every
 * constructor builds the dialog with a reference to this task, and execut starts the task that the
 * dialog holds. Cancelling drops the context reference.
 */
package com.lorrilio.asyncTask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.lorrilio.view.R;
import com.lorrilio.view.dialog.CustomProgressDialog;

import java.util.concurrent.Executors;

/**
 * AsyncDialog
 * 
 * @param <Params>
 * @param <Progress>
 * @param <Result>
 */
public abstract class AsyncDialog<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {
	/**
	 * Defaults to true; only the constructor that takes isWindow changes it.
	 */
	protected boolean isWindow = true;
	private CustomProgressDialog dialog;
	public Context context;
	private boolean isShowDialog;

	/**
	 * 默认构造函数
	 * 
	 * @param context
	 * @param isShowDialog
	 */
	public AsyncDialog(Context context, boolean isShowDialog) {
		// Uses the loading_message string resource as the dialog text, and touching outside the
		// dialog does not cancel it.
		this(context, isShowDialog, context.getResources().getString(
				R.string.loading_message), false);
	}

	/**
	 * 默认构造函数
	 * 
	 * @param context
	 */
	public AsyncDialog(Context context) {
		// Same defaults as the two-argument form, but with the dialog requested to show.
		this(context, true, context.getResources().getString(
				R.string.loading_message), false);
	}

	/**
	 * 默认构造函数
	 * 
	 * @param context
	 * @param message
	 */
	public AsyncDialog(Context context, String message) {
		this(context, true, message, false);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param message
	 */
	public AsyncDialog(Context context, boolean isShowDialog, String message,
			boolean isCancelable) {

		this.context = context;
		this.isShowDialog = isShowDialog;
		// The dialog keeps this task, so execut later fetches the task back through getTask.
		dialog = new CustomProgressDialog(context, message, this,
				R.style.YesOrNoDialog);
		dialog.setCanceledOnTouchOutside(isCancelable);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param message
	 */
	public AsyncDialog(Context context, boolean isWindow, boolean isShowDialog,
			String message, boolean isCancelable) {

		this.context = context;
		this.isShowDialog = isShowDialog;
		this.isWindow = isWindow;
		dialog = new CustomProgressDialog(context, message, this,
				R.style.YesOrNoDialog);
		dialog.setCanceledOnTouchOutside(isCancelable);
	}

	/**
	 * @param dialog
	 */
	public void setDialog(CustomProgressDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * @return dialog
	 */
	public CustomProgressDialog getDialog() {
		return this.dialog;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground starts.
		dialog.show(isShowDialog);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Result doInBackground(Params... params) {

		// Runs off the UI thread, so onTaskLoading must not touch views.
		return onTaskLoading(params);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Result result) {
		// The result is delivered before the dialog is dismissed, and any exception from
		// dismissing is swallowed so it never reaches the caller.
		if (!isCancelled()) {
			onTaskCompleted(result);
			try {
				if (dialog.isShowing() && context != null) {
					dialog.dismiss();
				}
			} catch (Exception e) {

			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onCancelled()
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// On cancellation AsyncTask calls this instead of onPostExecute, so onTaskCompleted is not
		// called.
		context = null;
	}

	/**
	 * 网络加载
	 * 
	 * @param params
	 * @return
	 */
	protected abstract Result onTaskLoading(Params... params);

	/**
	 * 加载完成
	 * 
	 * @param result
	 */
	protected abstract void onTaskCompleted(Result result);

	/**
	 * 通过对话框的任务执行
	 */
	@SuppressLint("NewApi")
	protected void execut() {
		// Above API 10 a new cached thread pool is created on each call, so tasks run in parallel
		// instead of on the default serial executor. If setDialog has replaced the dialog, its
		// task is the one started.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			dialog.getTask().executeOnExecutor(Executors.newCachedThreadPool());
		} else {
			dialog.getTask().execute();
		}
	}

}
