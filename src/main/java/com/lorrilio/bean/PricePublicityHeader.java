/*
 * Maps string keys to lists of PublicityInfo, each holding project and building names and codes.
 */
package com.lorrilio.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class PricePublicityHeader {

    public class PublicityInfo{
        public String pro_name ;
        public String pro_code ;
        public String building_code ;
        public String building_name ;
    }

    public HashMap<String, ArrayList<PublicityInfo>> info ;
}
