/*
 * Draws images with rounded corners when the target is an ImageView. Other targets, such as those
 * used by loadImage, get the plain bitmap without rounded corners.
 */
package com.lorrilio.view.display;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 圆角图片。loadImage时目标不是ImageView，此时直接设置原图，不抛异常
 */
public class MyRoundedBitmapDisplayer extends RoundedBitmapDisplayer {

	public MyRoundedBitmapDisplayer(int cornerRadiusPixels) {
		super(cornerRadiusPixels);
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		// RoundedBitmapDisplayer accepts only ImageViewAware targets.
		if (imageAware instanceof ImageViewAware) {
			super.display(bitmap, imageAware, loadedFrom);
		} else {
			imageAware.setImageBitmap(bitmap);
		}
	}
}
