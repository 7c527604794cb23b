/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the 16-byte digest as lowercase hex, two
 * characters per byte.
 */
package com.lorrilio.view.utils;

import java.security.MessageDigest;

/**
 * MD5 摘要，32 位小写
 */
public class MD5 {

	public static String getMD5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes negative bytes format as 80..ff, so every byte gives
				// exactly two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
