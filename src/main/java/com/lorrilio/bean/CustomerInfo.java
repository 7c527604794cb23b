/*
 * Serializable customer record of public fields: id, phone and name, agent and project codes and
 * names, sales name and phone, further string fields, and yuqi_days as an int.
 */
package com.lorrilio.bean;

import java.io.Serializable;

public class CustomerInfo implements Serializable {

    private static final long serialVersionUID = 4998684072711954041L;

    public String id ;
    public String phone ;
    public String name ;
    public String sex ;
    public String wechat_openid ;
    public String agent_code ;
    public String agent_code_name ;
    public String pro_code ;
    public String pro_name ;
    public String days ;
    public String age ;
    public String house_class ;
    public String see_flag ;
    public String headpic ;
    public String addsource ;
    public String wechat_last_time ;
    public String wsd ;
    public String yuyue_date ;
    public String m_13 ;
    public String alloc_flag ;
    public String sales_name ;
    public String sales_phone ;
    /**
     * The only numeric field, and it is 0 when never set.
     */
    public int yuqi_days ;
    
    /**
     * Defaults to false and, being non-transient, is serialized along with the record.
     */
    public boolean isSelect ;

}
