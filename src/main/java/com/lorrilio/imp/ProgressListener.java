/*
 * MpartEntity calls this after every write with the cumulative count; total is whatever setTotal
 * supplied, or 0.
 */
package com.lorrilio.imp;

public interface ProgressListener {

	/**
	 * 上传进度：已写出字节数 / 总字节数
	 */
	void transferred(long num, long total);

}
