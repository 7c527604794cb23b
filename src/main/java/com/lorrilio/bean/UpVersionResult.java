package com.lorrilio.bean;

import java.util.ArrayList;

public class UpVersionResult{
	public ArrayList<Version> info;

	
	public class Version{
		public String id;
		public String app_code;//IOS, Android 
		public String app_name;//app1 app2
		public String ver_code;
		public String ver_content;
		public String up_url;
		public String two_pic_url;//二维扫码
		public String type;// 1-app 2--微信
		/**
		 * state is a string. Compare it with "1" to detect a forced update.
		 */
		public String state;// 0-不需要强制更新 1-强制更新
	}
	
}
