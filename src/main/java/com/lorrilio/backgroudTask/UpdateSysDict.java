/*
 * Holds the system dictionary in memory, and on first use loads the copy stored in preferences.
 * updateSys fetches SYS_DICT, replaces the in-memory copy, rewrites the stored copy as JSON, and
 * passes the new dictionary to the callback, or null on failure.
 */
package com.lorrilio.backgroudTask;

import android.content.Context;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.bean.SYSDictResult;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.imp.Command;
import com.lorrilio.imp.UpdateSysCallBack;
import com.lorrilio.prefs.Preferences;
import com.google.gson.Gson;

public class UpdateSysDict {

	private static UpdateSysDict ourInstance = new UpdateSysDict();

	public static UpdateSysDict getInstance() {
		return ourInstance;
	}

	private UpdateSysDict() {
	}

	private Gson mGson = new Gson();
	private SYSDictResult sysDict;

	public SYSDictResult getSysDict(Context context) {
		if (this.sysDict != null) {
			return this.sysDict;
		} else {
			// If nothing is stored, sysDict stays null, so the next call reads preferences again.
			this.sysDict = Preferences.getObjectCache(context, "sys",
					SYSDictResult.class);
			return this.sysDict;
		}
	}

	public void updateSys(final Context context, boolean isShowLoading,
			final UpdateSysCallBack callBack) {
		NetDataTask task = new NetDataTask(context, isShowLoading, NetBuilder
				.getInstance().getNetData(NetConst.URL_TARGET.SYS_DICT),

		new Command() {
			@Override
			public void requestCallback(NetData netData, Exception e) {
				if (netData.headInfo != null && netData.headInfo.isSuccess()) {
					UpdateSysDict.this.sysDict = (SYSDictResult) netData
							.getExtraObject();

					// The old "sys" cache is cleared before the new JSON is saved through
					// saveSYSDate.
					Preferences.cleanObjectCache(context, "sys");
					Preferences.saveSYSDate(context,
							mGson.toJson(sysDict));
					if (callBack != null) {
						callBack.callBack(sysDict);
					}
				} else {
					// On failure the previous sysDict is kept in memory.
					if (callBack != null) {
						callBack.callBack(null);
					}
				}

			}
		});
		task.execute();
	}

	public void updateSys(final Context context) {
		// No loading dialog and no callback.
		updateSys(context, false, null);
	}

	public void updateSys(final Context context, final UpdateSysCallBack callBack) {
		// Shows the loading dialog.
		updateSys(context, true, callBack);
	}

}
