/*
 * One customer source with its count; addsource is sent on to the second-level request.
 */
package com.lorrilio.bean;

import java.io.Serializable;

public class YeJiUserAdd implements Serializable{

	private static final long serialVersionUID = 4230685240993499649L;
	public String adds_name; // 客户来源
	public int count;
	public String addsource; // 传到二级接口

}
