/*
 * A lazy singleton that configures the shared ImageLoader and builds DisplayImageOptions. Every
 * options object starts from builder(), so memory and disk caching are on in all of them.
 * initImageLoader has to run before ImageLoader is used, because the library refuses to display
 * images until it is initialised.
 */
package com.lorrilio.view;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/**
 * 图片加载配置（Universal Image Loader）
 */
public class DisplayImageOptionsCfg {
	private static DisplayImageOptionsCfg instance;

	private DisplayImageOptionsCfg() {
	}

	/**
	 * Synchronized, so two threads cannot create two instances on first use.
	 */
	public static synchronized DisplayImageOptionsCfg getInstance() {
		if (instance == null) {
			instance = new DisplayImageOptionsCfg();
		}
		return instance;
	}

	/**
	 * 初始化ImageLoader：磁盘缓存50M，默认显示参数内存与磁盘都缓存，
	 * 所以loadImage之后可以从getDiscCache()取到文件
	 */
	public void initImageLoader(Context context) {
		// Three loader threads, one cached size per image in memory, MD5 file names on disk, and a
		// 50 MB (52,428,800 byte) disk cache.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.defaultDisplayImageOptions(builder().build())
				.build();
		ImageLoader.getInstance().init(config);
	}

	private DisplayImageOptions.Builder builder() {
		// A new builder on every call, so options built here share no mutable state.
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
	}

	/** 加载中、地址为空、加载失败都显示该图 */
	public DisplayImageOptions getOptions(int resId) {
		// The same drawable is shown while loading, for an empty URI and on failure.
		return builder().showImageOnLoading(resId).showImageForEmptyUri(resId)
				.showImageOnFail(resId).build();
	}

	public DisplayImageOptions getOptions(int resId, BitmapDisplayer displayer) {
		return builder().showImageOnLoading(resId).showImageForEmptyUri(resId)
				.showImageOnFail(resId).displayer(displayer).build();
	}

	public DisplayImageOptions getOptions(BitmapDisplayer displayer) {
		// No placeholders, so the view keeps its previous content until the image arrives.
		return builder().displayer(displayer).build();
	}
}
