/*
 * The body is typed as Object, so any body class, RequestBody among them, can be placed in it.
 */
package com.lorrilio.data;

/**
 * 请求数据 {"head":...,"body":...}
 */
public class RequestInfo {

	public RequestHeader head;
	public Object body;

	public RequestInfo() {
	}

}
