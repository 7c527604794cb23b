/*
 * Plain holder of user_id, phone, name, pwd and other account strings, with no logic.
 */
package com.lorrilio.bean;

public class AccountInfo {
	public String user_id;

	public String phone;

	public String name;

	public String pwd;

	public String headpic;

	public String pro_code;

	public String sex;
}
