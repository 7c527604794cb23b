/*
 * Exposes the state part of a response as a public ErrorBean field, which is null until it is set.
 */
package com.lorrilio.data;

/**
 * 返回结果的公共部分 {"state":{"code","msg"},"info":...}
 */
public class BaseResult {

	public ErrorBean state;

}
