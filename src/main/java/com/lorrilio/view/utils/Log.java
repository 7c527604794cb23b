/*
 * Gated logging helpers that forward to the platform logger under the caller's tag, but only while
 * Cfg.isDebug is true.
 */
package com.lorrilio.view.utils;

import com.lorrilio.view.Cfg;

/**
 * 日志，仅在 Cfg.isDebug 时输出
 */
public class Log {

	public static void d(String tag, String msg) {
		if (Cfg.isDebug) {
			// msg is passed through String.valueOf, so a null message is logged as the text
			// "null".
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (Cfg.isDebug) {
			android.util.Log.e(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (Cfg.isDebug) {
			android.util.Log.i(tag, String.valueOf(msg));
		}
	}
}
