package com.lorrilio.bean;

import java.io.Serializable;

/**
 * 审批列表
 * 
 */
public class TranInfo implements Serializable {

	/**
	 * Keep this value fixed so serialized approval records stay readable.
	 */
	private static final long serialVersionUID = -2111674267309504582L;
	
    public String id;
    public String tran_type; // 订单类型
    public double amount;   //交易金额
    public String user_id; // 客户id
    public String user_name; // 客户名称
    /**
     * tran_time and sp_time are longs, while amount and ht_amount are separate double totals.
     */
    public long tran_time;   // 交易时间
    public String house_id; // 房屋名称
    public String house_fullname; // 房屋号
    public double ht_amount; // 合同金额
    public String remark;   // 备注
    public String agent_code;   // 带看人员
    public String agent_name; // 带方人员
    public String pro_code;   // 小区Code
    public String pro_name;   // 小区
    public long sp_time; // 审批时间
    /**
     * sp_state is a string, so compare it with "0" or "1", not as a number.
     */
    public String sp_state;     //0-不通过 1-通过
    public String sp_opinion; // 审批意见
    public String sp_human; // 审批人
    public String order_type;///仅用于审批///1 交易单 2 退订单
    public String close_state;///仅用于审批///1 正常关闭
    public String close_reason;///仅用于审批///关闭原因
    public String source_type;
    public String sales_name;
    public String sales_phone;
 
}
