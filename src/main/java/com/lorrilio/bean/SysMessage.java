/*
 * Serializable notification record; notify_type codes are listed beside the field, and notify_time
 * and send_time are longs while the counts are ints.
 */
package com.lorrilio.bean;

import java.io.Serializable;

/**
 * 消息通知
 * 
 */
public class SysMessage implements Serializable {

	private static final long serialVersionUID = -3497609243986182592L;
	public String id;
	public String name; //暂不用
	public String notify_type;// 1-系统消息 2-审批消息 3-任务推送消息 4-销售任务消息 6-风采推送
	public String title;
	public String pic;
	public String voice;
	public String context;
	public long notify_time;
	public int new_count;
	public long send_time;
	public int drawable;
    public String notify_url;
}
