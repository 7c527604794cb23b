/*
 * Holds app-wide constants and a few mutable globals: the HttpApi that App.onCreate installs, the
 * debug flag that App hands to JPush, screen metrics and paging sizes. Nested classes group code
 * values for reminders, house-search modes, customer pickers, forecasts, visit, trade and payment
 * types, and calculation list sources.
 */
package com.lorrilio.view;

import com.lorrilio.httpapi.HttpApi;

public class Cfg {
	public static final String APP_NAME = "sales";
	public static final String APP_CODE = "vanke";
	/**
	 * Null until App.onCreate assigns an HttpApiImp, so any read before that gets null.
	 */
	public static HttpApi HttpAPI;
	public static final String ENCODING = "utf-8";
	public static final int CLIENT_TYPE = 2;
	/**
	 * App.onCreate reads this to switch JPush logging, so it must be set before that runs.
	 */
	public static boolean isDebug = false;
	/**
	 * These screen fields start at zero and are not assigned in this class.
	 */
	public static int scrrenHeight;
	public static int scrrenWidth;
	public static float density;
	/**
	 * 消息加载正常数量 
	 */
	public static final int NORMAL_NUM = 20;
	/**
	 * 消息加载最大数量
	 */
	public static final int MAX_NUM = 50;
	
	/**
	 * 待办，提醒字典项对应的文字
	 */
	public static class TIXING {
		// 待跟进
		public final static String DAI_GEN_JIN = "1";
		// 跟进
		public final static String GEN_JIN = "2";
		// 待签约
		public final static String QIAN_YUE = "3";
		// 定时
		public final static String DING_SHI = "4";
		// 公共池
		public final static String CUSTOMER_POOL = "5";
		// 认筹
		public final static String REN_CHOU = "6";
		// 认购
		public final static String REN_GOU = "7";
		// 回款
		public final static String HUI_KUAN = "8";
		// 抢客
		public final static String QIANG_KE = "9";
		// 分配
		public final static String FEN_PEI = "10";
	}

	/**
	 * 查房界面类型 Cfg.FindHouseType
	 */
	public static class FindHouseType {
		// 查房
		public final static int CAL = 1;
		// 添加
		public final static int ADD = 2;
		// 查询
		public final static int QUERY = 3;
	}

	/**
	 * 选择客户界面类型
	 */
	public static class ChooseCustomerType {
		/**
		 * 只能设置一个客户
		 */
		public final static int CHOOSE_ONLY_TYPE = 1;
		/**
		 * 可设置多个客户
		 */
		public final static int CHOOSE_MUTI_TYPE = 2;
		/**
		 * 用于选择客户界面(SelectCustomerFrg)
		 */
		public final static int CHOOSE_CUSTOMER = 3;
	}

	/**
	 * 今日 明日 预测
	 */
	public static class YUCE {
		/**
		 * These codes are strings, so compare them with equals rather than ==.
		 */
		public final static String TODAY = "1";
		public final static String TOMORROW = "2";
	}

	/**
	 * VisitType and TranType are int codes, unlike the string codes in TIXING and YUCE.
	 */
	public static class VisitType {
		/**
		 * 跟进
		 */
		public final static int GEN_JIN = 1;
		/**
		 * 到访
		 */
		public final static int DAO_FANG = 2;
	}

	/**
	 * 记录交易和记录意向
	 * 
	 */
	public static class TranType {
		/**
		 * 交易
		 */
		public final static int TRAN = 2;
		/**
		 * 意向
		 */
		public final static int INTENT = 1;
	}

	/**
	 * Payment codes here start at 3; this group defines no 1 or 2.
	 */
	public static class PAYTYPE {
		/**
		 * 银行贷款
		 */
		public final static int PAY_BY_BANK = 3;
		/**
		 * 公积金贷款
		 */
		public final static int PAY_BY_GJJ = 4;
		/**
		 * 组合贷款
		 */
		public final static int PAY_BY_DOUBLE = 5;
	}
	
	/**
	 * Codes 1 and 2 tell the two list sources apart.
	 */
	public static class CalListFromType{
		public final static int CAL_FORM_ALL = 1;
		public final static int CAL_FROM_USER = 2;
	}
}
