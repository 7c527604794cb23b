// Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent (usage statistics, not
// served by any registry). Collects and sends nothing: every call is a no-op.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public enum EScenarioType {
		E_UM_NORMAL
	}

	public static void setScenarioType(Context context, EScenarioType type) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
