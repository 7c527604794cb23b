// Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface (push service, not served by any
// registry). No push connection: every call is a no-op; setAlias answers its callback with 0 (success).
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		if (callback != null) {
			callback.gotResult(0, alias, null);
		}
	}
}
