/*
 * Callback pair for deleting or editing the item at a group position.
 */
package com.lorrilio.imp;

public interface MsgModelCallBack {

	void deleteMsgModelCallBack(int groupPosition);

	void editMsgModelCallBack(int groupPosition);
	
}
