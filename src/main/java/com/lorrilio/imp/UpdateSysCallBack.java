/*
 * Callback for a finished system dictionary update, carrying the new SYSDictResult.
 */
package com.lorrilio.imp;

import com.lorrilio.bean.SYSDictResult;

public interface UpdateSysCallBack {

	/**
	 * 系统字典更新完成，失败时为 null
	 */
	void callBack(SYSDictResult sysDict);

}
