/*
 * Spells an int in Chinese numerals. Negatives take a prefix, 0–19 are handled directly, 20–9999
 * are built digit by digit with place units, and 10000 or more come back as plain digits.
 */
package com.lorrilio.view.utils;

/**
 * 数字转中文：1→一，10→十，11→十一，21→二十一
 */
public class NumberToCChar {

	private static final String[] NUM = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };
	private static final String[] UNIT = { "", "十", "百", "千" };

	public static String num2CChar(int n) {
		if (n < 0) {
			return "负" + num2CChar(-n);
		}
		if (n < 10) {
			return NUM[n];
		}
		if (n < 20) {
			// Teens skip the leading 一, so 10 gives 十 and 15 gives 十五.
			return "十" + (n % 10 == 0 ? "" : NUM[n % 10]);
		}
		if (n >= 10000) {
			return String.valueOf(n);
		}
		String s = String.valueOf(n);
		StringBuilder sb = new StringBuilder();
		boolean zero = false;
		for (int i = 0; i < s.length(); i++) {
			int d = s.charAt(i) - '0';
			if (d == 0) {
				// Trace for 105: 1 gives 一百, 0 sets zero, and 5 first adds 零 and then 五, giving
				// 一百零五. Trailing zeros are dropped, so 100 gives 一百.
				zero = true;
			} else {
				// 中间的零只读一次
				if (zero) {
					sb.append(NUM[0]);
				}
				zero = false;
				sb.append(NUM[d]).append(UNIT[s.length() - 1 - i]);
			}
		}
		return sb.toString();
	}
}
