/*
 * Single-method callback handed a phone number string to call.
 */
package com.lorrilio.imp;

public interface CallPhoneBack {

	void callPhone(String callNumber);
	
}
