/*
 * Logs a user in with a phone number and password. initView can pre-fill the phone field from a
 * launch extra, onClick checks that both fields are filled and sends a login request with the MD5
 * digest of the password, and requestCallback handles the reply. On success the account and the
 * returned to-do info go to the App singleton and the preference cache, MainActivity opens with
 * the to-do info, and this screen finishes.
 */
package com.lorrilio.view.act;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.bean.AccountInfo;
import com.lorrilio.bean.LoginResult;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.Command;
import com.lorrilio.prefs.Preferences;
import com.lorrilio.view.App;
import com.lorrilio.view.R;
import com.lorrilio.view.base.BaseFragAct;
import com.lorrilio.view.utils.MD5;
import com.lorrilio.view.utils.OtherUtils;

import java.util.HashMap;

public class LoginAct extends BaseFragAct implements Command {

	private EditText mobile_et;
	private EditText pwd_et;
	private Button login_btn;
	private String phone;
	private String pwd;
	/**
	 * Intent extra key read in initView; a non-empty value there is copied into the phone field.
	 */
	public static final String SALES_PHONE_EXTRA = "sales_phone";
	@Override
	protected int contentView() {
		return R.layout.act_login;
	}

	@Override
	protected boolean titleBarVisible() {
		return true;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		initTitleBar(R.string.login_title);
		mobile_et = (EditText) findViewById(R.id.mobile_et);
		pwd_et = (EditText) findViewById(R.id.pwd_et);
		login_btn = (Button) findViewById(R.id.login_btn);
		login_btn.setOnClickListener(this);
		if (getIntent()!=null) {
			phone = getIntent().getStringExtra(SALES_PHONE_EXTRA);
			if (!TextUtils.isEmpty(phone)) {
				mobile_et.setText(phone);
				// Puts the cursor after the pre-filled number, so typing continues at its end.
				mobile_et.setSelection(phone.length());
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_btn) {
			OtherUtils.closeSoftKey(this);
			// Stored in fields because requestCallback later saves these same values into the
			// account.
			phone = mobile_et.getText().toString();
			pwd = pwd_et.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				ExceptionHandler.toastException(mContext,
						getString(R.string.mobile_null));
				return;
			}
			if (TextUtils.isEmpty(pwd)) {
				ExceptionHandler.toastException(mContext,
						getString(R.string.pwd_null));
				return;
			}
			// The request carries the MD5 digest of the password, not the typed text, and this
			// activity receives the reply as the Command callback.
			new NetDataTask(mContext, getString(R.string.login_message),
					NetBuilder.getInstance().loginBuilder(phone, MD5.getMD5(pwd),
							NetConst.URL_TARGET.LOGIN), this).execute();
		}
		super.onClick(v);
	}

	@Override
	public void requestCallback(NetData netData, Exception e) {
		if (e != null)
			ExceptionHandler.toastException(mContext, e);
		else {
			if (netData.headInfo.isFailed()) {
				ExceptionHandler.toastException(mContext, netData.headInfo.msg);
			} else {
				// A successful reply with no extra object leaves the user on this screen and shows
				// no message.
				if (netData.getExtraObject() != null) {
					LoginResult result = (LoginResult) netData.getExtraObject();
					AccountInfo account = new AccountInfo();
					account.phone = phone;
					account.pwd = MD5.getMD5(pwd); // 只存密码的摘要，不存明文
					account.user_id = result.info.sales_info.id;
					account.sex = result.info.sales_info.sex;
					account.name = result.info.sales_info.name;
					account.headpic = result.info.sales_info.headpic;
					HashMap<String, LoginResult.ProInfo> pro = result.info.pro_list;
					// The account's product code is the first key of the product map, or an empty
					// string when the map is empty; with several keys, it is whichever key the
					// HashMap yields first.
					account.pro_code = OtherUtils.isMapEmpty(pro) ? "" : (String) pro.keySet().toArray()[0];
					App.getInstance().account = account;
					App.getInstance().todo = result.info;
					Preferences.saveObjectCache(mContext, "account", account);
					Preferences.saveObjectCache(mContext, "todo", result.info);
					MainActivity.lanuch(mContext, result.info);
					finish();
				}
			}
		}
	}
}
