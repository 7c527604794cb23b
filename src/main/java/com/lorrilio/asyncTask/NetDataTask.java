/*
 * Posts a NetData request in the background and routes the filled-in NetData on the UI thread. If
 * the server says a new login is needed and the request was not itself a login, the task ends the
 * session and opens LoginAct. Otherwise it passes the result and any caught exception to the
 * Command. With no Command, it shows the error as a toast. The exception is stored in mReason on
 * the worker thread and read in onTaskCompleted.
 */
package com.lorrilio.asyncTask;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorrilio.bean.AccountInfo;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.Command;
import com.lorrilio.imp.ProgressListener;
import com.lorrilio.prefs.Preferences;
import com.lorrilio.view.App;
import com.lorrilio.view.Cfg;
import com.lorrilio.view.act.LoginAct;
import com.lorrilio.view.utils.OtherUtils;

import java.util.List;

public class NetDataTask extends AsyncDialog<Void, Void, NetData> {

	private NetData netData;

	private Command command;
	private ProgressListener listener;
	private Exception mReason;

	/**
	 * @param context
	 * @param netData
	 */
	public NetDataTask(Context context, NetData netData) {
		// Shows the dialog with the default loading message, and has no command.
		super(context);
		this.netData = netData;
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param isShowDialog
	 * @param netData
	 */
	public NetDataTask(Context context, boolean isShowDialog, NetData netData) {
		this(context, isShowDialog, netData, null);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param command
	 */
	public NetDataTask(Context context, boolean isWindow, boolean isShowDialog, NetData netData, Command command) {
		// Passes an empty dialog message, and lets a touch outside cancel the dialog.
		super(context, isWindow, isShowDialog, "", true);
		this.command = command;
		this.netData = netData;
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param command
	 */
	public NetDataTask(Context context, boolean isShowDialog, NetData netData,
			Command command) {
		super(context, isShowDialog);
		this.command = command;
		this.netData = netData;
	}

	/**
	 * @param context
	 * @param command
	 */
	public NetDataTask(Context context, NetData netData, Command command) {
		super(context);
		this.netData = netData;
		this.command = command;
	}

	/**
	 * @param context
	 * @param text
	 * @param command
	 */
	public NetDataTask(Context context, String text, NetData netData,
			Command command) {
		super(context, text);
		this.netData = netData;
		this.command = command;
	}

	/**
	 * @param context
	 * @param listener
	 * @param command
	 */
	public NetDataTask(Context context, NetData netData,
			ProgressListener listener, Command command) {
		// The progress listener replaces the dialog, so the dialog is not requested to show.
		super(context, false);
		this.netData = netData;
		this.command = command;
		this.listener = listener;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrilio.asyncTask.AsyncDialog#onTaskLoading(Params[])
	 */
	@Override
	protected NetData onTaskLoading(Void... params) {
		try {
			// A listener selects the postNetData overload that reports progress.
			if (listener == null) {
				Cfg.HttpAPI.postNetData(netData);
			} else {
				Cfg.HttpAPI.postNetData(netData, listener);
			}
		} catch (Exception e) {
			// The exception is stored, not thrown, so netData is still returned and the error is
			// reported on the UI thread.
			this.mReason = e;
			e.printStackTrace();
		}
		return netData;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrilio.asyncTask.AsyncDialog#onTaskCompleted(java.lang.Object)
	 */
	@Override
	protected void onTaskCompleted(NetData result) {
		// Login requests are left out, so a failed login still reaches the command instead of
		// looping back to LoginAct.
		if (result != null && result.headInfo != null
				&& result.headInfo.isNeedToLogin()&& result.getAction()!=NetConst.URL_TARGET.LOGIN) {
			// If LoginAct is already on top, nothing happens and the command is not called.
			if (!this.isLoginActTop()) {
				// 需要重新登录
				ExceptionHandler.toastException(context, result.headInfo.msg);
				// The account is read before exit and clearing preferences, so its phone is still
				// there to prefill the login screen.
				AccountInfo account = App.getInstance().getAccount();
				App.getInstance().exit();
				Preferences.clear(context);
				// 全部退出
				Intent i = new Intent(
						"com.lorrilio.view.ALL_FINISH_BROADCAST");
				context.sendBroadcast(i);
				Intent in = new Intent(context,
						LoginAct.class);
				// The phone is passed only for a password error with a non-empty stored phone.
				if (result.headInfo.isPwdError() && account != null
						&& !TextUtils.isEmpty(account.phone)) {
					in.putExtra("sales_phone", account.phone);
				}
				context.startActivity(in);
			}
		} else {

			if (command != null) {
				// The command gets both values, so it handles success and failure alike.
				command.requestCallback(result, mReason);
			} else {

				if (mReason != null) {
					ExceptionHandler.toastException(context, this.mReason);
				} else {

					// With no command and no exception, the head message is shown whenever
					// headInfo is present.
					if (netData.headInfo != null) {
						ExceptionHandler.toastException(context,
								netData.headInfo.msg);
					}
				}
			}
		}
	}

	private boolean isLoginActTop() {
		boolean isTop = false;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// At most one task comes back, the front one, and its top activity's class name is
		// compared with LoginAct.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
		if (OtherUtils.listSize(runningTaskInfos) > 0) {
			String topActName = runningTaskInfos.get(0).topActivity
					.getClassName();
			isTop = LoginAct.class.getName().equals(topActName);
		}
		return isTop;
	}

}
