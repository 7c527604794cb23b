/*
 * Wraps an HttpResponse. asStream exposes the entity content, and connServerForResult reads all of
 * it into memory, closes the stream and decodes it as UTF-8.
 */
package com.lorrilio.httpapi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * 网络请求返回结果
 */
public class Response {

	private HttpResponse mResponse;

	public Response(HttpResponse response) {
		this.mResponse = response;
	}

	/**
	 * 返回内容的流，没有内容时为 null
	 */
	public InputStream asStream() throws IOException {
		HttpEntity entity = mResponse.getEntity();
		// A response without an entity gives null here, which connServerForResult turns into "".
		if (entity == null) {
			return null;
		}
		return entity.getContent();
	}

	/**
	 * 整个返回内容，按 UTF-8 转成字符串
	 */
	public String connServerForResult() throws IOException {
		InputStream is = asStream();
		if (is == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} finally {
			// The stream is closed even when a read throws, and the exception still propagates.
			is.close();
		}
		return new String(out.toByteArray(), "UTF-8");
	}

}
