/*
 * Builds lowercase pinyin initials character by character. Characters below 0x80 are kept as they
 * are, so "Tom" stays "Tom". Other characters are encoded as GB2312 and looked up in a range
 * table, and anything that does not fit is kept unchanged.
 */
package com.lorrilio.view.utils;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音首字母。按GB2312一级汉字（按拼音排序）的区位码分界查表，
 * 其他字符原样保留
 */
public class Cn2Spell {
	/** 各声母在GB2312中第一个汉字的编码，最后一个是一级汉字的结尾 */
	private static final int[] BOUNDARY = { 45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614,
			48119, 49062, 49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980,
			53689, 54481, 55290 };
	/**
	 * Has 23 letters, with no i, u or v; letter i covers codes from BOUNDARY[i] up to BOUNDARY[i +
	 * 1].
	 */
	private static final char[] LETTERS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l',
			'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	/** 每个汉字取拼音首字母（小写），不会返回null */
	public static String getFirstSpell(String chinese) {
		// A null input returns "", so the result is never null.
		StringBuilder sb = new StringBuilder();
		if (chinese == null) {
			return "";
		}
		for (int i = 0; i < chinese.length(); i++) {
			char c = chinese.charAt(i);
			sb.append(c < 0x80 ? c : firstLetter(c));
		}
		return sb.toString();
	}

	/**
	 * Example: code 45300 lies between BOUNDARY[1] = 45253 and BOUNDARY[2] = 45761, so the method
	 * returns LETTERS[1], 'b'.
	 */
	private static char firstLetter(char c) {
		byte[] b;
		try {
			b = String.valueOf(c).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return c;
		}
		// A character GB2312 cannot encode becomes a single replacement byte, so it fails this
		// check and is returned as it is.
		if (b.length != 2) {
			return c;
		}
		// The two bytes are joined unsigned and high byte first into one 16-bit code.
		int code = ((b[0] & 0xff) << 8) | (b[1] & 0xff);
		// The loop starts at 22, so i + 1 reaches at most 23, the last index of BOUNDARY. A code
		// outside every range falls through unchanged.
		for (int i = LETTERS.length - 1; i >= 0; i--) {
			if (code >= BOUNDARY[i] && code < BOUNDARY[i + 1]) {
				return LETTERS[i];
			}
		}
		return c;
	}
}
