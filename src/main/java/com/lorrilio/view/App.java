/*
 * Starts the app process: it publishes itself through getInstance, then sets up the shared
 * HttpApi, the push id, the image loader, screen info, analytics and JPush, in that order. It also
 * keeps the account and to-do info in memory, loading each one lazily from the Preferences object
 * cache, and exit drops only those in-memory copies.
 */
package com.lorrilio.view;

import android.app.Application;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.lorrilio.bean.AccountInfo;
import com.lorrilio.bean.LoginResult;
import com.lorrilio.httpapi.HttpApiImp;
import com.lorrilio.prefs.Preferences;
import com.lorrilio.view.utils.ScreenUtils;
import com.lorrilio.view.uuid.PushIdUtil;
import com.umeng.analytics.MobclickAgent;

public class App extends Application {
	private static App mInstance;
	private String uuid;

	public static App getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so that code run by the later init calls can already reach this instance
		// through getInstance.
		mInstance = this;

		Cfg.HttpAPI = new HttpApiImp();

		uuid = PushIdUtil.initPushId(this);

		DisplayImageOptionsCfg.getInstance().initImageLoader(this);

		// 获取屏幕信息
		ScreenUtils.initScreenInfo(this);
		
		MobclickAgent.setScenarioType(this,
				MobclickAgent.EScenarioType.E_UM_NORMAL);
		
		//推送
		JPushInterface.setDebugMode(Cfg.isDebug); // 设置开启日志，发布时请关闭日志
		JPushInterface.init(this);
	}

	// 账号信息
	public AccountInfo account;

	public AccountInfo getAccount() {
		if (account != null) {
			return account;
		}
		// A null result is not kept, so each call tries the cache again until an account is stored
		// there.
		account = Preferences.getObjectCache(this, "account",
				AccountInfo.class);
		return account;
	}

	// 待办信息
	public LoginResult.TodoInfo todo;

	public LoginResult.TodoInfo getTodoInfo() {
		if (todo == null) {
			todo = Preferences.getObjectCache(this, "todo",
					LoginResult.TodoInfo.class);
		}
		return todo;
	}

	/**
	 * 获取极光推送的填充ID
	 */
	public String getUuid() {
		// A fresh id is returned but not stored in uuid, so every call repeats initPushId while
		// uuid stays empty.
		if (TextUtils.isEmpty(uuid)) {
			return PushIdUtil.initPushId(this);
		}
		return uuid;
	}

	public String getProCode() {
		String proCode = getAccount() == null ? null : getAccount().pro_code;
		// Never returns null: with no account or an empty pro_code, the result is an empty string.
		if (TextUtils.isEmpty(proCode)) {
			proCode = "";
		}
		return proCode;
	}

	public void exit() {
		// Only the in-memory copies are dropped, so the next getAccount or getTodoInfo reads the
		// Preferences cache again.
		account = null;
		todo = null;
	}
}
