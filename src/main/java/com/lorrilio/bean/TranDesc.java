/*
 * Name and count pair for one transaction detail line.
 */
package com.lorrilio.bean;

/**
 * 成交明细
 * 
 */
public class TranDesc {
	public String name;
	public String cnt;
}
