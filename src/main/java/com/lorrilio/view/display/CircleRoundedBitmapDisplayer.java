/*
 * Draws a round image; a positive strokeWidth adds a white border, and zero or less gives a null
 * border colour and no border.
 */
package com.lorrilio.view.display;

import android.graphics.Color;

import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * 圆形头像，strokeWidth为白色描边宽度，0为无描边
 */
public class CircleRoundedBitmapDisplayer extends CircleBitmapDisplayer {

	public CircleRoundedBitmapDisplayer(int strokeWidth) {
		super(strokeWidth > 0 ? Integer.valueOf(Color.WHITE) : null, strokeWidth);
	}
}
