/*
 * Computes repayment figures for a commercial loan, a housing-fund loan or both, for
 * equal-instalment and equal-principal schedules. onTaskLoading builds a CalculatorInfo, and
 * onTaskCompleted hands it to the callback when one was given. Each constructor fills only the
 * fields of the loans it describes and leaves the rest at zero. calculate returns seven zeros for
 * such a loan, so adding the two parts gives a single loan's figures unchanged.
 */
package com.lorrilio.asyncTask;

import android.content.Context;

import com.lorrilio.bean.CalculatorInfo;
import com.lorrilio.imp.CalculatorCallBack;

/**
 * 房贷计算：等额本息和等额本金
 */
public class CalculatorTask extends AsyncDialog<Void, Void, CalculatorInfo> {

	private CalculatorCallBack cb;
	private double bank, gjj;
	private double bankMonths, gjjMonths;
	/**
	 * Rates are monthly fractions, for example 0.01 for 1%, because calculate uses them directly
	 * in (1+r)^n.
	 */
	private double bankMonthRate, gjjMonthRate;

	/**
	 * 公积金贷款
	 */
	public CalculatorTask(Context context, String message, CalculatorCallBack cb,
			double amount, double months, double monthRate) {
		super(context, message);
		this.cb = cb;
		this.gjj = amount;
		this.gjjMonths = months;
		this.gjjMonthRate = monthRate;
	}

	/**
	 * 商业贷款
	 */
	public CalculatorTask(Context context, String message, CalculatorCallBack cb,
			double amount, double months, double monthRate, boolean isBank) {
		super(context, message);
		this.cb = cb;
		if (isBank) {
			this.bank = amount;
			this.bankMonths = months;
			this.bankMonthRate = monthRate;
		} else {
			this.gjj = amount;
			this.gjjMonths = months;
			this.gjjMonthRate = monthRate;
		}
	}

	/**
	 * 组合贷款
	 */
	public CalculatorTask(Context context, String message, CalculatorCallBack cb,
			double bank, double gjj, double bankMonths, double gjjMonths,
			double bankMonthRate, double gjjMonthRate) {
		super(context, message);
		this.cb = cb;
		this.bank = bank;
		this.gjj = gjj;
		this.bankMonths = bankMonths;
		this.gjjMonths = gjjMonths;
		this.bankMonthRate = bankMonthRate;
		this.gjjMonthRate = gjjMonthRate;
	}

	@Override
	protected CalculatorInfo onTaskLoading(Void... params) {
		CalculatorInfo info = new CalculatorInfo();
		info.bank = bank;
		info.gjj = gjj;
		info.bank_months = bankMonths;
		info.gjj_months = gjjMonths;
		double[] b = calculate(bank, bankMonths, bankMonthRate);
		double[] g = calculate(gjj, gjjMonths, gjjMonthRate);
		// The gjj_ fields are written only in this branch. When both parts share one term, their
		// monthly figures are added into a single set instead.
		if (bank > 0 && gjj > 0 && bankMonths != gjjMonths) {
			// 期限不同：商贷和公积金分开显示
			info.debx_heji = b[0];
			info.debx_lixi = b[1];
			info.debx_yuehuang = b[2];
			info.debj_heji = b[3];
			info.debj_lixi = b[4];
			info.debj_yuehuang = b[5];
			info.debj_yue_dijian = b[6];
			info.gjj_debx_heji = g[0];
			info.gjj_debx_lixi = g[1];
			info.gjj_debx_yuehuang = g[2];
			info.gjj_debj_heji = g[3];
			info.gjj_debj_lixi = g[4];
			info.gjj_debj_yuehuang = g[5];
			info.gjj_debj_yue_dijian = g[6];
		} else {
			// 单一贷款或期限相同：两部分各按自己的利率计算后相加
			info.debx_heji = b[0] + g[0];
			info.debx_lixi = b[1] + g[1];
			info.debx_yuehuang = b[2] + g[2];
			info.debj_heji = b[3] + g[3];
			info.debj_lixi = b[4] + g[4];
			info.debj_yuehuang = b[5] + g[5];
			info.debj_yue_dijian = b[6] + g[6];
		}
		return info;
	}

	/**
	 * 返回 {等额本息总额, 等额本息利息, 等额本息月供, 等额本金总额, 等额本金利息, 等额本金首月月供, 等额本金月递减}
	 */
	private double[] calculate(double p, double n, double r) {
		double[] res = new double[7];
		// A zero or negative amount or term yields all zeros, which lets onTaskLoading add an
		// absent part without a special case.
		if (p <= 0 || n <= 0) {
			return res;
		}
		// 等额本息：M = P·r(1+r)^n/((1+r)^n−1)
		double month;
		// With r equal to 0 the denominator (1+r)^n − 1 would be 0, so the payment is the plain
		// principal divided by the months.
		if (r == 0) {
			month = p / n;
		} else {
			double pow = Math.pow(1 + r, n);
			// Example: p = 12000, n = 12, r = 0.01 gives pow ≈ 1.126825 and month ≈ 1066.19. The
			// total is then about 12794.2 and the interest about 794.2.
			month = p * r * pow / (pow - 1);
		}
		res[0] = month * n;
		res[1] = res[0] - p;
		res[2] = month;
		// 等额本金：首月 P/n + P·r，每月递减 (P/n)·r
		res[4] = p * r * (n + 1) / 2;
		// The interest is the sum of n falling interest payments, P·r·(n+1)/2. With p = 12000, n =
		// 12 and r = 0.01, the interest is 780, the total 12780, the first month 1000 + 120 =
		// 1120, and each later month is 10 less.
		res[3] = p + res[4];
		res[5] = p / n + p * r;
		res[6] = p / n * r;
		return res;
	}

	@Override
	protected void onTaskCompleted(CalculatorInfo result) {
		if (cb != null) {
			cb.callback(result);
		}
	}
}
