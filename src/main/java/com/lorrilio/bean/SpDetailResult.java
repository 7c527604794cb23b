/*
 * Response wrapper whose info carries a single TranInfo record.
 */
package com.lorrilio.bean;

public class SpDetailResult {
	public TranInfo info;
}
