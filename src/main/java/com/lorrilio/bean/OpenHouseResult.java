/*
 * Holds open-house customers, each with three operation records for check-in, unit selection and
 * subscription. The outer list class is not Serializable; only its nested entries are.
 */
package com.lorrilio.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 营销开盘客户列表
 */
public class OpenHouseResult {

	public ArrayList<OpenHouse> info;

	public static class OpenHouse implements Serializable {
		private static final long serialVersionUID = 1L;
		public String name; // 客户名
		public String phone;
		public HouseOpearte qd; // 签到
		public HouseOpearte xf; // 选房
		public HouseOpearte rg; // 认购
	}

	public static class HouseOpearte implements Serializable {
		private static final long serialVersionUID = 1L;
		public String state; // 0-未操作
		public String name;
		/**
		 * The value is in seconds, so multiply it by 1000 before passing it to the
		 * millisecond-based java.util time APIs.
		 */
		public long time; // 秒
	}
}
