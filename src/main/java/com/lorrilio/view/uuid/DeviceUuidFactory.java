/*
 * Produces one UUID per app data store. A stored value is reused; otherwise a UUID is derived from
 * ANDROID_ID, or made at random when that is empty, matches the known bad value, or cannot be
 * encoded. The result is saved to SharedPreferences so later instances return the same value.
 */
package com.lorrilio.view.uuid;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * 设备唯一标识：由 ANDROID_ID 生成，取不到时随机生成，保存在 SharedPreferences 中
 */
public class DeviceUuidFactory {
	private static final String PREFS_FILE = "device_id.xml";
	private static final String PREFS_DEVICE_ID = "device_id";
	// 部分设备共用的错误 ANDROID_ID
	private static final String BAD_ANDROID_ID = "9774d56d682e549c";

	private UUID uuid;

	public DeviceUuidFactory(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		// Once saved, the same UUID is returned on every later construction until the app's
		// preferences are cleared.
		if (id != null) {
			uuid = UUID.fromString(id);
			return;
		}
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		try {
			if (!TextUtils.isEmpty(androidId) && !BAD_ANDROID_ID.equals(androidId)) {
				// nameUUIDFromBytes is deterministic, so the same ANDROID_ID always maps to the
				// same name-based UUID.
				uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
			} else {
				uuid = UUID.randomUUID();
			}
		} catch (UnsupportedEncodingException e) {
			uuid = UUID.randomUUID();
		}
		// commit writes synchronously, so the id is on disk before the constructor returns.
		prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
