/*
 * Requests the house structure for a project code and reduces the response to orderInfo, a map
 * from each key to its non-empty building_code list. The callback gets that map, or null on
 * failure, and failures are shown as toasts.
 */
package com.lorrilio.backgroudTask;

import android.content.Context;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.bean.HouseStruResult;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.Command;
import com.lorrilio.imp.DataCallBack;
import com.lorrilio.view.utils.OtherUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class FindHouseStru {

	private static FindHouseStru ourInstance = new FindHouseStru();

	public static FindHouseStru getInstance() {
		return ourInstance;
	}

	public HashMap<String, ArrayList<String>> orderInfo;

	public void getHouseStru(Context context, String pro_code,
			final DataCallBack callBack) {
		requestHouseStru(context, pro_code, callBack);
	}

	private void requestHouseStru(final Context context, String pro_code,
			final DataCallBack callBack) {
		// This public path always shows the loading dialog.
		this.requestHouseStru(context, pro_code, true, callBack);
	}

	private void requestHouseStru(final Context context, String pro_code,
			boolean showDialog, final DataCallBack callBack) {
		HashMap<String, String> update = new HashMap<String, String>();
		update.put("pro_code", pro_code);
		NetDataTask task = new NetDataTask(context, showDialog, NetBuilder
				.getInstance().getNetData(NetConst.URL_TARGET.FIND_HOUSE_STRU, update),
				new Command() {
					@Override
					public void requestCallback(NetData netData, Exception e) {
						if (netData.headInfo != null) {
							if (netData.headInfo.isSuccess()) {
								HouseStruResult result = (HouseStruResult) netData
										.getExtraObject();
								// If result.info is null, orderInfo keeps its previous contents,
								// and that older map is what the callback receives.
								FindHouseStru.this.orderInfo(result.info);
								if (callBack != null) {
									callBack.netDataCallBack(FindHouseStru.this.orderInfo);
								}
							} else {
								if (callBack != null) {
									callBack.netDataCallBack(null);
								}
								ExceptionHandler.toastException(context,
										netData.headInfo.msg);
							}
						} else {
							// A missing headInfo is treated as failure, and the stored exception
							// is shown instead of a message.
							if (callBack != null) {
								callBack.netDataCallBack(null);
							}
							ExceptionHandler.toastException(context, e);
						}
					}
				});
		task.execute();
	}

	public void cleanOrderInfo() {
		if (orderInfo != null) {
			// Clears the map in place, so any map already handed to a callback is emptied too.
			orderInfo.clear();
		}
	}

	/**
	 * 按楼栋编号整理户型结构，结果存入 orderInfo
	 * 
	 * @param info
	 */
	public void orderInfo(HashMap<String, HouseStruResult.Stru> info) {
		if (info != null) {
			// A new map is built each time rather than clearing the previous one.
			orderInfo = new HashMap<String, ArrayList<String>>();
			Object[] keys = info.keySet().toArray();
			for (int i = 0; i < keys.length; i++) {
				String key = String.valueOf(keys[i]);
				HouseStruResult.Stru stru = info.get(key);
				// For example, {"A": ["1","2"], "B": []} becomes {"A": ["1","2"]}; null entries
				// are skipped too.
				if (stru == null || OtherUtils.isListEmpty(stru.building_code)) {
					continue;
				}
				orderInfo.put(key, stru.building_code);
			}
		}
	}
}
