/*
 * Changes the signed-in account's password. onClick checks, in order, that all three fields are
 * filled, that the MD5 of the old password equals the stored account pwd, and that the two new
 * entries match, stopping with a toast at the first check that fails. save then sends the new
 * password to the server. On success it calls the app's exit and clears Preferences, broadcasts a
 * finish action to open screens, and starts the login screen with the account's phone.
 */
package com.lorrilio.view.frg;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.bean.AccountInfo;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.Command;
import com.lorrilio.prefs.Preferences;
import com.lorrilio.view.App;
import com.lorrilio.view.R;
import com.lorrilio.view.act.LoginAct;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.utils.MD5;

import java.util.HashMap;

/** 修改密码 */
public class ResetPwdFrg extends BaseFrg {
	private EditText old_pwd_et;
	private EditText new_pwd_et;
	private EditText repeat_pwd_et;
	private Button save_btn;

	@Override
	protected int contentView() {
		return R.layout.frg_reset_pwd;
	}

	@Override
	protected boolean titleBarVisible() {
		return true;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		// Pan mode keeps the focused field visible above the keyboard without resizing the layout.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		initTitleBar(true, "修改密码");
		old_pwd_et = (EditText) findViewById(R.id.old_pwd_et);
		new_pwd_et = (EditText) findViewById(R.id.new_pwd_et);
		repeat_pwd_et = (EditText) findViewById(R.id.repeat_pwd_et);
		save_btn = (Button) findViewById(R.id.save_btn);
		save_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.save_btn) {
			String old_pwd = old_pwd_et.getEditableText().toString();
			String new_pwd = new_pwd_et.getEditableText().toString();
			String new_pwd_t = repeat_pwd_et.getEditableText().toString();
			if (TextUtils.isEmpty(old_pwd)) {
				ExceptionHandler.toastException(mContext, "请输入原始密码");
				return;
			}
			if (TextUtils.isEmpty(new_pwd)) {
				ExceptionHandler.toastException(mContext, "请输入新密码");
				return;
			}
			if (TextUtils.isEmpty(new_pwd_t)) {
				ExceptionHandler.toastException(mContext, "请再次输入新密码");
				return;
			}

			// The stored pwd is compared with the digest of what was typed, so a wrong old
			// password is rejected without any server call.
			String pwd = App.getInstance().getAccount().pwd;
			if (!TextUtils.equals(MD5.getMD5(old_pwd), pwd)) { // 存的是密码的摘要
				ExceptionHandler.toastException(mContext, "原始密码不正确");
				return;
			}

			if (!TextUtils.equals(new_pwd, new_pwd_t)) {
				ExceptionHandler.toastException(mContext, "两次输入密码不一致");
				return;
			}

			save(new_pwd);
		}
		super.onClick(v);
	}

	private void save(String new_pwd) {

		HashMap<String, String> update = new HashMap<String, String>();
		update.put("newpwd", new_pwd);
		NetData netData = NetBuilder.getInstance().getNetData(
				NetConst.URL_TARGET.MODIFY_PWD, update);
		// This NetDataTask form takes the message string to show while saving.
		new NetDataTask(mContext, mContext.getString(R.string.save_message),
				netData, new Command() {
					@Override
					public void requestCallback(NetData netData, Exception e) {
						if (e != null) {
							ExceptionHandler.toastException(mContext, e);
						} else {
							// The server message is toasted whether or not the change succeeded.
							ExceptionHandler.toastException(mContext,netData.headInfo.msg);
							if (netData.headInfo.code == 100000) {
								// The account is read before exit and Preferences.clear run, so
								// its phone can still be passed to the login screen.
								AccountInfo account = App.getInstance().getAccount();
								App.getInstance().exit();
								Preferences.clear(mContext);
								// Sent through the activity so any screen listening for this
								// action can close itself before the login screen opens.
								Intent action = new Intent("com.lorrilio.view.ALL_FINISH_BROADCAST");
								getActivity().sendBroadcast(action);
								Intent intent = new Intent(mContext,LoginAct.class);
								intent.putExtra("sales_phone",account.phone);
								ResetPwdFrg.this.startActivity(intent);
							}
						}
					}
				}).execute();

	}
}
