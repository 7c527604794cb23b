/*
 * Loads one house's details by id and shows its picture, location, layout and areas, plus an
 * expandable list of the customers grouped by intention rank. The number of groups comes from
 * CustomerUtil.getWillHouseCnt for the project, and each group's customers come from the response
 * key "total_N". With type 1 the screen only views the house. With any other type a right-hand
 * "选择" action appears, and with type 2 it returns the house id and name to the calling activity.
 */
package com.lorrilio.view.frg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.bean.IntentHousCustomer;
import com.lorrilio.bean.IntentHouseGroup;
import com.lorrilio.bean.IntentHouseList;
import com.lorrilio.bean.UserDetailResult;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.Command;
import com.lorrilio.view.R;
import com.lorrilio.view.adapter.IntentHouseDetailAdapter;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.utils.CustomerUtil;
import com.lorrilio.view.utils.NumberToCChar;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.widget.MyExpandableListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 意向房源详情
 * 
 */
public class IntentHouseDetailFrg extends BaseFrg implements Command,
		ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {
	private TextView pro_name_tv, house_tv, house_detail_tv, house_area_tv,
			num_tv;
	private MyExpandableListView list_lv;
	private IntentHouseDetailAdapter mAdapter;
	private Gson mGson;
	/**
	 * The number of intention groups to build, read before the request is sent so that it is ready
	 * when the response arrives.
	 */
	private int intent_house;
	/**
	 * Null until the response arrives; refreshView and onClick both return early while it is null
	 * or empty.
	 */
	private UserDetailResult result;// 房源详情
	private ImageView house_pic_iv;
	private int type;// 1查看 2选择

	public static Bundle buildBundle(String house_id, String pro_code, int type) {
		Bundle bundle = new Bundle();
		bundle.putString("house_id", house_id);
		bundle.putString("pro_code", pro_code);
		bundle.putInt("type", type);
		return bundle;
	}

	@Override
	protected int contentView() {
		return R.layout.frg_intent_house_detail;
	}

	@Override
	protected boolean titleBarVisible() {
		return true;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		if (getArguments() != null) {
			type = getArguments().getInt("type");
			String house_id = getArguments().getString("house_id");
			String pro_code = getArguments().getString("pro_code");
			// Only type 1 omits the right-hand action, but onClick acts on it only for type 2.
			if (type == 1) {
				initTitleBar(true, "房源详情");
			} else {
				initTitleBar(true, "房源详情", "选择");
			}
			house_pic_iv = (ImageView) findViewById(R.id.house_pic_iv);
			pro_name_tv = (TextView) findViewById(R.id.pro_name_tv);
			house_tv = (TextView) findViewById(R.id.house_tv);
			house_detail_tv = (TextView) findViewById(R.id.house_detail_tv);
			house_area_tv = (TextView) findViewById(R.id.house_area_tv);
			num_tv = (TextView) findViewById(R.id.num_tv);
			list_lv = (MyExpandableListView) findViewById(R.id.list_lv);
			list_lv.setOnGroupClickListener(this);
			list_lv.setOnChildClickListener(this);
			mAdapter = new IntentHouseDetailAdapter(mContext);
			list_lv.setAdapter(mAdapter);
			mGson = new Gson();
			intent_house = CustomerUtil.getWillHouseCnt(mContext, pro_code);
			HashMap<String, String> update = new HashMap<String, String>();
			update.put("house_id", house_id);
			new NetDataTask(mContext, NetBuilder.getInstance().getNetData(
					NetConst.URL_TARGET.WILL_HOUSE_INFO, update), this)
					.execute();
		}
	}

	@Override
	public void requestCallback(NetData netData, Exception e) {
		if (e != null) {
			ExceptionHandler.toastException(mContext, e);
		} else {
			if (netData.headInfo.isFailed()) {
				ExceptionHandler.toastException(mContext, netData.headInfo.msg);
			} else {
				result = (UserDetailResult) netData.getExtraObject();
				refreshView();
			}
		}
	}

	private void refreshView() {
		if (result == null || OtherUtils.isMapEmpty(result.info)) {
			return;
		}
		String house_pic = result.getValue("house_pic");
		if (!TextUtils.isEmpty(house_pic)) {
			// A limit of -1 keeps trailing empty fields; only the first comma-separated entry is
			// shown, so "a.jpg,b.jpg" displays "a.jpg".
			ImageLoader.getInstance().displayImage(house_pic.split(",", -1)[0],
					house_pic_iv);
		} else {
			house_pic_iv.setImageResource(R.drawable.icon_house_type_null);
		}
		pro_name_tv.setText(result.getValue("pro_name"));
		// Building 3, floors 5 to 6, unit 2 and room 601 give "3栋5-6层2单元601房". onClick builds the
		// same string, so a format change must be made in both places.
		house_tv.setText(result.getValue("building_code") + "栋"
				+ result.getValue("start_floor_code") + "-"
				+ result.getValue("end_floor_code") + "层"
				+ result.getValue("unit_code") + "单元"
				+ result.getValue("room_code") + "房");
		house_detail_tv.setText(result.getValue("house_str") + " "
				+ result.getValue("house_face"));
		house_area_tv.setText("建面:" + result.getValue("house_area")
				+ " ㎡    套内:" + result.getValue("room_area") + " ㎡");
		// 初始化意向列表
		int all = 0;
		ArrayList<IntentHouseGroup> groups = new ArrayList<IntentHouseGroup>();
		// Groups are built for ranks 1 through intent_house, even when the response has no data
		// for a rank.
		for (int i = 0; i < intent_house; i++) {
			IntentHouseGroup group = new IntentHouseGroup();
			group.type = "第" + NumberToCChar.num2CChar(i + 1) + "意向";
			// Keys are 1-based: the group at i = 0 reads "total_1".
			Object total = result.info.get("total_" + (i + 1));
			ArrayList<IntentHousCustomer> customers = new ArrayList<IntentHousCustomer>();
			if (total != null) {
				try {
					// The generically parsed value is turned back into JSON and parsed again with
					// a TypeToken to get a typed customer list.
					String json = mGson.toJson(total);
					customers = mGson
							.fromJson(
									json,
									new TypeToken<ArrayList<IntentHousCustomer>>() {
									}.getType());
				} catch (Exception e) {
					// On a parse failure the list stays empty, so that group shows a count of 0.
					e.printStackTrace();
				}
			}
			int count = OtherUtils.listSize(customers);
			all += count;
			group.num = String.valueOf(count) + "人";
			group.lists = customers;
			groups.add(group);
		}
		// The sum over all groups; for example 3 and 0 customers give "共3人".
		num_tv.setText("共" + all + "人");
		mAdapter.setList(groups);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// The group is expanded or collapsed here and true is returned, so the list's own
		// group-click handling does not run as well.
		if (list_lv.isGroupExpanded(groupPosition)) {
			list_lv.collapseGroup(groupPosition);
		} else {
			list_lv.expandGroup(groupPosition);
		}
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Returns false, so child clicks are not consumed here.
		return false;
	}

	@Override
	public void onClick(View v) {
		// Until the details load, every click is ignored, including the base class handling below.
		if (result == null || OtherUtils.isMapEmpty(result.info)) {
			return;
		}
		if (v.getId() == R.id.right_tv) {
			if (type == 2) {
				IntentHouseList list = new IntentHouseList();
				list.house_id = result.getValue("id");
				// house_id comes from the response's "id" field, not from the "house_id" argument.
				list.house_name = result.getValue("building_code") + "栋"
						+ result.getValue("start_floor_code") + "-"
						+ result.getValue("end_floor_code") + "层"
						+ result.getValue("unit_code") + "单元"
						+ result.getValue("room_code") + "房";
				Intent i = new Intent();
				i.putExtra("list", list);
				// The chosen house goes back to the caller under "list" with RESULT_OK, and the
				// host activity is closed.
				getActivity().setResult(Activity.RESULT_OK, i);
				getActivity().finish();
			}
		}
		super.onClick(v);
	}

}
