/*
 * Maps each sales-app request kind to the full endpoint URL it is sent to. URL_TARGET names the
 * requests, and getUrl resolves one of them by joining HOST with a fixed path. NetData stores a
 * URL_TARGET and calls getUrl when it builds a key-path URL. HOST is computed once when the class
 * loads, so every URL shares one base, and the mapping keeps no other state.
 */
package com.lorrilio.httpapi;

public class NetConst {

	/**
	 * Read from the sales.host system property once, at class initialization, so setting the
	 * property after NetConst is first used changes nothing. The value is joined without any slash
	 * handling, so it should carry a scheme and no trailing slash: a host ending in a slash would
	 * give a double slash before plat/app.
	 */
	public static final String HOST = System.getProperty("sales.host", "https://sales-api.example") + "/plat/app";

	/**
	 * Request identifiers that getUrl compares by identity, so their declaration order does not
	 * change which path is returned. Every constant declared here has a matching branch in getUrl.
	 * A new constant needs a branch too, or it resolves to an empty string.
	 */
	public enum URL_TARGET {
		LOGIN,

		TODO_INFO, 
		SYS_DICT, 
		UP_FILE, 
		CHECK_VERSION, 
		TIXING, 
		YEJI, 
		YUCE,
		CUS_CLASS, 
		CUS_LIST, 
		USER_CALC_PRICE, 
		ALL_CALC_PRICE, 
		MODIFY_CALC_PRICE, 
		DELETE_CALC_PRICE, 
		ADD_CALC_PRICE,
		FIND_HOUSE_STRU, 
		HOUSE_GROUP_LIST, 
		ADD_USER_TRANS, 
		EDIT_SALES_INFO, 
		GET_SALE_TARGET, 
		SET_TRAGET_GOAL, 
		MODIFY_PWD, 
		SALE_QA,
		SAEL_LIST, 
		GET_USER_TEL, 
		ADD_MATCH_USER, 
		REFERSH_SYS_NOTIF, 
		FIND_USER_COND, 
		GET_MSG_TPL, 
		EDIT_MSG_TPL, 
		ADD_MSG_TPL, 
		DEL_MSG_TPL, 
		USER_DETAIL, 
		EDIT_USER_INFO, 
		SET_YUYUE_DATA, 
		ADD_DAOFANG_REC, 
		ADD_GENJIN_REC,
		EDIT_COMM_REMARK, 
		DEL_USER_TRAN, 
		EDIT_USER_TRAN_PAY_TYPE, 
		EDIT_USER_TRAN_FILE_LIST, 
		GRAB_USER, 
		HAS_USER, 
		ADD_ONE_USER, 
		TRAN_RECODE,
		HOUSE_TRAN_LIST, 
		TRAN_SP_DETAIL, 
		TRAN_SP_LIST, 
		EDIT_TRAN_SP, 
		HOUSE_DETAIL, 
		WILL_HOUSE_STRU,
		WILL_HOUSE_LIST, 
		GET_WILL_HOUSE_LIST, 
		WILL_HOUSE_INFO, 
		SET_USER_WILL_HOUSE, 
		GET_SALES_OPEN, 
		GET_SYNC_NOTIFY, 
		DELETE_SYNC_NOTIFY, 
		PRO_DISCOUNT, 
		GET_OPEN_HOUSE, 
		GET_OPEN_LIST, 
		GET_OPEN_DETAIL

	}

	/**
	 * 基本url的访问地址
	 *
	 * @return 返回访问的地址
	 */
	public static String getUrl(URL_TARGET url) {

		// Resolves by testing the constants one at a time with ==, which is exact for enum values,
		// and the first match returns HOST plus its path. For example, UP_FILE fails the first
		// three tests and returns HOST followed by /sys/uploadFile.
		if (url == URL_TARGET.LOGIN) {
			return HOST + "/sales/salesLogin";
		} else if (url == URL_TARGET.TODO_INFO) {
			return HOST + "/sales/salesLogin";
		} else if (url == URL_TARGET.SYS_DICT) {
			return HOST + "/sys/getSysDictNew";
		} else if (url == URL_TARGET.UP_FILE) {
			return HOST + "/sys/uploadFile";
		} else if (url == URL_TARGET.CHECK_VERSION) {
			return HOST + "/sys/checkVersion";
		} else if (url == URL_TARGET.TIXING) {
			return HOST + "/sales/getSalesTixingInfo";
		} else if (url == URL_TARGET.YEJI) {
			return HOST + "/sales/getYejiUserList";
		} else if (url == URL_TARGET.YUCE) {
			return HOST + "/sales/setSalesTomorrowData";
		} else if (url == URL_TARGET.CUS_CLASS) {
			return HOST + "/user/getSalesCusClass";
		} else if (url == URL_TARGET.CUS_LIST) {
			return HOST + "/user/getCuslist";
		} else if (url == URL_TARGET.USER_CALC_PRICE) {
			return HOST + "/cal/getUserCalPriceList";
		} else if (url == URL_TARGET.ALL_CALC_PRICE) {
			return HOST + "/cal/getSalesCalPriceList";
		} else if (url == URL_TARGET.MODIFY_CALC_PRICE) {
			return HOST + "/cal/modfyCalPrice";
		} else if (url == URL_TARGET.DELETE_CALC_PRICE) {
			return HOST + "/cal/delUserCalPrice";
		} else if (url == URL_TARGET.ADD_CALC_PRICE) {
			return HOST + "/cal/addCalPriceRec";
		} else if (url == URL_TARGET.FIND_HOUSE_STRU) {
			return HOST + "/house/getHouseByCode";
		} else if (url == URL_TARGET.HOUSE_GROUP_LIST) {
			return HOST + "/house/getHouseListByCode";
		} else if (url == URL_TARGET.ADD_USER_TRANS) {
			return HOST + "/trans/addUserTrans";
		} else if (url == URL_TARGET.EDIT_SALES_INFO) {
			return HOST + "/sales/editsalesInfo";
		} else if (url == URL_TARGET.GET_SALE_TARGET) {
			return HOST + "/sys/getSalesTarget";
		} else if (url == URL_TARGET.SET_TRAGET_GOAL) {
			return HOST + "/sys/setSalesTarget";
		} else if (url == URL_TARGET.MODIFY_PWD) {
			return HOST + "/sales/modfiPwd";
		} else if (url == URL_TARGET.SALE_QA) {
			return HOST + "/sys/ask";
		} else if (url == URL_TARGET.SAEL_LIST) {
			return HOST + "/sys/salesList";
		} else if (url == URL_TARGET.GET_USER_TEL) {
			return HOST + "/user/getUserTxlList";
		} else if (url == URL_TARGET.ADD_MATCH_USER) {
			return HOST + "/user/addMatchUser";
		} else if (url == URL_TARGET.REFERSH_SYS_NOTIF) {
			return HOST + "/sys/synNotifyNew";
		} else if (url == URL_TARGET.FIND_USER_COND) {
			return HOST + "/user/findUserListByCond";
		} else if (url == URL_TARGET.GET_MSG_TPL) {
			return HOST + "/sys/getMsgTplList";
		} else if (url == URL_TARGET.ADD_MSG_TPL) {
			return HOST + "/sys/addMsgTpl";
		} else if (url == URL_TARGET.EDIT_MSG_TPL) {
			return HOST + "/sys/editMsgTpl";
		} else if (url == URL_TARGET.DEL_MSG_TPL) {
			return HOST + "/sys/delMsgTpl";
		} else if (url == URL_TARGET.USER_DETAIL) {
			return HOST + "/user/getUserAllInfo";
		} else if (url == URL_TARGET.EDIT_USER_INFO) {
			return HOST + "/user/editUserInfo";
		} else if (url == URL_TARGET.SET_YUYUE_DATA) {
			return HOST + "/user/setUserYuyueDate";
		} else if (url == URL_TARGET.ADD_DAOFANG_REC) {
			return HOST + "/comm/addUserDaoFangRec";
		} else if (url == URL_TARGET.ADD_GENJIN_REC) {
			return HOST + "/comm/addUserHuiFangRec";
		} else if (url == URL_TARGET.EDIT_COMM_REMARK) {
			return HOST + "/comm/editCommRemark";
		} else if (url == URL_TARGET.DEL_USER_TRAN) {
			return HOST + "/trans/delUserTrans";
		} else if (url == URL_TARGET.EDIT_USER_TRAN_PAY_TYPE) {
			return HOST + "/trans/editUserTranPayType";
		} else if (url == URL_TARGET.EDIT_USER_TRAN_FILE_LIST) {
			return HOST + "/trans/etitUserTransFileList";
		} else if (url == URL_TARGET.GRAB_USER) {
			return HOST + "/user/grabUser";
		} else if (url == URL_TARGET.HAS_USER) {
			return HOST + "/user/hasUser";
		} else if (url == URL_TARGET.ADD_ONE_USER) {
			return HOST + "/user/addOneUser";
		} else if (url == URL_TARGET.HOUSE_TRAN_LIST) {
			return HOST + "/trans/getHouseTransList";
		} else if (url == URL_TARGET.TRAN_RECODE) {
			return HOST + "/trans/getTransRecode";
		} else if (url == URL_TARGET.TRAN_SP_LIST) {
			return HOST + "/trans/getTransSpList";
		} else if (url == URL_TARGET.TRAN_SP_DETAIL) {
			return HOST + "/trans/getTransSpDetail";
		} else if (url == URL_TARGET.EDIT_TRAN_SP) {
			return HOST + "/trans/editTransSp";
		} else if (url == URL_TARGET.HOUSE_DETAIL) {
			return HOST + "/house/getHouseDetail";
		} else if (url == URL_TARGET.WILL_HOUSE_STRU) {
			return HOST + "/will/getWillHouseStru";
		} else if (url == URL_TARGET.WILL_HOUSE_LIST) {
			return HOST + "/will/getWillHouseList";
		} else if (url == URL_TARGET.GET_WILL_HOUSE_LIST) {
			return HOST + "/will/getUserWillHouseList";
		} else if (url == URL_TARGET.WILL_HOUSE_INFO) {
			return HOST + "/will/getWillHouseInfo";
		} else if (url == URL_TARGET.SET_USER_WILL_HOUSE) {
			return HOST + "/will/setUserWillHouse";
		} else if (url == URL_TARGET.GET_SALES_OPEN) {
			return HOST + "/open/getSalesOpenUserList";
		} else if (url == URL_TARGET.GET_SYNC_NOTIFY) {
			return HOST + "/sys/getConnectLogs";
		} else if (url == URL_TARGET.DELETE_SYNC_NOTIFY) {
			return HOST + "/sys/delectConnectLog";
		} else if (url == URL_TARGET.PRO_DISCOUNT) {
			return HOST + "/sys/getProDiscount";
		} else if (url == URL_TARGET.GET_OPEN_HOUSE) {
			return HOST + "/will/getOpenHouseStru";
		} else if (url == URL_TARGET.GET_OPEN_LIST) {
			return HOST + "/will/getOpenlHouseList";
		} else if (url == URL_TARGET.GET_OPEN_DETAIL) {
			return HOST + "/will/getOpenlHouseInfo";
		}

		// Reached only when url is null or is a constant with no branch above. The caller gets an
		// empty string rather than an exception, so a URL built on top of it, such as the one from
		// NetData.buildOnKeyRequest, is then just the key path.
		return "";
	}

}
