/*
 * Returns a device identifier kept in the private "uuid.xml" preferences under "uuid". The first
 * call builds it with DeviceUuidFactory, or with Installation.id if that gives an empty string,
 * and commits it so later calls read the stored value.
 */
package com.lorrilio.view.uuid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PushIdUtil {

	/**
	 * 获取设备唯一标识，没有保存过时生成并保存
	 * 
	 * @param context
	 * @return
	 */
	public static String initPushId(Context context) {

		SharedPreferences pre = context.getSharedPreferences("uuid.xml", Context.MODE_PRIVATE);
		String uuid = pre.getString("uuid", "");
		if (TextUtils.isEmpty(uuid)) {
			uuid = new DeviceUuidFactory(context).getDeviceUuid().toString();

			if (!TextUtils.isEmpty(uuid)) {
				pre.edit().putString("uuid", uuid).commit();
			} else {
				uuid = Installation.id(context);
				pre.edit().putString("uuid", uuid).commit();
			}
		}
		return uuid;
	}

}
