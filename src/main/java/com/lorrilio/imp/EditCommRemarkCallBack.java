/*
 * Callback passing a group position with its Comm after editing.
 */
package com.lorrilio.imp;

import com.lorrilio.bean.Comm;

public interface EditCommRemarkCallBack {

	void editRemarkCallback(int groupPosition,Comm comm);
	
}
