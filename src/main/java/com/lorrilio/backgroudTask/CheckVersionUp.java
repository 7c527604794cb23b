/*
 * Keeps one shared record of the latest version info. checkUp answers from that record when it has
 * an update URL; otherwise it posts a CHECK_VERSION request for app "sales" without a dialog. The
 * first returned version entry is stored and passed to the callback.
 */
package com.lorrilio.backgroudTask;

import android.content.Context;
import android.text.TextUtils;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.bean.UpVersionResult;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.imp.CheckVersionCallBack;
import com.lorrilio.imp.Command;
import com.lorrilio.view.utils.OtherUtils;

import java.util.HashMap;

public class CheckVersionUp {

	private static CheckVersionUp ourInstance = new CheckVersionUp();

	public static CheckVersionUp getInstance() {
		return ourInstance;
	}

	public UpVersionResult.Version version;
	public boolean hasNewVersion = false;

	public void checkUp(Context mContext, final CheckVersionCallBack callBack) {
		// A cached version without an up_url triggers a new request.
		if (version != null && !TextUtils.isEmpty(version.up_url)) {
			callBack.checkCallBack(version);
		} else {
			requestCheckVersion(mContext, callBack);
		}
	}

	public void requestCheckVersion(final Context mContext,
			final CheckVersionCallBack callBack) {
		HashMap<String, String> update = new HashMap<String, String>();
		update.put("app_name", "sales");
		NetDataTask task = new NetDataTask(mContext, false,
				NetBuilder.getInstance().getNetData(NetConst.URL_TARGET.CHECK_VERSION,
						update), new Command() {
					@Override
					public void requestCallback(NetData netData, Exception e) {
						if (e == null && netData.headInfo != null) {
							// Only code 100000 sets hasNewVersion; 800001 and every other code
							// clear it.
							if (netData.headInfo.code == 100000) {
								hasNewVersion = true;
							} else if (netData.headInfo.code == 800001) {
								hasNewVersion = false;
							} else {
								hasNewVersion = false;
							}
							// The version is read whatever the code, so the callback can get a
							// version while hasNewVersion is false.
							UpVersionResult upVersion = (UpVersionResult) netData
									.getExtraObject();
							if (upVersion != null
									&& OtherUtils
											.listSize(upVersion.info) > 0) {
								CheckVersionUp.this.version = upVersion.info
										.get(0);

								callBack.checkCallBack(version);
							} else {
								callBack.checkCallBack(null);
							}
						} else {
							// An exception or missing headInfo yields a null callback.
							callBack.checkCallBack(null);
							hasNewVersion = false;
						}

					}
				});
		task.execute();
	}

}
