/*
 * Wraps one OpenHouseInfo in info, whose fields, prices and areas included, are all strings.
 */
package com.lorrilio.bean;

public class OpenHouseDetail {
	public OpenHouseInfo info ;
	
	public class OpenHouseInfo{
		public String house_face ;
		public String house_area ;
		public String room_area ;
		public String house_price ;
		public String total_price ;
		public String room_code ;
		public String house_str ;
		public String remark ;
	}
}
