/*
 * Maps string keys to Stru entries, each a group_code with a list of building_code strings.
 */
package com.lorrilio.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class HouseStruResult {
	public class Stru{
		public String group_code ;
		public ArrayList<String> building_code ;
	} ;
	
	public HashMap<String, Stru> info ;
}
