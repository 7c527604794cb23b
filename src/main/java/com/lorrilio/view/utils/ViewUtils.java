/*
 * Fills a TextView tag from a comma-separated list of dictionary keys, joining each key's display
 * name with spaces. The first overload looks names up through CustomerUtil.getSysVale by
 * dictionary name. The second reads them from a PersonalProfile's value map, or shows the key
 * unchanged for text types. When a name resolves, both show the view and apply styling for the
 * tran_type, m_13 and age dictionaries; otherwise they blank the view and make it INVISIBLE, which
 * keeps its space in the layout.
 */
package com.lorrilio.view.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrilio.bean.SYSDictResult;
import com.lorrilio.view.Cfg;
import com.lorrilio.view.R;

import java.util.HashMap;

/**
 * 标签等使用的view
 */
public class ViewUtils {
    public static void upViewData(Context mContext, TextView tv, String key, String sysdicname) {
        String keyvalue = "";
        // A null or empty key becomes "", which split turns into one empty element, so one lookup
        // with an empty key still happens.
        if(TextUtils.isEmpty(key)){
            key = "";
        }
        String[] keys = key.split(",");
        int size = keys.length;
        for (int i = 0; i < size; i++) {
            String name = CustomerUtil.getSysVale(mContext, sysdicname, keys[i]);
            if (!TextUtils.isEmpty(name)) {
                // The separator is skipped only at the last index, so if the last key has no name
                // a trailing space remains. For example, keys "a,b" with only a named give "A ".
                if (i == size - 1) {
                    keyvalue += name;
                } else {
                    keyvalue += name + " ";
                }
            }
        }
        if (!TextUtils.isEmpty(keyvalue)) {
            tv.setText(keyvalue);
            tv.setVisibility(View.VISIBLE);
            if (TextUtils.equals(sysdicname, "tran_type")) {
                // Background and text color are chosen from the whole key string, not from each
                // key.
                tv.setBackgroundResource(CustomerUtil.getTranTypeResId(key));
                tv.setTextColor(mContext.getResources().getColor(CustomerUtil.getTranTypeTextColor(key)));
            } else if (TextUtils.equals(sysdicname, "m_13")) {
                // Horizontal padding is 4 times Cfg.density pixels on each side, with no vertical
                // padding.
                tv.setPadding((int) (Cfg.density * 4), 0, (int) (Cfg.density * 4), 0);
                tv.setBackgroundResource(R.drawable.solid_t_stroke_dd5555_bg);
                tv.setTextColor(mContext.getResources().getColor(R.color.color_dd5555));
            } else if(TextUtils.equals(sysdicname, "age")) {
                // Age names containing 以上 are shown as they are; other names get 岁 appended, so
                // "20-30" becomes "20-30岁".
                if(keyvalue.contains("以上")){
                    tv.setText(keyvalue);
                } else {
                    tv.setText(keyvalue + "岁");
                }
            }
        } else if(TextUtils.isEmpty(keyvalue)){
            tv.setText("");
            tv.setVisibility(View.INVISIBLE);
        }
    }

    public static void upViewData(Context mContext, TextView tv, String key, SYSDictResult.PersonalProfile file) {
        // Text types show the raw key and return early, leaving visibility and styling unchanged.
        if (TextUtils.equals(file.type, "text-word") || TextUtils.equals(file.type, "text-num")) {
            tv.setText(key);
            return;
        }
        String sysdicname = file.code;
        String keyvalue = "";
        // Unlike the first overload, key is split without a null check, so it must be non-null
        // here.
        String[] keys = key.split(",");
        int size = keys.length;
        // An empty value map hides the view before any key is looked up.
        if(file.value == null || file.value.size() == 0) {
            tv.setText("");
            tv.setVisibility(View.INVISIBLE);
            return;
        }
        for (int i = 0; i < size; i++) {
            HashMap<String, ?> map = file.value.get(keys[i]);
            // Keys with no entry or an empty entry are skipped, which can leave a trailing space
            // from the previous name.
            if(map == null || map.size() == 0) {
                continue;
            }
            // The display name is the "name" entry of the key's map.
            String name = map.get("name").toString();
            if (!TextUtils.isEmpty(name)) {
                if (i == size - 1) {
                    keyvalue += name;
                } else {
                    keyvalue += name + " ";
                }
            }
        }
        if (!TextUtils.isEmpty(keyvalue)) {
            tv.setText(keyvalue);
            tv.setVisibility(View.VISIBLE);
            if (TextUtils.equals(sysdicname, "tran_type")) {
                tv.setBackgroundResource(CustomerUtil.getTranTypeResId(key));
                tv.setTextColor(mContext.getResources().getColor(CustomerUtil.getTranTypeTextColor(key)));
            } else if (TextUtils.equals(sysdicname, "m_13")) {
                tv.setPadding((int) (Cfg.density * 4), 0, (int) (Cfg.density * 4), 0);
                tv.setBackgroundResource(R.drawable.solid_t_stroke_dd5555_bg);
                tv.setTextColor(mContext.getResources().getColor(R.color.color_dd5555));
            } else if(TextUtils.equals(sysdicname, "age")) {
                if(keyvalue.contains("以上")){
                    tv.setText(keyvalue);
                } else {
                    tv.setText(keyvalue + "岁");
                }
            }
        } else if(TextUtils.isEmpty(keyvalue)){
            tv.setText("");
            tv.setVisibility(View.INVISIBLE);
        }
    }

}
