/*
 * Carries one request: a URL_TARGET that selects the endpoint through NetConst.getUrl, plus a
 * body. The body is set either as a multipart entity of string and file parts or as a JSON string.
 * Both builders overwrite the same field, so requestObject returns whichever body was built last.
 */
package com.lorrilio.httpapi;

import com.lorrilio.data.ErrorBean;
import com.lorrilio.view.utils.Log;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class NetData implements Serializable {
	private static final long serialVersionUID = -3249037361794293178L;

	private static final String TAG = NetData.class.getName();

	private Object extraObject;

	public ErrorBean headInfo;

	// 请求的动作
	private NetConst.URL_TARGET target;
	// 请求的body
	private Object requestBody;

	public NetData(NetConst.URL_TARGET target) {
		super();
		this.target = target;
	}

	public NetData() {

	}

	public NetData(NetConst.URL_TARGET target, Object requestBody) {
		super();
		this.target = target;
		this.requestBody = requestBody;
	}

	public NetConst.URL_TARGET getAction() {
		return target;
	}

	public void buildEntityRequest(Map<String, String> uploadStrings,
			Map<String, File> uploadFiles) {
		MpartEntity multi = new MpartEntity();
		// A string part with an encoding error is skipped with its trace printed. Any other
		// exception, including one from a null map, stops the loops silently, yet the partly
		// filled entity is still stored.
		try {
			// 字符参数
			for (Map.Entry<String, String> entry : uploadStrings.entrySet()) {
				try {
					multi.addPart(entry.getKey(), new StringBody(entry
							.getValue(), Charset.forName("UTF-8")));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}
			// 文件参数
			for (Map.Entry<String, File> entry : uploadFiles.entrySet()) {
				multi.addPart(entry.getKey(), new FileBody(entry.getValue()));
			}

		} catch (Exception e) {

		}
		this.requestBody = multi;

	}

	public void buildJsonRequest(String jsonBody) {
		this.requestBody = jsonBody;
	}

	/**
	 * Puts a slash between the keys, with none before the first or after the last, and appends the
	 * result directly to the target URL. For example, keys [a, b] give getUrl(target) + "a/b"; an
	 * empty list gives the bare URL.
	 */
	public String buildOnKeyRequest(ArrayList<String> list) {
		int length = list.size();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			if (i == 0) {
				if (i == length - 1) {
					sb.append(list.get(i));
				} else {
					sb.append(list.get(i) + "/");
				}

			} else {
				if (i == length - 1) {
					sb.append(list.get(i));
				} else {
					sb.append(list.get(i) + "/");
				}

			}
		}
		String keys = sb.toString();
		Log.d(TAG, "" + keys);
		return NetConst.getUrl(target) + keys;
	}

	public Object getExtraObject() {
		return extraObject;
	}

	public void setExtraObject(Object extraObject) {
		this.extraObject = extraObject;
	}

	public Object requestObject() {
		return this.requestBody;
	}

}
