/*
 * Holds the shared parameter dictionaries returned per project (小区) code and answers lookups
 * against the one for the current project. getSysDict picks the SYSDict for App's current project
 * code, getSysInfo narrows it to one SysInfo through toSysInfo, and getSysInfoValue or
 * getSysInfoValues then read that SysInfo's value map. getCalContent and getProDictValue start
 * from the same SYSDict but read cal_content and pro_dict_new instead. Only getWillHouseCnt takes
 * the project code as an argument, so every other lookup gives different answers once App's
 * project code changes.
 */
package com.lorrilio.bean;

import android.text.TextUtils;

import com.lorrilio.view.App;
import com.lorrilio.view.utils.OtherUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 通用参数字典话
 */
public class SYSDictResult {
    /**
     * Keyed by project code; the entry for the current code is what all lookups except
     * getWillHouseCnt read.
     */
    public HashMap<String, SYSDict> info;

    /**
     * One project's dictionaries, one SysInfo per dictionary name plus the nested profile list and
     * the price conversion map.
     */
    public class SYSDict {
        public String              will_house_cnt;
        public SysInfo             house_str;    // 房屋规格
        public SysInfo             house_state;    // 房屋状态
        public SysInfo             tran_type;    // 成交类型
        public SysInfo             pay_type;    // 付款方式
        public SysInfo             bank_rates;     // 利率
        public SysInfo             house_face;     // 房屋朝向
        public SysInfo             house_decor;     // 房屋装修
        public SysInfo             house_haggle;     // 房屋议价
        public SysInfo             notify_type;     // 消息类型
        public SysInfo             add_tran_type;  // 增量成交类型
        public SysInfo             modify_house_state; // 房屋状态修改后
        public SysInfo             seeflag;
        public SysInfo             finsh_effect;     // 带看完成效果
        public SysInfo             msg_type;     // 消息类型
        public SysInfo             dis_type;     // 放弃类型
        public SysInfo             state;     // 客户状态
        public SysInfo             dis_state;     // 放弃客户状态
        public SysInfo             dis_cons;
        public SysInfo             finsh_state;    // 带看完成类型
        public SysInfo             comm_class;     // 评语类别
        public SysInfo             comm_effect;     // 带看评语效果
        public SysInfo             send_type; // 默认是短信  1 短信 2 电话
        public SysInfo             user_type; // 客户属性1-普通客户 2-内部客户
        public SysInfo             send_flag;
        public SysInfo             comm_type;
        public SysInfo             notify_state;//消息状态
        public SysInfo             plans_type;//销售参谋-事件分类
        /**
         * getProDictValue reads this as: a list of maps, then the list under each map's first key,
         * then maps holding the sysTypeKey, then a profile whose value maps a code to an entry with
         * a "name".
         */
        public ArrayList<HashMap<String, ArrayList<HashMap<String, PersonalProfile>>>> pro_dict_new;
        public HashMap<String, String> cal_content;// 出售要价换算

        /**
         * Maps only eleven names to fields: house_str, house_state, tran_type, pay_type,
         * bank_rates, house_face, house_decor, house_haggle, notify_type, add_tran_type and
         * modify_house_state. Any other name, including seeflag, msg_type or state, and a null
         * key, gives null, so getSysInfo treats those dictionaries as missing.
         */
        public SysInfo toSysInfo(String key) {
            if (TextUtils.equals(key, "house_str")) {
                return house_str;
            } else if (TextUtils.equals(key, "house_state")) {
                return house_state;
            } else if (TextUtils.equals(key, "tran_type")) {
                return tran_type;
            } else if (TextUtils.equals(key, "pay_type")) {
                return pay_type;
            } else if (TextUtils.equals(key, "bank_rates")) {
                return bank_rates;
            } else if (TextUtils.equals(key, "house_face")) {
                return house_face;
            } else if (TextUtils.equals(key, "house_decor")) {
                return house_decor;
            } else if (TextUtils.equals(key, "house_haggle")) {
                return house_haggle;
            } else if (TextUtils.equals(key, "notify_type")) {
                return notify_type;
            } else if (TextUtils.equals(key, "add_tran_type")) {
                return add_tran_type;
            } else if (TextUtils.equals(key, "modify_house_state")) {
                return modify_house_state;
            } else {
                return null;
            }
        }

    }

    /**
     * value maps a code to its text; getSysInfoValue reads single entries and getSysInfoValues
     * hands out the whole map.
     */
    public class SysInfo {
        public String                 name;
        public String                 type;
        public HashMap<String, String> value;
    }


    /**
     * Returns null when info is null or holds no entry for the project code App reports at the
     * moment of the call.
     */
    public SYSDict getSysDict() {
        if (info == null) {
            return null;
        }
        String pro_code = App.getInstance().getProCode();
        return info.get(pro_code);
    }

    /**
     * Null either when there is no dictionary for the current project or when toSysInfo does not
     * know the type name.
     */
    public SysInfo getSysInfo(String type) {
        SYSDict sys = getSysDict();
        if (sys == null) {
            return null;
        }
        return sys.toSysInfo(type);
    }

    /**
     * Never returns null: a missing dictionary, an unknown type, an empty map, an absent key or an
     * empty value all give "". For example, with value {"1":"A"}, key "1" gives "A" and key "2"
     * gives "".
     */
    public String getSysInfoValue(String type, String key) {
        String res = "";
        SysInfo sys = getSysInfo(type);
        if (sys == null) {
            return "";
        }
        if (sys.value == null || sys.value.size()==0) {
            return res;
        }

        res = sys.value.get(key);
        // isEmpty covers both the null from an absent key and a stored empty string.
        if (TextUtils.isEmpty(res)) {
            res = "";
        }

        return res;
    }

    /**
     * Returns the stored map itself rather than a copy, or null, so a caller that changes it
     * changes the dictionary.
     */
    public  HashMap<String, String> getSysInfoValues(String type) {
        SysInfo sys = getSysInfo(type);
        if (sys == null ) {
            return null;
        } else {
            return sys.value;
        }

    }


    /**
     * Gives "" when there is no dictionary or cal_content is null or empty, but an absent key
     * returns the lookup result unchanged, which is null.
     */
    public String getCalContent(String key) {
        String res = "";
        SYSDict sys = getSysDict();
        if (sys == null) {
            return res;
        }
        if (sys.cal_content == null || sys.cal_content.size()==0) {
            return res;
        }

        res = sys.cal_content.get(key);
        return res;
    }

    /**
     * 类-真实客户-----个人资料
     */
    public class PersonalProfile  implements Serializable {
        private static final long                                serialVersionUID = 2014435221736612436L;
        public String                                            name;
        public String                                            code;
        public String                                            type;
        public String                                            edit;
        public String                                            del;
        public String                                            must;
        public String                                            cts_name;
        /**
         * Keyed by entry code; getProDictValue reads the "name" value of the inner map it finds
         * here.
         */
        public HashMap<String, HashMap<String, ?>>               value;// 租、购
    }

    public class ValueInfo implements Serializable {
        private static final long serialVersionUID = 1505598893913143283L;
        public String del;
        public String name;
    }


    /**
     * Looks up the "name" of the entry {@code code} in the first profile
     * whose map contains {@code sysTypeKey}.
     */
    public String getProDictValue(String sysTypeKey, String code) {

        String res = "";
        SYSDict sys = getSysDict();
        if (sys == null) {
            return res;
        }
        // Falls through to "" when the profile list has no elements.
        int proSize = OtherUtils.listSize(sys.pro_dict_new);
        if (proSize == 0) {
            return res;
        }
        for (int i = 0; i < proSize; i++) {
            HashMap<String, ArrayList<HashMap<String, PersonalProfile>>> proObject = sys.pro_dict_new.get(i);
            if (OtherUtils.isMapEmpty(proObject)) {
                continue;
            }
            // Reads only the list under whichever key the key set yields first; HashMap order is
            // not fixed, so the result is predictable only when each outer map has a single key.
            ArrayList<HashMap<String, PersonalProfile>> profileMaps = proObject.get(proObject.keySet().toArray()[0]);
            if (OtherUtils.listSize(profileMaps) == 0) {
                continue;
            }
            for (int j = 0; j < profileMaps.size(); j++) {// 先取租或购的
                HashMap<String, PersonalProfile> profileMap = profileMaps.get(j);
                if (OtherUtils.isMapEmpty(profileMap)) {
                    continue;
                }
                // The first inner map holding sysTypeKey ends the search. If it has no profile or no
                // entry for code, the result is "" and later maps are not checked.
                if (!profileMap.containsKey(sysTypeKey)) {
                    continue;
                }
                PersonalProfile pro = profileMap.get(sysTypeKey);
                // A matching map with no profile or an empty value map ends the search with "",
                // even if later maps also hold sysTypeKey.
                if (pro == null || OtherUtils.isMapEmpty(pro.value)) {
                    return "";
                }
                HashMap<String, ?> entry = pro.value.get(code);
                if (OtherUtils.isMapEmpty(entry)) {
                    return "";
                } else {
                    // The name is any object and is turned into a string; for entry {"name":"X"}
                    // the result is "X", and a missing name gives "".
                    Object name = entry.get("name");
                    res = name == null ? "" : name.toString();
                    if (TextUtils.isEmpty(res)) {
                        res = "";
                    }
                    return res;
                }

            }
        }
        // Reached only when no inner map holds sysTypeKey.
        return res;
    }

    /**
     * Unlike the other lookups, uses the given project code; returns "" when info or the entry is
     * missing, otherwise the field as stored, which may be null.
     */
    public String getWillHouseCnt(String pro_code) {
        String will_house_cnt = "";
        if (info == null) {
            return will_house_cnt;
        }
        SYSDict sys = info.get(pro_code);
        if (sys == null) {
            return will_house_cnt;
        }
        return sys.will_house_cnt;
    }
}
