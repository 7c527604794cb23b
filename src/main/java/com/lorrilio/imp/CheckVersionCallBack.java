/*
 * Callback receiving the Version object from an UpVersionResult check.
 */
package com.lorrilio.imp;

import com.lorrilio.bean.UpVersionResult;

public interface CheckVersionCallBack {

	void checkCallBack(UpVersionResult.Version resultVersion);
	
}
