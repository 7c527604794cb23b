/*
 * Sends calculator debug and error messages to the project log under the tag "Caculator";
 * Caculator reports failed expressions through printError.
 */
package com.lorrilio.calc;

import com.lorrilio.view.utils.Log;

/**
 * 计算器调试信息
 */
public class DisplayInfo {

	private static final String TAG = "Caculator";

	public static void printInfo(String info) {
		Log.i(TAG, info);
	}

	public static void printError(String error) {
		Log.e(TAG, error);
	}
}
