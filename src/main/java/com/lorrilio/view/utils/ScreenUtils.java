/*
 * Caches the display width, height and density into Cfg statics, and converts between dp and px
 * using the context's current density.
 */
package com.lorrilio.view.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.lorrilio.view.Cfg;

/**
 * 屏幕信息和单位换算
 */
public class ScreenUtils {

	/**
	 * 初始化屏幕宽高和密度
	 */
	public static void initScreenInfo(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// These Cfg fields hold only what the last call stored, so they must be set before any
		// code reads them.
		Cfg.scrrenWidth = dm.widthPixels;
		Cfg.scrrenHeight = dm.heightPixels;
		Cfg.density = dm.density;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest. For example, 11dp at density 1.5 gives
		// 16.5 + 0.5, which is 17px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int pxTodip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
