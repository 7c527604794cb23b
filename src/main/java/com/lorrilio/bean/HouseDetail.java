/*
 * Wraps a list of Detail records in info. Each Detail is a Serializable set of public fields for
 * one house: codes for project, group, building, unit, floor and room, prices and areas, state and
 * sales-agent fields, counters and remarks. HouseDetailResult holds a single Detail, and
 * HouseGroupInfo groups lists of them into rows by floor_code.
 */
package com.lorrilio.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class HouseDetail {
	
	public ArrayList<Detail> info ;
	
	public class Detail implements Serializable{
        private static final long serialVersionUID = -7112673037940187814L;

        public String id ;

        public int trans_cnt ;

        public String house_str ;

        public String house_fulname ;

        public String house_code ;

        public String group_code ;

        public String unit_code ;

        public String room_code ;

        public String pro_code ;

        public String pro_name ;

        public String dev_code ;

        public String house_cts_id ;

        public String file_no ;

        public String order_code ;

        public String building_code ;

        /**
         * HouseGroupInfo.getHouseGroup uses this as the key that splits houses into floor rows,
         * and a null value forms a row of its own.
         */
        public String floor_code ;

        public String house_class ;

        public double house_price ;

        public double total_price ;

        public String house_state ;

        public String house_type ;

        public String house_face ;

        public String sales_agent_code ;

        public String sales_agent_name ;

        public String last_user_id ;

        public String house_decor ;

        public String last_cal_time ;

        public String house_pic ;

        public int total_cals ;

        public int today_cals ;

        public float room_area ;

        public float house_area ;

        public String last_lock_time ;

        public String house_remark ;

        public String house_haggle ;

        public String sales_view_on ;
    }
}
