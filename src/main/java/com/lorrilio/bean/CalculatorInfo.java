/*
 * Holds one loan calculation. CalculatorTask fills the unprefixed fields with the commercial part,
 * or with the sum of both parts. It sets the gjj_ fields only for a combined loan whose two terms
 * differ.
 */
package com.lorrilio.bean;

import java.io.Serializable;

/**
 * 贷款计算结果，组合贷款且期限不同时 gjj_ 字段为公积金部分
 */
public class CalculatorInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public double bank; // 商贷金额(元)
	public double gjj; // 公积金贷款金额(元)
	/**
	 * Terms are in months, stored as double as they are passed to the task.
	 */
	public double bank_months;
	public double gjj_months;

	public double debx_heji; // 等额本息还款总额
	public double debj_heji; // 等额本金总额
	public double debx_lixi; // 等额本息利息总额
	public double debj_lixi; // 等额本金利息总额
	public double debx_yuehuang; // 等额本息月供
	public double debj_yuehuang; // 等额本金首月月供
	public double debj_yue_dijian; // 等额本金月递减

	public double gjj_debx_heji;
	public double gjj_debj_heji;
	public double gjj_debx_lixi;
	public double gjj_debj_lixi;
	public double gjj_debx_yuehuang;
	public double gjj_debj_yuehuang;
	public double gjj_debj_yue_dijian;

	public String pay_type;
	public String context;
	public String gjj_pay_type;
	public String gjj_context;
}
