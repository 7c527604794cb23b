/*
 * A serializable sort option for the customer list: a label plus flags for selection and ascending
 * order.
 */
package com.lorrilio.bean;

import java.io.Serializable;

/**
 * 客户排序条件
 */
public class CustomerFilter implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public boolean isSelect; // 是否选中
	public boolean isUp; // 是否升序

	public CustomerFilter() {
	}
}
