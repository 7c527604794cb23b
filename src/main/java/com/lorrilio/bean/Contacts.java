/*
 * A serializable name and phone pair for an imported contact, with public fields.
 */
package com.lorrilio.bean;

import java.io.Serializable;

/**
 * 导入的联系人
 */
public class Contacts implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public String phone;

	public Contacts() {
	}
}
