/*
 * Wraps a list of IntentHouseList entries in info, with no logic.
 */
package com.lorrilio.bean;

import java.util.ArrayList;

public class IntentHouseListResult {
	public ArrayList<IntentHouseList> info ;
}
