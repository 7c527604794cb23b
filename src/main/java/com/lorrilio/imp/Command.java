/*
 * A single callback through which a network request reports its NetData or its exception.
 */
package com.lorrilio.imp;

import com.lorrilio.httpapi.NetData;

public interface Command {

	/**
	 * 请求结果回调，e 为请求时的异常，成功时为 null
	 */
	void requestCallback(NetData netData, Exception e);

}
