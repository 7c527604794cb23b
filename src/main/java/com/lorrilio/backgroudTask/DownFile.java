/*
 * Keeps one shared map from URL to local file path, which DownFileTask fills in. Each down call
 * starts one DownFileTask per URL.
 */
package com.lorrilio.backgroudTask;

import android.content.Context;

import com.lorrilio.asyncTask.DownFileTask;
import com.lorrilio.imp.ActionVoiceListener;
import com.lorrilio.view.utils.OtherUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class DownFile {

	private static DownFile ourInstance = new DownFile();

	public static DownFile getInstance() {
		return ourInstance;
	}

	public HashMap<String, String> voicePathCache = new HashMap<String, String>();

	/**
	 * @param context
	 * @param urls
	 */
	public void down(Context context, ArrayList<String> urls) {
		int urlCount = OtherUtils.listSize(urls);
		for (int i = 0; i < urlCount; i++) {
			// The listener does nothing, so the path cache is the only record of these results.
			new DownFileTask(context, urls.get(i), new ActionVoiceListener() {
				@Override
				public void action(String path) {
				}
			}).execute();
		}
	}

	/**
	 * @param context
	 * @param url
	 * @param l
	 */
	public void down(Context context, String url, ActionVoiceListener l) {
		new DownFileTask(context, url, l).execute();
	}
}
