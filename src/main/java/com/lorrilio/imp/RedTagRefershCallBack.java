/*
 * Single-method callback given the checked position to refresh for.
 */
package com.lorrilio.imp;

public interface RedTagRefershCallBack {

	void refershIM(int checkPosition);
	
}
