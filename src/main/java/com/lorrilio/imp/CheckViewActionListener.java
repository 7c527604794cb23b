/*
 * Callback given an ImageView and its list position when acted on.
 */
package com.lorrilio.imp;

import android.widget.ImageView;

public interface CheckViewActionListener {

	void viewAction(ImageView backgroundView,int position);
	
}
