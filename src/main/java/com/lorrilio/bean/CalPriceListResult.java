/*
 * Holds a list of CalPrice records in info. Each CalPrice is a flat Serializable set of public
 * fields: ids and names for the user, agent and sales contact, project and location codes from dev
 * down to room, house fields, int type and count fields, double amounts, image urls, a context
 * string and a long cal_time. Nothing is computed here, so readers take values straight from the
 * fields.
 */
package com.lorrilio.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CalPriceListResult {

    /**
     * Left null until assigned, so callers must check it before iterating.
     */
    public ArrayList<CalPrice> info ;

    /**
     * A non-static inner class, so creating one with new needs an enclosing CalPriceListResult
     * instance.
     */
    public class CalPrice implements Serializable{
        private static final long serialVersionUID = -2885068715485477965L;

        public String id ;

        public String user_id ;

        public String user_name ;

        public String user_cts_id ;

        public String agent_code ;

        public String agent_name ;

        public String sales_cts_id ;

        public String sales_name ;

        public String sales_phone ;

        public String pro_code;

        public String pro_name ;

        public String area_name ;

        public String city_name ;

        public String dev_code ;

        public String dev_name ;

        public String group_code;

        public String building_code ;

        public String unit_code;

        public String floor_code;

        public String room_code ;

        public String house_id;

        public String house_str;

        public int pay_type ;

        public String house_pic ;

        public String house_pic_url ;

        public int send_type ;

        public int months;

        /**
         * Amounts are doubles, so sums of them carry binary floating-point rounding.
         */
        public double first_gjj ;

        public double first_bank ;

        public double house_area;

        public String house_class ;

        public double house_price ;

        public double house_total_amount;

        public double total_price ;

        public double debj_lixi ;

        public double debj_yuehuang ;

        public double debx_lixi ;

        public double debx_yuehuang ;

        public double debj_heji ;

        public double debj_yue_dijian ;

        public double debx_heji ;

        public String cal_pic_url ;

        public int send_flag ;

        public String context ;

        public long cal_time ;

        public String house_fullname ;
    }
}
