/*
 * Plain public strings for one customer entry, including agent, sales contact and head_pic,
 * without logic.
 */
package com.lorrilio.bean;

public class IntentHousCustomer {
	public String user_id ;
	public String type ;
	public String name ;
	public String m_13 ;
	public String agent_code ;
	public String sales_name ;
	public String sales_phone ;
	public String agent_name ;
	public String head_pic ;
}
