/*
 * Groups IntentHousCustomer entries in lists under type and num strings.
 */
package com.lorrilio.bean;

import java.util.ArrayList;

public class IntentHouseGroup {
	public String type ;
	public String num ;
	public ArrayList<IntentHousCustomer> lists ;
}
