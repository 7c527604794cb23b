/*
 * Wraps a list of Group entries in info; each Group carries name, cnt, see_flag and type, all as
 * strings.
 */
package com.lorrilio.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomerGroup {
	
	public ArrayList<Group> info ;
	
	public class Group implements Serializable{
        private static final long serialVersionUID = -8125998198625947743L;
        public String name ;
		public String cnt ;
		public String see_flag ;
		public String type ;
	}
}
