/*
 * Shows one house, loaded by house_id, with a title action that depends on type: none for QUERY,
 * adding the house to user_id's transactions for ADD, and handing the house back to the caller for
 * CAL. initView reads the arguments, binds the views, sets the title bar and calls requestData,
 * whose reply is kept in detail and drawn by refershView. onClick ignores every tap until detail
 * is set; after that the right title text runs the type's action and the picture opens
 * PhotoBrowserFrg with all images. A successful add or pick sets RESULT_OK and finishes the
 * activity, and FindHouseGroupFrg passes that on to its own caller.
 */
package com.lorrilio.view.frg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.bean.HouseDetail;
import com.lorrilio.bean.HouseDetailResult;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.Command;
import com.lorrilio.view.Cfg;
import com.lorrilio.view.R;
import com.lorrilio.view.act.FragmentSingleAct;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class HouseQueryDetailFrg extends BaseFrg{
	
	private TextView house_group_tv,house_addr_tv,house_state_tv,house_type_tv,
	house_price_tv,house_total_price_tv,house_all_area_tv,house_area_tv,house_decor_tv,
	house_face_tv,house_haggle_tv,company_name_tv,house_remark_tv;
	private ImageView house_pic_iv;
	private int type;
	private String user_id;
	private String house_id;
	/**
	 * Set from the detail reply and null until then; onClick uses it as the loaded flag.
	 */
	private HouseDetail.Detail detail;
	
	/**
	 * Mirrors FindHouseGroupFrg.buildBundle and adds the house to load.
	 */
	public static Bundle buildBundle(int type,String user_id,String house_id){
		Bundle args = new Bundle();
		args.putString("house_id", house_id);
		args.putInt("type", type);
		args.putString("user_id", user_id);
		return args;
	}
	
	@Override
	protected int contentView() {
		return R.layout.frg_house_query_detail;
	}

	@Override
	protected boolean titleBarVisible() {
		return true;
	}
	
	@Override
	protected void initView(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// Without arguments no view is bound and nothing is requested, so the screen stays blank.
		if(bundle != null){
			type = bundle.getInt("type");
			user_id = bundle.getString("user_id");
			house_id = bundle.getString("house_id");
			house_pic_iv= (ImageView) findViewById(R.id.house_pic_iv);
			house_pic_iv.setOnClickListener(this);
			house_group_tv = (TextView) findViewById(R.id.house_group_tv);
			house_addr_tv = (TextView) findViewById(R.id.house_addr_tv);
			house_state_tv = (TextView) findViewById(R.id.house_state_tv);
			house_type_tv = (TextView) findViewById(R.id.house_type_tv);
			house_price_tv = (TextView) findViewById(R.id.house_price_tv);
			house_total_price_tv = (TextView) findViewById(R.id.house_total_price_tv);
			house_all_area_tv = (TextView) findViewById(R.id.house_all_area_tv);
			house_area_tv = (TextView) findViewById(R.id.house_area_tv);
			house_face_tv = (TextView) findViewById(R.id.house_face_tv);
			house_decor_tv = (TextView) findViewById(R.id.house_decor_tv);
			house_haggle_tv = (TextView) findViewById(R.id.house_haggle_tv);
			company_name_tv = (TextView) findViewById(R.id.company_name_tv);
			house_remark_tv  = (TextView)findViewById(R.id.house_remark_tv);
			house_pic_iv.setOnClickListener(this);
			// Only ADD and CAL get a right title text, labelled add and select; QUERY shows the
			// title alone.
			if(type == Cfg.FindHouseType.QUERY){
				initTitleBar(true, "房子详情");
			}else if(type == Cfg.FindHouseType.ADD){
				initTitleBar(true, "房子详情","添加");
			}else if(type == Cfg.FindHouseType.CAL){
				initTitleBar(true, "房子详情","选择");
			}
			requestData();
		}
	}
	
	/**
	 * The anonymous Command gets the reply; a transport exception is reported before a failed
	 * head, and only a good reply reaches refershView.
	 */
	private void requestData(){
		HashMap<String, String> update = new HashMap<String, String>();
		update.put("house_id", house_id);
		NetDataTask task = new NetDataTask(mContext, NetBuilder.getInstance().getNetData(NetConst.URL_TARGET.HOUSE_DETAIL, update),  new Command() {
			
			@Override
			public void requestCallback(NetData netData, Exception e) {
				if(e != null){
					ExceptionHandler.toastException(mContext, e);
				}else if(netData.headInfo.isFailed()){
					ExceptionHandler.toastException(mContext, netData.headInfo.msg);
				}else{
					HouseDetailResult result = (HouseDetailResult) netData.getExtraObject();
					// detail must be set first, because refershView reads the sales agent and
					// remark from this field, not from its argument.
					detail = result.info;
					refershView(result.info);
				}
			}
		});
		task.execute();
	}
	
	public void refershView(HouseDetail.Detail house){
		if(!TextUtils.isEmpty(house.house_pic)){
			// house_pic holds comma-separated URLs and only the first is shown here, so
			// "a.jpg,b.jpg" shows a.jpg.
			ImageLoader.getInstance().displayImage(house.house_pic.split(",", -1)[0], house_pic_iv);
		}else{
			house_pic_iv.setImageResource(R.drawable.icon_house_type_null);
		}
		house_group_tv.setText(house.group_code);
		// The group code is removed wherever it occurs in the full name: group "A1" and name
		// "A1-3-201" give "-3-201".
		house_addr_tv.setText(house.house_fulname.replace(house.group_code, ""));
		// An area of zero or less leaves the view as it was. The spans cover only the last
		// character, the 2 of " m2", so the unit reads as square metres.
		if(house.room_area > 0){
			String areaStr = OtherUtils.doubleTwString(house.room_area) + " m2";
			SpannableString spanText = new SpannableString(areaStr);
			spanText.setSpan(new RelativeSizeSpan(0.6f), areaStr.length()-1, areaStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//0.6f表示默认字体大小的0.6倍
			spanText.setSpan(new SuperscriptSpan(), areaStr.length()-1, areaStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//上标
			house_area_tv.setText(spanText);
		}
		if(house.house_area > 0){
			String areaStr = OtherUtils.doubleTwString(house.house_area) + " m2";
			SpannableString spanText = new SpannableString(areaStr);
			spanText.setSpan(new RelativeSizeSpan(0.6f), areaStr.length()-1, areaStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//0.6f表示默认字体大小的0.6倍
			spanText.setSpan(new SuperscriptSpan(), areaStr.length()-1, areaStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//上标
			house_all_area_tv.setText(spanText);
		}
		// The state view's own tag supplies the lookup key for its value, while the other fields
		// pass fixed keys.
		String firstKey = (String) house_state_tv.getTag();
		ViewUtils.upViewData(mContext, house_state_tv,house.house_state, firstKey);
		ViewUtils.upViewData(mContext,house_type_tv, house.house_str, "house_str");
		ViewUtils.upViewData(mContext,house_face_tv, house.house_face, "house_face");
		ViewUtils.upViewData(mContext, house_decor_tv, house.house_decor, "house_decor");
		ViewUtils.upViewData(mContext, house_haggle_tv,house.house_haggle, "house_haggle");
		// State "1" gets the color_33be6e text and border; any other value, null included, gets
		// the color_e06c6c pair.
		if(TextUtils.equals("1", house.house_state)){
			house_state_tv.setTextColor(mContext.getResources().getColor(R.color.color_33be6e));
			house_state_tv.setBackgroundResource(R.drawable.solid_t_stroke_33be6e_bg);
		}else{
			house_state_tv.setTextColor(mContext.getResources().getColor(R.color.color_e06c6c));
			house_state_tv.setBackgroundResource(R.drawable.solid_t_stroke_e06c6c_bg);
		}
		// Prices are cast to int, which drops any fraction: 12345.9 shows as 12345 in the money
		// string.
		house_price_tv.setText(mContext.getString(R.string.money, (int)house.house_price));
		house_total_price_tv.setText(mContext.getString(R.string.money, (int)house.total_price));
		company_name_tv.setText(detail.sales_agent_name);
		house_remark_tv.setText(detail.house_remark);
	}
	
	@Override
	public void onClick(View v) {
		// Until detail arrives every click is ignored, including the handling BaseFrg does in
		// super.onClick.
		if(detail != null){
			switch (v.getId()) {
			case R.id.right_tv:
				// QUERY does nothing here. CAL returns the loaded house under "house", which
				// FindHouseGroupFrg reads in onActivityResult.
				if(type == Cfg.FindHouseType.ADD){
					requestAddTran(detail.id);
				}else if(type == Cfg.FindHouseType.CAL){
					Intent i = new Intent();
					i.putExtra("house", detail);
					getActivity().setResult(Activity.RESULT_OK,i);
					getActivity().finish();
				}
				break;
			case R.id.house_pic_iv:
				String pic = detail.house_pic;
				if(TextUtils.isEmpty(pic)){
					return;
				}
				// split(",") drops trailing empty entries, unlike the split(",", -1) in
				// refershView; the browser opens at the first picture.
				String[] pics = pic.split(",");
				int count = pics.length;
				ArrayList<String> picList = new ArrayList<String>();
				for(int i = 0 ; i < count ; i ++){
					picList.add(pics[i]);
				}
				if(OtherUtils.listSize(picList) > 0){
					Bundle bundle = new Bundle();
					bundle.putInt("position", 0);
					bundle.putStringArrayList("picList", picList);
					FragmentSingleAct.LaunchAct(mContext, PhotoBrowserFrg.class, bundle);
				}
				
				break;
			default:
				break;
			}
			super.onClick(v);
		}
	}
	
	/**
	 * The server message is shown whether the add succeeded or not. Only success sets RESULT_OK
	 * and finishes, and FindHouseGroupFrg then finishes too.
	 */
	private void requestAddTran(String house_id){
		HashMap<String, String> update = new HashMap<String, String>();
		update.put("house_id", house_id);
		update.put("user_id", user_id);
		NetDataTask task = new NetDataTask(mContext, NetBuilder.getInstance().getNetData(NetConst.URL_TARGET.ADD_USER_TRANS, update),  new Command() {
			
			@Override
			public void requestCallback(NetData netData, Exception e) {
				if(e != null){
					ExceptionHandler.toastException(mContext, e);
				}else{
					ExceptionHandler.toastException(mContext, netData.headInfo.msg);
					if(netData.headInfo.isSuccess()){
						// The reply may arrive after the fragment has left its activity, and then
						// there is nothing to finish.
						if (getActivity() == null) return;
						getActivity().setResult(Activity.RESULT_OK);
						getActivity().finish();
					}
				}
			}
		});
		task.execute();
	}
	
}
