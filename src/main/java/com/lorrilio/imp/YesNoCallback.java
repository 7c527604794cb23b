package com.lorrilio.imp;

public interface YesNoCallback {

	// 确定
	void ok();

	// 取消
	void cancel();

}
