package com.lorrilio.bean;

import android.text.TextUtils;

import com.lorrilio.view.utils.OtherUtils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 带看明细------意向房源数\小计
 * 
 */
public class UserDetailResult implements Serializable{

    /**
     * 客户编号id  defalut-不能为空 client_name 客户名字    #flag 是否星标客
    client_sour  客户来源   client_sour  渠道来源 client_level 客户级别  #flag
    client_ask 客户要求 #mc wx 微信 #mobile   #sex 1-男 2-女 #year 年 #month 月 #day 日 #email 
     #country 国家 #province 省/直辖市 #city 市/区 #dist 街道 #adress 通讯地址 #qq    #microblog 微博 #cuscore 客户评价 #ugencyLevel 紧急度 #clientType 1-带方 2-买方 3-租方
    
     */
    private static final long   serialVersionUID = -8126390715599722519L;
    /**
     * Values are untyped. Numbers can arrive as Double, which getValue reformats before returning.
     */
    public HashMap<String,?> info;
    
    /**
     * 获取key对应的值，没有时返回空串
     * @return
     */
    public String getValue(String key){
    	String res = "";
    	if(OtherUtils.isMapEmpty(info)){
    		return res;
    	}
    	Object obj = info.get(key);
        // Double values go through OtherUtils formatting rather than String.valueOf, which would
        // turn 3.0 into "3.0".
        if(obj instanceof Double){
            res = OtherUtils.doubleToStr(OtherUtils.strTodouble(String.valueOf(obj)));
        }else{
            res = String.valueOf(obj);
        }

    	// String.valueOf(null) yields "null", so an absent key, and a stored string "null", both
    	// come back as "".
    	if(res == null || res.equals("null")){
    		res = "";
    	}
    	return res;
    }
    
    /**
     * Parsed through double, so the (int) cast drops any fraction: 3.7 becomes 3. The boxed result
     * is never null.
     */
    public Integer getIntValue(String key){
    	String res = getValue(key);
    	return (int) OtherUtils.strTodouble(res);
    }
    /**
     * 获取时间戳
     * @return
     */
    public long getLongValue(String key){
    	// A value with a decimal point, e.g. "1.5", fails Long.parseLong and yields 0.
    	String res = getValue(key);
    	long resLong = 0;
    	if(!TextUtils.isEmpty(res)){
    		try{
    			resLong = Long.parseLong(res);
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    	return resLong;
    }
}
