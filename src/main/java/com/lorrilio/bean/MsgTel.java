/*
 * Wraps a list of MsgModel entries in info; each is a Serializable record of id, sales_phone,
 * context and up_time strings.
 */
package com.lorrilio.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MsgTel {
	
	public ArrayList<MsgModel> info ;
	
	public class MsgModel implements Serializable {
		private static final long serialVersionUID = 8805277095336008972L;
		public String id ;
		public String sales_phone ;
		public String context ;
		public String up_time ;
	}
}
