/*
 * Wraps a list of CustomerInfo entries in info, which stays null until it is set.
 */
package com.lorrilio.bean;

import java.util.ArrayList;

/**
 * 客户列表
 */
public class CustomerResult {

	public ArrayList<CustomerInfo> info;

}
