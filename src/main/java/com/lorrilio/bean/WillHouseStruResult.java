/*
 * info maps a key to a list of project and building code and name records.
 */
package com.lorrilio.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class WillHouseStruResult {
    public HashMap<String, ArrayList<WillHouseStru>> info;

    public class WillHouseStru {
        public String pro_code;
        public String pro_name;
        public String building_code;
        public String building_name;
    }
}
