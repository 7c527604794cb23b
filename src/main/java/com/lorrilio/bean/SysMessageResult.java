/*
 * Wraps a list of SysMessage entries in info, which stays null until it is set.
 */
package com.lorrilio.bean;

import java.util.ArrayList;

/**
 * 消息通知列表
 */
public class SysMessageResult {

	public ArrayList<SysMessage> info;

}
