/*
 * Wraps a list of ContactsInfo entries in info, which stays null until it is set.
 */
package com.lorrilio.bean;

import java.util.ArrayList;

/**
 * 客户通讯录
 */
public class CustomerTel {

	public ArrayList<ContactsInfo> info;

}
