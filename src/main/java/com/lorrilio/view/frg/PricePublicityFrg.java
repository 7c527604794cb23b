/*
 * Lists publicised house prices for a chosen group (pro_code) and building (buidling_code).
 * initView builds a header with two selector rows and starts requestHeaderData, which loads a map
 * from each group code to its building entries and picks a default group. Tapping a row calls
 * popForValue, which opens ChooseConditionsAct with the choices. onActivityResult passes the
 * chosen key and value to updateValue, which records the code, clears the later row and, once both
 * codes are set, calls requestList to fill the expandable list. The clicked row is kept in
 * clickView between the launch and the result, and tapping a house opens PricePublicityDetailFrg
 * with its house_id.
 */
package com.lorrilio.view.frg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.bean.ConditionsResult;
import com.lorrilio.bean.OpenHouseData;
import com.lorrilio.bean.PricePublicityHeader;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.Command;
import com.lorrilio.view.App;
import com.lorrilio.view.R;
import com.lorrilio.view.act.ChooseConditionsAct;
import com.lorrilio.view.act.FragmentSingleAct;
import com.lorrilio.view.adapter.PricePublicityFrgAdapter;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.widget.MyExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;

/** 价格公示 */
public class PricePublicityFrg extends BaseFrg implements ExpandableListView.OnChildClickListener,ExpandableListView.OnGroupClickListener, PricePublicityFrgAdapter.OnGridItemClickListener{

	private MyExpandableListView find_house_elv;
	/**
	 * Selector rows in header order, group first and then building; updateValue relies on this
	 * order to clear every row after the one that changed.
	 */
	private ArrayList<View> value_layouts = new ArrayList<View>();// 单选条件item布局
	private PricePublicityFrgAdapter mAdapter;
	/**
	 * Header response. It stays null until requestHeaderData succeeds; while it is null,
	 * popForValue retries the request instead of opening a chooser.
	 */
	private PricePublicityHeader data;
	/**
	 * Set in initView to the app's stored group code; requestHeaderData replaces it with the first
	 * key when the response map does not contain it.
	 */
	private String pro_code = "";// 组团编号
	/**
	 * Null until the first choice is made. Choosing a group resets it to an empty string, so the
	 * list stays cleared until a building is picked.
	 */
	private String buidling_code;// 楼幢编号
	private static final int CHOOSE_CONDITIONS_REQUESTCODE = 88;
	private TextView house_group_tv;//列表头部显示组团名称
	public static Bundle buildBundle(int type, String user_id) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putString("user_id", user_id);
		return bundle;
	}

	@Override
	protected int contentView() {
		return R.layout.frg_find_house_group;
	}

	@Override
	protected boolean titleBarVisible() {
		return true;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		initTitleBar(true, R.string.price_display);

		find_house_elv = (MyExpandableListView) findViewById(R.id.find_house_elv);
		find_house_elv.setDividerHeight(0);
		find_house_elv.setOnChildClickListener(this);
		find_house_elv.setOnGroupClickListener(this);
		addExpandleListViewHeader();

		mAdapter = new PricePublicityFrgAdapter(mContext, find_house_elv,this);
		find_house_elv.setAdapter(mAdapter);
		pro_code = App.getInstance().getProCode();
		// Only the header is loaded at start; the house list waits until both a group and a
		// building are chosen.
		requestHeaderData();
	}

	private void requestHeaderData() {
		NetData netData = NetBuilder.getInstance().getNetData(NetConst.URL_TARGET.GET_OPEN_HOUSE);
		new NetDataTask(getActivity(), false, netData,new Command() {
			
			@Override
			public void requestCallback(NetData netData, Exception e) {
				if (e != null) {
					ExceptionHandler.toastException(getActivity(), e);
				} else {
					if (netData.headInfo.isFailed()) {
						ExceptionHandler.toastException(getActivity(),
								netData.headInfo.msg);
					} else {
						data = (PricePublicityHeader) netData.getExtraObject();
						//拿到头部数据
						if(data != null){
							// Keys of data.info are group codes, and each maps to that group's
							// building entries; the first entry supplies the group name shown in
							// the header.
							Object[] pKeys = data.info.keySet().toArray();//拿到组团，楼栋数据
							// If the stored group is not in the response, the first key in the
							// map's iteration order becomes the default; an empty map keeps the
							// stored code.
							if(!data.info.containsKey(pro_code) && pKeys.length > 0){
								pro_code = (String) pKeys[0];
							}
							ArrayList<PricePublicityHeader.PublicityInfo> pInfo = data.info.get(pro_code);
							if(!OtherUtils.isListEmpty(pInfo)){
								house_group_tv.setText(pInfo.get(0).pro_name);
							}
						}
					}
				}
			}
		}).execute();
	}

	private void addExpandleListViewHeader() {
		View view = View.inflate(mContext,
				R.layout.header_price_publicity_view, null);
		house_group_tv = ((TextView) view.findViewById(R.id.group_publicity_tv));
		// The order of these two adds sets the order of value_layouts, which decides which rows
		// updateValue clears.
		value_layouts.add(view.findViewById(R.id.group_publicity_layout));
		value_layouts.add(view.findViewById(R.id.building_publicity_layout));

		for (int i = 0; i < value_layouts.size(); i++) {
			value_layouts.get(i).setOnClickListener(this);
		}

		find_house_elv.addHeaderView(view);

		View header = View.inflate(mContext,
				R.layout.item_find_houses_grooup_view, null);
		find_house_elv.setHeaderView(header);
	}

	private View clickView;
	@Override
	public void onClick(View v) {
		// Remembered so onActivityResult knows which row the chooser's result belongs to.
		clickView = v;
		switch (v.getId()) {
		case R.id.group_publicity_layout:// 价格公示组团 选择的布局。
		case R.id.building_publicity_layout:// 楼幢的
			popForValue(v);
			break;
			
		}
		super.onClick(v);
	}

	private void popForValue(View v) {
		if(data == null){
			requestHeaderData();
			return;
		}
		// Each row's tag, "group" or "building", decides which choices are listed; a row with any
		// other tag yields no values and opens nothing.
		String tag = (String) v.getTag();
		ArrayList<String> values = new ArrayList<String>();
		ArrayList<String> keys = new ArrayList<String>();
		String group = house_group_tv.getText().toString();
		if (TextUtils.equals(tag, "group")) {// 组团
			Object[] gkeys = data.info.keySet().toArray();
			for (int i = 0; i < gkeys.length; i++) {
				String key = String.valueOf(gkeys[i]);
				keys.add(key);
				// Each group choice pairs the group code with the pro_name of the group's first
				// building entry.
				values.add(data.info.get(key).get(0).pro_name);
			}
		} else if (TextUtils.equals(tag, "building")) {// 楼栋
			if (TextUtils.isEmpty(group)) {
				ExceptionHandler.toastException(mContext, "请选择组团");
				return;
			}
			// Building choices come from the current pro_code, with building names as values and
			// building codes as keys at the same index.
			ArrayList<PricePublicityHeader.PublicityInfo> infos = data.info.get(pro_code);
			for (int i = 0; i < infos.size(); i++) {
				PricePublicityHeader.PublicityInfo info = infos.get(i);
				values.add(info.building_name);
				keys.add(info.building_code);
			}
		}

		if (!OtherUtils.isListEmpty(values)) {
			LinearLayout layout = (LinearLayout) v;
			// Child 1 of each row is the TextView holding the current selection. Its text gives
			// the preselected index, or -1 when it is empty or not among the values.
			TextView cur_value = (TextView) layout.getChildAt(1);
			String oldValue = cur_value.getText().toString();
			int index = -1;
			if (!TextUtils.isEmpty(oldValue)) {// 若不为空，则在数组中获取当前index
				index = values.indexOf(oldValue);
			}
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("values", values);
			bundle.putStringArrayList("keys", keys);
			bundle.putInt("curPosition", index);
			ChooseConditionsAct.LaunchActFroResult(this,
					CHOOSE_CONDITIONS_REQUESTCODE, bundle);
		}
	}
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning true consumes group clicks, so tapping cannot collapse a group; requestList
		// expands them all.
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		return false;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == CHOOSE_CONDITIONS_REQUESTCODE) {
			// 界面重建后（如转屏）没有点过的行，结果丢弃
			if (data != null && clickView != null) {
				ConditionsResult result = (ConditionsResult) data.getSerializableExtra("result");
				updateValue(clickView, result);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void updateValue(View v,ConditionsResult result) {
		String tag = (String) v.getTag();
		// A new group invalidates the building choice, so buidling_code is reset.
		if(tag.equals("group")){
			pro_code =result.key;//记录组团编号
			buidling_code = "";
		}
		if(tag.equals("building")){
			buidling_code = result.key;//记录buidling_code编号
		}
		String newValue = result.value;
		LinearLayout layout = (LinearLayout) v;
		TextView cur_value = (TextView) layout.getChildAt(1);
		String oldValue = cur_value.getText().toString();
		// Choosing the same value again does nothing, so no repeated request is sent.
		if (!TextUtils.equals(oldValue, newValue)) {
			cur_value.setText(newValue);
			int index = value_layouts.indexOf(v);
			if (index >= 0) {
				for (int i = index + 1; i < value_layouts.size(); i++) {
					View view = value_layouts.get(i);
					LinearLayout tempView = (LinearLayout) view;
					TextView temp_cur_value = (TextView) tempView.getChildAt(1);
					temp_cur_value.setText("");// 清空其余的选择结果
				}
			}else {
				return;
			}
				// Example: right after picking a group, buidling_code is empty, so the list is
				// cleared and no request is sent; picking a building next sends both codes.
				if (pro_code.equals("") || buidling_code.equals(""))
				{
					mAdapter.clear();
					mAdapter.notifyDataSetChanged();
					return;
				}
			HashMap<String, String> update = new HashMap<String, String>();
			update.put("pro_code", pro_code);
			update.put("building_code", buidling_code);
			requestList(update);
		}
	}
	private void requestList(HashMap<String, String> update) {
		NetData netData = NetBuilder.getInstance().getNetData(
				NetConst.URL_TARGET.GET_OPEN_LIST, update);
		new NetDataTask(mContext, true, netData, new Command() {

			@Override
			public void requestCallback(NetData netData, Exception e) {
				if (e != null) {
					ExceptionHandler.toastException(mContext, e);
				} else {
					// Here only a head code of 100000 counts as success; any other code toasts the
					// head message.
					if (netData.headInfo.code != 100000) {
						ExceptionHandler.toastException(mContext,
								netData.headInfo.msg);
					} else {
						OpenHouseData result = (OpenHouseData) netData.getExtraObject();
						if (result != null) {
							ArrayList<OpenHouseData.OpenHouseGroup> groups = result.getOpenHouseGroup();
							// A non-empty result replaces the list and expands every group; an
							// empty result clears it.
							if(OtherUtils.listSize(groups)>0){
								mAdapter.setList(groups);
								mAdapter.notifyDataSetChanged();
		            			int count = mAdapter.getGroupCount();
		            			for (int i = 0; i < count; i++) {
		            				find_house_elv.expandGroup(i);
		            			}
							}else{
								mAdapter.clear();
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				}

			}
		}).execute();
	}

	@Override
	public void onItemClick(OpenHouseData.OpenHouseList detail) {
		FragmentSingleAct.LaunchAct(mContext, PricePublicityDetailFrg.class,PricePublicityDetailFrg.buildBundle(detail.house_id));
	}
}
