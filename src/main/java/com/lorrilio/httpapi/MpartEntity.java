/*
 * A multipart entity that reports upload progress. writeTo wraps the target stream in a
 * CountingOutputStream, which forwards every write and then reports the running byte count
 * together with the total set through setTotal. No listener means nothing is reported.
 */
package com.lorrilio.httpapi;

import com.lorrilio.imp.ProgressListener;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * 带上传进度的 multipart 请求体
 */
public class MpartEntity extends MultipartEntity {

	private ProgressListener listener;
	private long total;

	public MpartEntity() {
		super();
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	/**
	 * The total is not computed here; it stays 0 unless the caller sets it.
	 */
	public void setTotal(long total) {
		this.total = total;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// A fresh wrapper is created on each call, so a second writeTo counts again from zero.
		super.writeTo(new CountingOutputStream(outstream));
	}

	// 统计已写出的字节数并通知进度
	private class CountingOutputStream extends FilterOutputStream {
		private long transferred;

		CountingOutputStream(OutputStream out) {
			super(out);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// Overriding the array form forwards whole chunks; FilterOutputStream's default would
			// loop through write(int). Counting after the write means bytes whose write threw are
			// not reported.
			out.write(b, off, len);
			transferred += len;
			if (listener != null) {
				listener.transferred(transferred, total);
			}
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			transferred++;
			if (listener != null) {
				listener.transferred(transferred, total);
			}
		}
	}

}
