/*
 * Shows the price details of one house. The caller passes a house_id through buildBundle; initView
 * finds the six text views, then initObject reads the id and requests the detail from the server.
 * The callback toasts either the exception or the failed head message, and otherwise hands the
 * parsed OpenHouseDetail's info to showValue, which fills the views. Without arguments no request
 * is made and the views stay empty.
 */
package com.lorrilio.view.frg;

import android.os.Bundle;
import android.widget.TextView;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.bean.OpenHouseDetail;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.Command;
import com.lorrilio.view.R;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.utils.OtherUtils;

import java.util.HashMap;

/** 价格公示详情 */
public class PricePublicityDetailFrg extends BaseFrg {

	/**
	 * Builds the arguments this fragment reads; the "house_id" key must match the one initObject
	 * reads.
	 */
	public static Bundle buildBundle(String house_id) {
		Bundle bundle = new Bundle();
		bundle.putString("house_id", house_id);
		return bundle;
	}

	private String house_id;
	private TextView house_number_tv;// 房号
	private TextView house_str_tv;// 户型
	private TextView house_price_tv;// 套内单价
	private TextView total_price_tv;// 总价
	private TextView house_area_tv;// 套内面积
	private TextView house_remark_tv;// 备注信息

	@Override
	protected int contentView() {
		return R.layout.frg_price_publicity_layout;
	}

	@Override
	protected boolean titleBarVisible() {

		return true;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		initTitleBar(true, "详情");
		// Views are looked up before the request starts so the callback can fill them.
		initView();
		initObject();
	}

	private void initView() {
		house_number_tv = (TextView) findViewById(R.id.house_number_tv);
		house_str_tv = (TextView) findViewById(R.id.house_str_tv);
		house_price_tv = (TextView) findViewById(R.id.house_price_tv);
		total_price_tv = (TextView) findViewById(R.id.total_price_tv);
		house_area_tv = (TextView) findViewById(R.id.house_area_tv);
		house_remark_tv = (TextView) findViewById(R.id.house_remark_tv);
	}

	private void initObject() {
		if (getArguments() != null) {
			house_id = getArguments().getString("house_id");
			requestData();
		}
	}

	private void requestData() {
		HashMap<String, String> update = new HashMap<String, String>();
		update.put("house_id", house_id);
		NetData netData = NetBuilder.getInstance().getNetData(
				NetConst.URL_TARGET.GET_OPEN_DETAIL, update);
		new NetDataTask(mContext, true, netData, new Command() {

			@Override
			public void requestCallback(NetData netData, Exception e) {
				if (e != null) {
					ExceptionHandler.toastException(mContext, e);
				} else {
					if (netData.headInfo.isFailed()) {
						ExceptionHandler.toastException(mContext,
								netData.headInfo.msg);
					} else {
						// The parsed body is cast to OpenHouseDetail; a null result leaves the
						// views unchanged.
						OpenHouseDetail result = (OpenHouseDetail) netData.getExtraObject();
						if (result != null) {
							showValue(result.info);
						}
					}
				}

			}
		}).execute();
	}

	private void showValue(OpenHouseDetail.OpenHouseInfo info) {
		house_number_tv.setText(info.room_code);// 房号
		house_str_tv.setText(info.house_str);// 户型
		// Unit and total prices are formatted by OtherUtils.intToMoneyFormat and wrapped with a
		// yuan sign in front and the yuan unit after.
		house_price_tv.setText("￥ "
				+ OtherUtils.intToMoneyFormat(info.house_price) + " 元");// 套内单价
		total_price_tv.setText("￥ "
				+ OtherUtils.intToMoneyFormat(info.total_price) + " 元");// 总价
		house_remark_tv.setText(info.remark);
		// The area arrives as a string; it is parsed to a double and formatted back through
		// OtherUtils before the square-metre unit is appended.
		house_area_tv.setText(OtherUtils.doubleTwString(OtherUtils
				.strTodouble(info.house_area))
				+ " ㎡");
	}
}
