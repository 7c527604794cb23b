/*
 * Maps short code strings to drawable, color and label values, and reads the app's data dictionary
 * from UpdateSysDict's singleton. The dictionary methods share one pattern: fetch the cached
 * SYSDictResult, and when it is null either call updateSys and return an empty value for this call
 * (getSysVale, getSysInfoValues, getCalculatorStr, getWillHouseCnt) or return with nothing added
 * (getSysValue, getSysValueAll). Each dictionary method catches every exception, so callers get an
 * empty, zero or null result instead of a crash. List results go through OtherUtils.sort, so
 * all-digit keys come out in numeric order.
 */
package com.lorrilio.view.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lorrilio.backgroudTask.UpdateSysDict;
import com.lorrilio.bean.SYSDictResult;
import com.lorrilio.view.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomerUtil {

	/**
	 * 返回男、女头像
	 * @param sexAgekey
	 * @return
	 */
	public static int getAgeResId(String sexAgekey){
		// Keys starting with 1 select icon_man_* drawables and keys starting with 2 select
		// icon_female_*. The bare key "2" maps like "21". Null or any unknown key keeps this
		// default, which is the same as for "11".
		int id = R.drawable.icon_man_1825_head;
         // TextUtils.equals accepts null on either side, so a null key never throws here.
         if(TextUtils.equals(sexAgekey, "11")){
			id =  R.drawable.icon_man_1825_head;
		}else  if(TextUtils.equals(sexAgekey, "12")){
			id =   R.drawable.icon_man_2530_head;
		}else  if(TextUtils.equals(sexAgekey, "13")){
			id =   R.drawable.icon_man_3040_head;
		}else  if(TextUtils.equals(sexAgekey, "14")){
			id =   R.drawable.icon_man_4050_head;
		}else  if(TextUtils.equals(sexAgekey, "15")){
			id =   R.drawable.icon_man_50over_head;
		}else  if(TextUtils.equals(sexAgekey, "21")){
			id =   R.drawable.icon_female_1825_head;
		}else  if(TextUtils.equals(sexAgekey, "22")){
			id =   R.drawable.icon_female_2530_head;
		}else  if(TextUtils.equals(sexAgekey, "23")){
			id =   R.drawable.icon_female_3040_head;
		}else  if(TextUtils.equals(sexAgekey, "24")){
			id =   R.drawable.icon_female_4050_head;
		}else  if(TextUtils.equals(sexAgekey, "25")){
			id =   R.drawable.icon_female_50over_head;
		}else  if(TextUtils.equals(sexAgekey, "2")){
			id =   R.drawable.icon_female_1825_head;
		}
      return id;
	}

	/**
	 * 根据状态返回背景资源ID
	 * @param trankey
	 * @return
	 */
	public static int getTranTypeResId(String trankey){
		// getTranTypeTextColor uses the same keys with matching color suffixes, so a new state
		// needs an entry in both methods. "1" and any unknown key share the grey pair.
		int id = R.drawable.solid_t_stroke_7d7d7d_bg;
	       if(TextUtils.equals(trankey, "1")){
	    	   id =  R.drawable.solid_t_stroke_7d7d7d_bg;
	       }else if(TextUtils.equals(trankey, "2")){
	    	   id =  R.drawable.solid_t_stroke_ef742a_bg;
	       }else if(TextUtils.equals(trankey, "3")){
	    	   id =  R.drawable.solid_t_stroke_33be6e_bg;
	       }else if(TextUtils.equals(trankey, "4")){
	    	   id =  R.drawable.solid_t_stroke_dd5555_bg;
	       }
	       return id;
	}
	/**
	 * 根据状态转换颜色ID
	 * @param trankey
	 * @return
	 */
	public static int getTranTypeTextColor(String trankey){
		int color = R.color.color_7d7d7d;
       if(TextUtils.equals(trankey, "1")){
    	   color = R.color.color_7d7d7d;
       }else if(TextUtils.equals(trankey, "2")){
    	   color = R.color.color_ef742a;
       }else if(TextUtils.equals(trankey, "3")){
    	   color = R.color.color_33be6e;
       }else if(TextUtils.equals(trankey, "4")){
    	   color = R.color.color_dd5555;
       }
       return color;
	}
	
	/**
     * 未审核的是0,审核通过的是1,审核未通过是2
     * @param state
     * @return
     */
    public static String getCheckState(String state){
    	// Null or any code other than 0, 1 or 2 gives an empty label rather than an error.
    	String str = "";
    	if(TextUtils.equals("0", state)){
    		str = "待审核";
    	}else if(TextUtils.equals("1", state)){
    		str = "通过";
    	}else if(TextUtils.equals("2", state)){
    		str = "未通过";
    	}
    	return str;
    }
    
    /**
     * 获取项目数据字典的值
     * @param context
     * @param key
     * @param value
     */
    public static String getSysVale(Context context,String key,String value){
    	// Stays empty unless a lookup succeeds; this is also what a caller gets on a call that
    	// only triggers a refresh.
    	String result = "";
    	try {
    		SYSDictResult dictResult = UpdateSysDict.getInstance().getSysDict(context);
    		// When no dictionary is cached, this starts updateSys and returns "" for this call, so
    		// the caller has to ask again later to get a value.
    		if(dictResult == null){
    			UpdateSysDict.getInstance().updateSys(context);
    		}else{
    			SYSDictResult.SYSDict sysDict = dictResult.getSysDict();
    			if(sysDict == null){
    				return result;
    			}
    			// A key found among the system entries is read through getSysInfoValue. Any other
    			// key is treated as a project entry and read through getProDictValue.
    			SYSDictResult.SysInfo sysInfo = sysDict.toSysInfo(key);
    			if(sysInfo == null){
    				result = dictResult.getProDictValue(key, value);
    			}else{
    				result = dictResult.getSysInfoValue(key, value);
    			}
    		}
    	}catch (Exception e) {
			// Any failure inside the lookup, such as a malformed dictionary, ends in the empty
			// result.
			e.printStackTrace();
		}
    	return result;
    }
    
    /**
     * 获取项目数据字典
     * @param mContext
     * @param values
     * @param keys 
     * @param sysTypeKey
     */
    public static void getSysValue(Context mContext,ArrayList<String> values,ArrayList<String> keys,String sysTypeKey) {
    	// Results are appended in pairs: keys gets each key and values the label at
    	// the same index. Neither list is cleared first. Unlike getSysVale, a missing dictionary
    	// does not start a refresh.
    	try {
    		SYSDictResult dictResult = UpdateSysDict.getInstance().getSysDict(
    				mContext);
    		// A missing dictionary, or one without a SYSDict, leaves both lists untouched.
    		SYSDictResult.SYSDict sysDict = dictResult == null ? null : dictResult.getSysDict();
    		if (sysDict != null) {
    			// Same split as getSysVale: a null sysInfo means sysTypeKey is looked up among the
    			// project entries in pro_dict_new; otherwise the system entry's own map is listed.
    			SYSDictResult.SysInfo sysInfo = sysDict.toSysInfo(sysTypeKey);
    			if (sysInfo == null) {
    				int proSize = OtherUtils.listSize(sysDict.pro_dict_new);
    				if(proSize == 0){
    					return;
    				}
    				for (int i = 0; i < proSize; i++) {
    					//从新的列表汇总而的数据中去获取值
    					HashMap<String, ArrayList<HashMap<String, SYSDictResult.PersonalProfile>>> proObject = sysDict.pro_dict_new.get(i);
    					if(OtherUtils.isMapEmpty(proObject)){
    						continue;
    					}
    					// Only the first key that the map's keySet yields is read, so each
    					// pro_dict_new entry is expected to hold a single type key.
    					String typeKey = (String) proObject.keySet().toArray()[0];
    					ArrayList<HashMap<String, SYSDictResult.PersonalProfile>> sysinfolist = proObject.get(typeKey);
    					if(OtherUtils.listSize(sysinfolist) == 0){
    						continue;
    					}
    					for (int j = 0; j < sysinfolist.size(); j++) {
    						HashMap<String, SYSDictResult.PersonalProfile> tempmap = sysinfolist.get(j);
    						if(OtherUtils.isMapEmpty(tempmap)){
    							continue;
    						}
    						// Every profile map holding sysTypeKey contributes, so a key that
    						// appears under several entries is appended more than once.
    						if(tempmap.containsKey(sysTypeKey)){
    							SYSDictResult.PersonalProfile personalProfile = tempmap.get(sysTypeKey);
    							// A matching profile that is null or has no values ends the whole
    							// method, even if later entries would have matched. Pairs already
    							// appended stay in the lists.
    							if(personalProfile == null || OtherUtils.isMapEmpty(personalProfile.value)){
    								return;
    							}
    							Object[] vKeys = personalProfile.value.keySet().toArray();//vKeys为所有Key的集合
    							// Sorting puts all-digit keys such as "2", "10", "1" in numeric
    							// order (1, 2, 10); mixed keys sort as strings.
    							vKeys = OtherUtils.sort(vKeys);
    							
    							for (int h = 0; h < vKeys.length; h++) {
    								String vkey = (String) vKeys[h];
    								HashMap<String,?> temp = personalProfile.value.get(vkey);
    								if(OtherUtils.isMapEmpty(temp)){
    									continue;
    								}
    								// A value map without "name" or "del" throws here, and the
    								// outer catch then stops the scan with the pairs collected so
    								// far.
    								String name = temp.get("name").toString();
    								String del = temp.get("del").toString();
    								// Only entries whose del is exactly "no" and whose name is
    								// non-empty are listed; an entry with del "yes", for example,
    								// is skipped.
    								if(TextUtils.isEmpty(name) || !del.equals("no")){
    									continue;
    								}
    								keys.add(vkey);
    								values.add(name);
    							}
    						}
    					}
    				}
    			} else {
    				// System entries map each key straight to its label, so no del flag is
    				// checked. An empty key is skipped, but a null label is still appended.
    				HashMap<String, String> tempsysvalue = sysInfo.value;
    				if(OtherUtils.isMapEmpty(tempsysvalue)){
    					return;
    				}
    				Object[] vKeys = tempsysvalue.keySet().toArray();  
    				vKeys = OtherUtils.sort(vKeys);
    				for(int i=0;i<vKeys.length;i++){
    					String vkey = String.valueOf(vKeys[i]);
    					if(TextUtils.isEmpty(vkey)){
    						continue;
    					}
    					keys.add(vkey);
    					values.add(tempsysvalue.get(vkey));
    				}
    			}
    		}
    	}catch (Exception e) {
			 e.printStackTrace();
		}
    }
    
    
    /**
     * 获取项目数据字典
     * @param mContext
     * @param values
     * @param keys
     * @param sysTypeKey
     */
    public static void getSysValueAll(Context mContext,ArrayList<String> values,ArrayList<String> keys,String sysTypeKey) {
    	// Same walk as getSysValue, with the same early returns and first-key rule, except that
    	// the del flag is ignored, so entries marked deleted are listed too.
    	try {
    		SYSDictResult dictResult = UpdateSysDict.getInstance().getSysDict(
    				mContext);
    		SYSDictResult.SYSDict sysDict = dictResult == null ? null : dictResult.getSysDict();
    		if (sysDict != null) {
    			SYSDictResult.SysInfo sysInfo = sysDict.toSysInfo(sysTypeKey);
    			if (sysInfo == null) {
    				int proSize = OtherUtils.listSize(sysDict.pro_dict_new);
    				if(proSize == 0){
    					return;
    				}
    				for (int i = 0; i < proSize; i++) {
    					//从新的列表汇总而的数据中去获取值
    					HashMap<String, ArrayList<HashMap<String, SYSDictResult.PersonalProfile>>> proObject = sysDict.pro_dict_new.get(i);
    					if(OtherUtils.isMapEmpty(proObject)){
    						continue;
    					}
    					String typeKey = (String) proObject.keySet().toArray()[0];
    					ArrayList<HashMap<String, SYSDictResult.PersonalProfile>> sysinfolist = proObject.get(typeKey);
    					if(OtherUtils.listSize(sysinfolist) == 0){
    						continue;
    					}
    					for (int j = 0; j < sysinfolist.size(); j++) {
    						HashMap<String, SYSDictResult.PersonalProfile> tempmap = sysinfolist.get(j);
    						if(OtherUtils.isMapEmpty(tempmap)){
    							continue;
    						}
    						if(tempmap.containsKey(sysTypeKey)){
    							SYSDictResult.PersonalProfile personalProfile = tempmap.get(sysTypeKey);
    							if(personalProfile == null || OtherUtils.isMapEmpty(personalProfile.value)){
    								return;
    							}
    							Object[] vKeys = personalProfile.value.keySet().toArray();//vKeys为所有Key的集合
    							vKeys = OtherUtils.sort(vKeys);
    							for (int h = 0; h < vKeys.length; h++) {
    								String vkey = (String) vKeys[h];
    								HashMap<String,?> temp = personalProfile.value.get(vkey);
    								if(OtherUtils.isMapEmpty(temp)){
    									continue;
    								}
    								// Without the del check, only an empty name excludes an entry.
    								// A missing name still throws into the outer catch.
    								String name = temp.get("name").toString();
    								if(TextUtils.isEmpty(name)){
    									continue;
    								}
    								keys.add(vkey);
    								values.add(name);
    							}
    						}
    					}
    				}
    			} else {
    				HashMap<String, String> tempsysvalue = sysInfo.value;
    				if(OtherUtils.isMapEmpty(tempsysvalue)){
    					return;
    				}
    				Object[] vKeys = tempsysvalue.keySet().toArray();  
    				vKeys = OtherUtils.sort(vKeys);
    				for(int i=0;i<vKeys.length;i++){
    					String vkey = String.valueOf(vKeys[i]);
    					if(TextUtils.isEmpty(vkey)){
    						continue;
    					}
    					keys.add(vkey);
    					values.add(tempsysvalue.get(vkey));
    				}
    			}
    		}
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * 获取项目数据字典的所有值
     * @param ctx
     * @param key
     * @return
     */
    public static HashMap<String, String> getSysInfoValues(Context ctx,String key){
    	// Unlike the string lookups, this returns null rather than an empty map when the
    	// dictionary is missing or the lookup fails.
    	HashMap<String, String> values = null;
    	try {
    		SYSDictResult sysDict = UpdateSysDict.getInstance().getSysDict(ctx);
    		if(sysDict == null){
    			UpdateSysDict.getInstance().updateSys(ctx);
    		}else {
    			values = sysDict.getSysInfoValues(key);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return values;
    }
    
    /**
     * 获取计算公式说明
     * @param mContext
     * @param pro_code
     * @return
     */
    public static String getCalculatorStr(Context mContext,String pro_code){
    	String result = "";
    	try {
    		SYSDictResult sysDict = UpdateSysDict.getInstance().getSysDict(mContext);
    		if(sysDict == null){
    			UpdateSysDict.getInstance().updateSys(mContext);
    		}else {
    			result = sysDict.getCalContent(pro_code);
    			// A null or empty formula text from getCalContent is normalised to "", so callers
    			// can use the result without a null check.
    			if(TextUtils.isEmpty(result)){
    				result = "";
    			}
    		}
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
    	return result;
    }
    
    /**
     * Reads the count stored for pro_code as text and rounds it to an int. With no dictionary it
     * starts updateSys and returns 0.
     */
    public static int getWillHouseCnt(Context mContext,String pro_code){
    	int houseCnt = 0;
    	try {
    		SYSDictResult sysDict = UpdateSysDict.getInstance().getSysDict(mContext);
    		if(sysDict == null){
    			UpdateSysDict.getInstance().updateSys(mContext);
    		}else{
    			String cntStr = sysDict.getWillHouseCnt(pro_code);
				// Text that is empty or not a number becomes 0. Otherwise the value is rounded
				// half-even by doubleToInt, e.g. "3.6" gives 4 and "2.5" gives 2.
				houseCnt = OtherUtils.doubleToInt(OtherUtils.strTodouble(cntStr));
    		}
    	}catch (Exception e) {
    		e.printStackTrace();
		}
    	return houseCnt;
    }

}
