/*
 * Callback receiving network data as an untyped Object to cast.
 */
package com.lorrilio.imp;

public interface DataCallBack {

	void netDataCallBack(Object data);
	
}
