/*
 * Receives the CalculatorInfo that CalculatorTask builds; onTaskCompleted calls it only when a
 * callback was supplied.
 */
package com.lorrilio.imp;

import com.lorrilio.bean.CalculatorInfo;

public interface CalculatorCallBack {

	/**
	 * 贷款计算完成
	 */
	void callback(CalculatorInfo calculator);

}
