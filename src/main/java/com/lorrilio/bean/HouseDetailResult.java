/*
 * Wraps one HouseDetail.Detail in info, with no logic.
 */
package com.lorrilio.bean;

public class HouseDetailResult {
	public HouseDetail.Detail info ;
}
