/*
 * Lets the user narrow a project's houses by group and building, then pick one house. initView
 * reads the arguments, sets pro_code through refreshTitle, then asks FindHouseStru for that
 * project's group-to-building map, which netDataCallBack keeps as orderInfo. Tapping the group or
 * building row sends the matching choices to ChooseConditionsAct. The picked value returns through
 * onActivityResult to updateValue, which clears lower rows and reloads the house list through
 * requestData and requestCallback. Tapping a house opens HouseQueryDetailFrg for a result, and an
 * OK result there finishes this activity; the title popup switches project and restarts the chain.
 */
package com.lorrilio.view.frg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.backgroudTask.FindHouseStru;
import com.lorrilio.bean.AccountInfo;
import com.lorrilio.bean.ConditionsResult;
import com.lorrilio.bean.HouseDetail;
import com.lorrilio.bean.HouseGroupInfo;
import com.lorrilio.bean.LoginResult;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.Command;
import com.lorrilio.imp.DataCallBack;
import com.lorrilio.prefs.Preferences;
import com.lorrilio.view.App;
import com.lorrilio.view.Cfg;
import com.lorrilio.view.R;
import com.lorrilio.view.act.ChooseConditionsAct;
import com.lorrilio.view.act.FragmentSingleAct;
import com.lorrilio.view.adapter.FindHouseGroupAdapter;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.widget.MyExpandableListView;
import com.lorrilio.view.widget.PopupView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as its own listener for list clicks, network replies, structure loads, grid taps and
 * popup events, so all shared state lives in the fields below.
 */
public class FindHouseGroupFrg extends BaseFrg implements DataCallBack,ExpandableListView.OnChildClickListener,
ExpandableListView.OnGroupClickListener,Command,FindHouseGroupAdapter.OnGridItemClickListener,PopupView.OnPopupShowLintener,PopupWindow.OnDismissListener{
	private MyExpandableListView find_house_elv;
	private TextView  house_build_tv, house_group_tv ;
	private FindHouseGroupAdapter mAdapter;
	private final static int CHOOSE_CONDITIONS_REQUESTCODE = 88;
	private final static int CHOOSE_HOUSE_REQUESTCODE = 99;
	/**
	 * clickView remembers the last tapped view so onActivityResult knows which row a chooser
	 * result belongs to; v_title is the title area that toggles the project popup.
	 */
	private View clickView,v_title;
	/**
	 * Holds the group row first, then the building row; updateValue relies on this order to clear
	 * every row after the one that changed.
	 */
	private ArrayList<View> value_layouts = new ArrayList<View>();
	private ImageView iv_title;
	private LoginResult.TodoInfo todo;
	private PopupWindow popupWindow;
	private PopupView popupView;
	private String pro_code;
	/**
	 * Maps each group code to its building codes. It stays null until the structure load returns,
	 * and while it is null popForValue reloads instead of opening a chooser.
	 */
	private HashMap<String, ArrayList<String>> orderInfo;
	/**
	 * This default holds only when there is no arguments bundle; a bundle without "type" makes
	 * getInt return 0.
	 */
	private int type = Cfg.FindHouseType.CAL;
	private String user_id;
	
	/**
	 * Packs the two values under the keys initView reads back; type is later forwarded to
	 * HouseQueryDetailFrg to choose its title-bar action.
	 */
	public static Bundle buildBundle(int type,String user_id){
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putString("user_id", user_id);
		return args;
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
		Bundle bundle = getArguments();
		if(bundle != null){
			type = bundle.getInt("type");
			user_id = bundle.getString("user_id");
		}
		v_title = findViewById(R.id.v_title);
		v_title.setOnClickListener(this);
		iv_title = (ImageView) findViewById(R.id.iv_title);
		iv_title.setImageResource(R.drawable.icon_r_down);
		iv_title.setVisibility(View.VISIBLE);
		find_house_elv = (MyExpandableListView) findViewById(R.id.find_house_elv);
		find_house_elv.setDividerHeight(0);
		find_house_elv.setOnChildClickListener(this);
		find_house_elv.setOnGroupClickListener(this);
		// The header is added before setAdapter, because older ListView versions reject
		// addHeaderView once an adapter is set.
		addExpandleListViewHeader();
		mAdapter = new FindHouseGroupAdapter(mContext,find_house_elv,this);
		find_house_elv.setAdapter(mAdapter);
		todo = App.getInstance().getTodoInfo();
		setLeftBack();
		
		setRightText("查询");
		// Must run before the structure load below, since this is where pro_code gets its value.
		refreshTitle();
		initPopupWindow();
		FindHouseStru.getInstance().getHouseStru(mContext, pro_code,this);
	}
	
	
	private void initPopupWindow(){
		popupView = new PopupView(mContext, this);
		popupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		ColorDrawable cd = new ColorDrawable(0x55000000);
		// 设置弹出窗体的背景
		popupWindow.setBackgroundDrawable(cd);
		popupWindow.setOnDismissListener(this);
	}
	
	private void refreshTitle() {
		if (todo != null) {
			if (!OtherUtils.isMapEmpty(todo.pro_list)) {
				AccountInfo account = App.getInstance().getAccount();
				pro_code = account.pro_code;
				Object[] pKeys = todo.pro_list.keySet().toArray();
				if (!todo.pro_list.containsKey(pro_code)) {
					pro_code = (String) pKeys[0];
					account.pro_code = pro_code;
					App.getInstance().account = account;
					Preferences.saveObjectCache(mContext,
							"account", account);
				}

				LoginResult.ProInfo pInfo = todo.pro_list.get(pro_code);
				if (pInfo != null) {
					setTitleText(pInfo.name);
				}

			}
		}
	}
	
	/**
	 * Both value rows use this fragment as click listener; onClick tells them apart by id and
	 * popForValue by tag.
	 */
	private void addExpandleListViewHeader(){
		View view = View.inflate(mContext, R.layout.header_find_house_group_view, null);
		house_group_tv = (TextView) view.findViewById(R.id.group_value_tv);
		house_build_tv = (TextView) view.findViewById(R.id.building_value_tv);
		value_layouts.add(view.findViewById(R.id.group_value_layout));
		value_layouts.add(view.findViewById(R.id.building_value_layout));
		for(int i = 0 ; i < value_layouts.size() ; i++){
			value_layouts.get(i).setOnClickListener(this);
		}
		find_house_elv.addHeaderView(view);
		
		View header = View.inflate(mContext, R.layout.item_find_houses_grooup_view, null);
		find_house_elv.setHeaderView(header);
	}
	
	/**
	 * Queries only once a project is known; an empty group or building is still sent, as an empty
	 * string.
	 */
	private void checkUp(){
		if(!TextUtils.isEmpty(pro_code)){
			requestData();
		}
	}
	
	/**
	 * Group and building come straight from the header text, so the query always matches what is
	 * shown; the reply goes to requestCallback.
	 */
	private void requestData(){
		String house_group =house_group_tv.getText().toString();
		String house_build =house_build_tv.getText().toString();
		HashMap<String, String> update = new HashMap<String, String>();
		update.put("pro_code", pro_code);
		update.put("group_code", house_group);
		update.put("building_code", house_build);
		NetDataTask task = new NetDataTask(mContext, NetBuilder.getInstance().getNetData(NetConst.URL_TARGET.HOUSE_GROUP_LIST, update),this);
		task.execute();
	}

	@Override
	public void onClick(View v) {
		// Stored before the switch so a later chooser result can be matched to this row.
		clickView = v;
		switch (v.getId()) {
		case R.id.group_value_layout:
		case R.id.building_value_layout:
			// Without a project there is nothing to list, so group taps return early and skip
			// super.onClick; building taps continue and are checked in popForValue.
			if(v.getId() == R.id.group_value_layout && TextUtils.isEmpty(pro_code)){
				return;
			} 
			popForValue(v);
			break;
		case R.id.right_tv:
			checkUp();
			break;
		case R.id.v_title:
			showPopupWindow();
			break;	
		
		default:
			break;
		}
		super.onClick(v);
	}
	
	
	private void showPopupWindow(){
		if(popupWindow == null){
			return;
		}
		if(popupWindow.isShowing()){
			popupWindow.dismiss();
		}else{
			if(popupView == null || todo == null){
				return;
			}
			popupView.initView(todo);
			popupWindow.showAsDropDown(v_title);
			iv_title.startAnimation(OtherUtils.anim(0, 180));
		}
	}
	
	private void popForValue(View v){
		// The structure is not loaded yet, so the load starts instead and the user must tap again
		// once it arrives.
		if(orderInfo == null){
			FindHouseStru.getInstance().getHouseStru(mContext, pro_code,this);
		}else {
			String tag = (String) v.getTag();
			ArrayList<String> values = new ArrayList<String>();
			String group = house_group_tv.getText().toString();
			// The row's tag picks the choices: "group" offers every group key, while "building"
			// offers the buildings of the group now shown and needs a group first.
			if (TextUtils.equals(tag, "group")) {
				Object[] keys = orderInfo.keySet().toArray();
				for (int i = 0; i < keys.length; i++) {
					String key = String.valueOf(keys[i]);
					values.add(key);
				}
			} else if (TextUtils.equals(tag, "building")) {
				if (TextUtils.isEmpty(group)) {
					ExceptionHandler.toastException(mContext, R.string.group_null);
					return;
				}
				values = orderInfo.get(group);
			} 
			if (OtherUtils.isListEmpty(values))
				return;
			LinearLayout layout = (LinearLayout) v;
			// Child 1 of the row is its value text, the same layout updateValue assumes.
			TextView cur_value = (TextView) layout.getChildAt(1);
			String oldValue = cur_value.getText().toString();
			// curPosition stays -1 when the row is empty or its text is not among the choices;
			// current building "B2" in [B1, B2, B3] gives 1.
			int index = -1;
			if (!TextUtils.isEmpty(oldValue)) {
				index = values.indexOf(oldValue);
			}
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("values", values);
			// The same list is passed both as display values and as keys.
			bundle.putStringArrayList("keys", values);
			bundle.putInt("curPosition", index);
			ChooseConditionsAct.LaunchActFroResult(this,
					CHOOSE_CONDITIONS_REQUESTCODE, bundle);
		}
	}

	@Override
	public void requestCallback(NetData netData, Exception e) {
		// A transport exception is reported first, then a failed server head; only a good reply is
		// cast to HouseGroupInfo.
		if(e != null){
			ExceptionHandler.toastException(mContext, e);
		}else if(netData.headInfo.isFailed()){
			ExceptionHandler.toastException(mContext, netData.headInfo.msg);
		}else{
			HouseGroupInfo house = (HouseGroupInfo) netData.getExtraObject();
			ArrayList<HouseGroupInfo.HouseGroup> groups = house.getHouseGroup();
			if(OtherUtils.listSize(groups) > 0 ){
				mAdapter.setList(groups);
				mAdapter.notifyDataSetChanged();
				int count = mAdapter.getGroupCount();
				// Every group is expanded after loading, and because onGroupClick consumes group
				// taps, the groups stay open.
				for(int i = 0 ; i < count ; i ++){
					find_house_elv.expandGroup(i);
				}
			}else{
				// An empty result clears the old houses so no stale list stays under the new
				// filter.
				mAdapter.clear();
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning true marks the click handled, so the list never expands or collapses the group
		// itself.
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		return false;
	}
	@Override
	public void onItemClick(HouseDetail.Detail detail) {
		// The detail screen gets type to choose its action; its result comes back under
		// CHOOSE_HOUSE_REQUESTCODE.
		FragmentSingleAct.LaunchActFroResult(this, CHOOSE_HOUSE_REQUESTCODE, HouseQueryDetailFrg.class, HouseQueryDetailFrg.buildBundle(type,user_id, detail.id));
	}


	@Override
	public void netDataCallBack(Object data) {//当groupCode只有一个，而buildingCode也只有一个时候，在productName确定后，便将其也选中
		// A null map leaves orderInfo null, so the next row tap reloads. Example: {G1:[B1]} fills
		// both rows and queries, while {G1:[B1,B2]} fills only the group.
		orderInfo = (HashMap<String, ArrayList<String>>) data;
		if(orderInfo != null){
			Object[] gKeys = orderInfo.keySet().toArray();
			if(gKeys.length == 1){
				String key = String.valueOf(gKeys[0]);
				house_group_tv.setText(key);
				List<String> build = orderInfo.get(key);
				if(OtherUtils.listSize(build) == 1){
					house_build_tv.setText(build.get(0));
					checkUp();
				}
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK){
			// A screen rebuilt meanwhile (e.g. on rotation) has no clicked view, and the result is
			// dropped.
			if (requestCode == CHOOSE_CONDITIONS_REQUESTCODE && data != null && clickView != null) {
				ConditionsResult result = (ConditionsResult) data.getSerializableExtra("result");
				updateValue(clickView, result);
			}else if(requestCode == CHOOSE_HOUSE_REQUESTCODE){
				if(type == Cfg.FindHouseType.CAL && data != null){
					HouseDetail.Detail detail = (HouseDetail.Detail) data.getSerializableExtra("house");
					Intent i = new Intent();
					i.putExtra("house", detail);
					getActivity().setResult(Activity.RESULT_OK,i);
				}else{
					getActivity().setResult(Activity.RESULT_OK);
				}
				getActivity().finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void updateValue(View v, ConditionsResult result) {
		String newValue = result.value;
		LinearLayout layout = (LinearLayout) v;
		TextView cur_value = (TextView) layout.getChildAt(1);
		String oldValue = cur_value.getText().toString();
		// An unchanged value clears nothing and sends no request.
		if (TextUtils.equals(oldValue, newValue)) {
			return;
		}
		cur_value.setText(newValue);
		// A view outside value_layouts still gets its new text but triggers no clearing and no
		// query.
		int index = value_layouts.indexOf(v);
		if(index < 0){
			return;
		}
		// Clears every row after the changed one: a new group at index 0 blanks the building at
		// index 1, so the list is cleared below instead of queried, while a new building at index
		// 1 clears nothing and queries when a group is set.
		for(int i = index +1 ; i < value_layouts.size(); i ++){
			View view = value_layouts.get(i);
			LinearLayout tempView = (LinearLayout) view;
			TextView valueTv = (TextView) tempView.getChildAt(1);
			valueTv.setText("");
		}
		String  group_code = house_group_tv.getText().toString();
		String buidling_code = house_build_tv.getText().toString();
		if(TextUtils.isEmpty(group_code) || TextUtils.isEmpty(buidling_code)){
			mAdapter.clear();
			mAdapter.notifyDataSetChanged();
		}else{
			checkUp();
		}
	}

	@Override
	public void onDismiss() {
		popupWindow.dismiss();
		// Plays the reverse of the animation started in showPopupWindow.
		iv_title.startAnimation(OtherUtils.anim(-180, 0));
	}

	@Override
	public void onFrameClick() {
		if(popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
	}

	/**
	 * A new project was picked in the popup. The title and pro_code are refreshed, the old group
	 * and building are cleared, its structure is reloaded, and the old house list is dropped.
	 */
	@Override
	public void onItemClick() {
		if(popupWindow != null){
			if(popupWindow.isShowing()){
				popupWindow.dismiss();
			}
			refreshTitle();
			house_group_tv.setText("");
			house_build_tv.setText("");
			// refreshTitle above resets pro_code from the stored account, so this reload must come
			// after it.
			FindHouseStru.getInstance().getHouseStru(mContext, pro_code,FindHouseGroupFrg.this);
			mAdapter.clear();
			mAdapter.notifyDataSetChanged();
		}
	}
	
}
