/*
 * Wraps a list of UI maps and a list of data maps whose values are lists of string maps. clear()
 * empties every nested map and list from the inside out and then drops info.
 */
package com.lorrilio.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class WillHouseListResult {
    public WillHouseList info;

    /**
     * Empties the structures in place, so any other holder of these same lists or maps sees them
     * emptied as well.
     */
    public void clear() {
        if (info != null) {
            if (info.UI != null) {
                for (HashMap<String, String> oneMap : info.UI) {
                    oneMap.clear();
                }
                info.UI.clear();
            }

            if (info.data != null) {
                for (HashMap<String, ArrayList<HashMap<String, String>>> treeMap : info.data) {
                    Set<String> set = treeMap.keySet();
                    Iterator<String> iter = set.iterator();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        ArrayList<HashMap<String, String>> valueList = treeMap.get(key);
                        if (valueList != null) {
                            for (HashMap<String, String> map : valueList) {
                                map.clear();
                            }
                            valueList.clear();
                        }
                    }
                    treeMap.clear();
                }
                info.data.clear();
            }
            // Later calls to clear find info null and do nothing.
            info = null;
        }
    }

    public class WillHouseList {
        public ArrayList<HashMap<String, String>> UI;
        public ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> data;
    }
}
