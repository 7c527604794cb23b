/*
 * Turns a JSON response string into typed result objects for a NetData request, using one Gson
 * instance held by a singleton. parser first decodes the common BaseResult header and stores its
 * state on the NetData. The request's action then picks the class that the same string is decoded
 * into again, and that object is attached with setExtraObject. On a failed state only a few action
 * and code pairs attach an object; parseJson decodes only the header.
 */
package com.lorrilio.parser;

import com.lorrilio.bean.AddCustomerResult;
import com.lorrilio.bean.CalPriceListResult;
import com.lorrilio.bean.CustomerGroup;
import com.lorrilio.bean.CustomerResult;
import com.lorrilio.bean.CustomerTel;
import com.lorrilio.bean.HouseDetailResult;
import com.lorrilio.bean.HouseGroupInfo;
import com.lorrilio.bean.HouseStruResult;
import com.lorrilio.bean.IntentHouseListResult;
import com.lorrilio.bean.LoginResult;
import com.lorrilio.bean.MsgTel;
import com.lorrilio.bean.OpenHouseData;
import com.lorrilio.bean.OpenHouseDetail;
import com.lorrilio.bean.OpenHouseResult;
import com.lorrilio.bean.PricePublicityHeader;
import com.lorrilio.bean.ProDiscountResult;
import com.lorrilio.bean.SYSDictResult;
import com.lorrilio.bean.SpDetailResult;
import com.lorrilio.bean.SysMessageResult;
import com.lorrilio.bean.TargetResult;
import com.lorrilio.bean.TranDetailResult;
import com.lorrilio.bean.UpFileResult;
import com.lorrilio.bean.UpVersionResult;
import com.lorrilio.bean.UserDetail;
import com.lorrilio.bean.UserDetailResult;
import com.lorrilio.bean.WillHouseListResult;
import com.lorrilio.bean.WillHouseStruResult;
import com.lorrilio.data.BaseResult;
import com.lorrilio.httpapi.NetConst.URL_TARGET;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.view.utils.Log;
import com.google.gson.Gson;

public class NetDataParser {
	/**
	 * Created eagerly when the class loads; getDef returns this same instance, so every caller
	 * shares one parser and one Gson.
	 */
	public static NetDataParser NDP = new NetDataParser();
	/**
	 * Used by both parser and parseJson; set once in the private constructor.
	 */
	private Gson mGson;

	private NetDataParser(){
		mGson = new Gson();
	}

	String TAG=NetDataParser.class.getSimpleName();

	public static NetDataParser getDef(){
		return NDP;
	}

	/**
	 * Changes baseData in place: headInfo is set from the header before any branch runs, and the
	 * typed result is attached per action. The JSON must decode to a BaseResult with a non-null
	 * state, or the state access throws and is rewrapped below.
	 */
	public NetData parser(NetData baseData, String jsonStr) throws Exception {
		try {
			// This first pass reads only the shared header fields; the full string is decoded a
			// second time below into the class chosen by the action.
			BaseResult br = mGson.fromJson(jsonStr, BaseResult.class);
			baseData.headInfo = br.state;

			if (br.state.isFailed()) {// 失败
				// 查询版本
				if (baseData.getAction() == URL_TARGET.CHECK_VERSION) {
					// For a version check, only failure code 800001 attaches an UpVersionResult;
					// any other failure code leaves the extra object unset.
					if (br.state.code == 800001) {
						UpVersionResult res = mGson.fromJson(jsonStr, UpVersionResult.class);
						baseData.setExtraObject(res);
					}
				} else if (baseData.getAction() == URL_TARGET.HAS_USER) {
					//有用户
					if (br.state.code == 200001||br.state.code==200002) {
						// For HAS_USER, codes 200001 and 200002 both attach a UserDetail, while
						// ADD_ONE_USER below attaches one only for 200001.
						UserDetail res = mGson.fromJson(jsonStr,UserDetail.class);
						baseData.setExtraObject(res);
					}
				} else if (baseData.getAction() == URL_TARGET.ADD_ONE_USER) {
					if (br.state.code == 200001) {
						UserDetail res = mGson.fromJson(jsonStr,UserDetail.class);
						baseData.setExtraObject(res);
					}
					//添加用户(可能有重复的情况)
				}
				// A failed state with an action or code not matched above returns with only
				// headInfo set.
				return baseData;
			} else {// 成功,服务器返回对象结果
				// Stays null for any action not listed below, so setExtraObject is then called
				// with null.
				Object res = null;
				if (baseData.getAction() == URL_TARGET.LOGIN||baseData.getAction()==URL_TARGET.TODO_INFO) {
					res = mGson.fromJson(jsonStr, LoginResult.class);
				}else if (baseData.getAction() == URL_TARGET.SYS_DICT) {
					res = mGson.fromJson(jsonStr, SYSDictResult.class);
				}else if (baseData.getAction() == URL_TARGET.CHECK_VERSION) {//更新版本
					// CHECK_VERSION decodes to UpVersionResult here on success and also above on
					// failure code 800001, so its callback sees the same type in both cases.
					res=mGson.fromJson(jsonStr,UpVersionResult.class);
				}else if (baseData.getAction() == URL_TARGET.TIXING||baseData.getAction() == URL_TARGET.YEJI
						||baseData.getAction() == URL_TARGET.CUS_LIST||baseData.getAction() == URL_TARGET.FIND_USER_COND) {
					res = mGson.fromJson(jsonStr, CustomerResult.class);
				} else if (baseData.getAction() == URL_TARGET.CUS_CLASS) {
					res = mGson.fromJson(jsonStr, CustomerGroup.class);
				} else if (baseData.getAction() == URL_TARGET.USER_CALC_PRICE
						||baseData.getAction() == URL_TARGET.ALL_CALC_PRICE) {
					res = mGson.fromJson(jsonStr, CalPriceListResult.class);
				}else if (baseData.getAction() == URL_TARGET.FIND_HOUSE_STRU) {
					res = mGson.fromJson(jsonStr, HouseStruResult.class);
				}else if (baseData.getAction() == URL_TARGET.HOUSE_GROUP_LIST) {
					res = mGson.fromJson(jsonStr, HouseGroupInfo.class);
				}else if (baseData.getAction() == URL_TARGET.UP_FILE) {
					res = mGson.fromJson(jsonStr, UpFileResult.class);
				}else if (baseData.getAction() == URL_TARGET.GET_SALE_TARGET) {
					res = mGson.fromJson(jsonStr, TargetResult.class);
				}else if (baseData.getAction() == URL_TARGET.GET_USER_TEL) {
					res = mGson.fromJson(jsonStr, CustomerTel.class);
				}else if (baseData.getAction() == URL_TARGET.REFERSH_SYS_NOTIF
						||baseData.getAction() == URL_TARGET.GET_SYNC_NOTIFY) {
					res = mGson.fromJson(jsonStr, SysMessageResult.class);
				}else if (baseData.getAction() == URL_TARGET.GET_MSG_TPL) {
					res = mGson.fromJson(jsonStr, MsgTel.class);
				}else if (baseData.getAction() == URL_TARGET.USER_DETAIL
						||baseData.getAction() == URL_TARGET.WILL_HOUSE_INFO) {
                    //客户详情的结果          我的意向
					res = mGson.fromJson(jsonStr, UserDetailResult.class);
				}else if (baseData.getAction() == URL_TARGET.HOUSE_TRAN_LIST
						||baseData.getAction() == URL_TARGET.TRAN_RECODE
						||baseData.getAction() == URL_TARGET.TRAN_SP_LIST) {
					res = mGson.fromJson(jsonStr, TranDetailResult.class);
				}else if (baseData.getAction() == URL_TARGET.ADD_ONE_USER) {
					//添加客户
					res = mGson.fromJson(jsonStr, AddCustomerResult.class);
				}else if (baseData.getAction() == URL_TARGET.TRAN_SP_DETAIL) {
					//认筹楼盘
					res = mGson.fromJson(jsonStr, SpDetailResult.class);
				}else if (baseData.getAction() == URL_TARGET.HOUSE_DETAIL) {
					//房源详情
					res = mGson.fromJson(jsonStr, HouseDetailResult.class);
				}else if (baseData.getAction() == URL_TARGET.WILL_HOUSE_STRU) {
					//我的意向楼盘
					res = mGson.fromJson(jsonStr, WillHouseStruResult.class);
				}else if (baseData.getAction() == URL_TARGET.WILL_HOUSE_LIST) {
					//我的意向楼栋
					res = mGson.fromJson(jsonStr, WillHouseListResult.class);
				}else if (baseData.getAction() == URL_TARGET.GET_WILL_HOUSE_LIST) {
					//选择意向列表
					res = mGson.fromJson(jsonStr, IntentHouseListResult.class);
				}else if (baseData.getAction() == URL_TARGET.GET_SALES_OPEN) {
					//营销开盘
					res = mGson.fromJson(jsonStr, OpenHouseResult.class);
				}else if (baseData.getAction() == URL_TARGET.PRO_DISCOUNT) {
					res = mGson.fromJson(jsonStr, ProDiscountResult.class);
				}else if (baseData.getAction() == URL_TARGET.GET_OPEN_HOUSE) {
					res = mGson.fromJson(jsonStr, PricePublicityHeader.class);
				}else if (baseData.getAction() == URL_TARGET.GET_OPEN_LIST) {
					res = mGson.fromJson(jsonStr, OpenHouseData.class);
				}else if (baseData.getAction() == URL_TARGET.GET_OPEN_DETAIL) {
					res = mGson.fromJson(jsonStr, OpenHouseDetail.class);
				}
				baseData.setExtraObject(res);
			}
		}catch (Exception e){
		  // Any decoding error or null dereference is rethrown as a plain Exception that keeps the
		  // original message and cause, so callers catch one type.
		  throw new Exception(e.getMessage(),e);
	   }
		// 成功时返回 null，失败时返回带头信息的数据
		return null;
	}

	public BaseResult parseJson(String jsonStr) throws Exception {
        // The raw string is logged before decoding, so it still shows up in the log when Gson
        // throws on malformed input.
        Log.d(TAG, "josn result after:" + jsonStr);
        // Unlike parser, this touches no NetData and returns the header object directly.
        return mGson.fromJson(jsonStr, BaseResult.class);
    }

}
