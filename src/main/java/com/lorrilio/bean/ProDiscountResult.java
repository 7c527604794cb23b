/*
 * Holds the property discount options. Each option carries a name, a type code and a value as
 * strings, plus a selection flag that lives only on the device.
 */
package com.lorrilio.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 楼盘折扣
 */
public class ProDiscountResult {

	public ArrayList<ProDiscount> info;

	public static class ProDiscount implements Serializable {
		private static final long serialVersionUID = 1L;
		public String name;
		public String type; // 1-折扣 2-递减
		public String value;
		public boolean isSelect; // 本地选中状态
	}
}
