/*
 * Callbacks for image clicks by position, and voice clicks with their ImageView.
 */
package com.lorrilio.imp;

import android.widget.ImageView;

public interface OnNotifyTouchCallBack {

	void onImageClick(int position);

	void onVoiceClick(int position,ImageView imageView);
	
}
