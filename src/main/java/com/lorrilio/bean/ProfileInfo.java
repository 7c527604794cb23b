/*
 * Plain triple of name, value and must strings, with no logic.
 */
package com.lorrilio.bean;

public class ProfileInfo {

	public String name ;

	public String value ;

	public String must ;
}
