package com.lorrilio.bean;

import java.io.Serializable;

public class YeJiUserRequest implements Serializable{

	private static final long serialVersionUID = 3789711931780268144L;
	
	/**
	 * Every field defaults to "" rather than null, so an unset filter is empty, not null.
	 */
	public String title = ""; //小区名字
	public String seach_type = ""; // 1-搜索附近门店 2-搜索某一个小区
	public String time_type = ""; // 1-当日 2-当周 3-当月 4-当季 5-当年
	public String type = ""; // 搜索全部传空传1-taskNum任务量 2-netNum来访量 3-personDealNum成交量
	public String addsource = ""; // 来源 

}
