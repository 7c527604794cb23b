/*
 * Wraps a list of TranInfo entries in info, which stays null until it is set.
 */
package com.lorrilio.bean;

import java.util.ArrayList;

/**
 * 交易、审批列表
 */
public class TranDetailResult {

	public ArrayList<TranInfo> info;

}
