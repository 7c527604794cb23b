/*
 * Has no fields or state, so an instance serves as a body that carries no parameters.
 */
package com.lorrilio.data;

/**
 * 空的请求体，序列化为 {}
 */
public class RequestBody {

	public RequestBody() {
	}

}
