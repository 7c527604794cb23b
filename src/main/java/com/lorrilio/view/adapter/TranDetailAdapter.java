/*
 * Lists TranInfo transaction records, one row each, showing type, project name, project state,
 * customer, sales, building, order type, close reason, time and price. The list can be replaced
 * with setList, extended with addList or emptied with clear, and it is shared with getCount and
 * getItem. getView reuses rows through a ViewHolder in the view tag, looks up the type label by
 * key through CustomerUtil, and shows the bottom bar only under the last row.
 */
package com.lorrilio.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrilio.bean.TranInfo;
import com.lorrilio.view.R;
import com.lorrilio.view.utils.CustomerUtil;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.utils.TimeUtil;

import java.util.ArrayList;

public class TranDetailAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<TranInfo> details;

	public TranDetailAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public void setList(ArrayList<TranInfo> details) {
		this.details = details;
	}

	/**
	 * When OtherUtils reports details empty, a fresh list takes its place before appending, so the
	 * caller's earlier list is not modified.
	 */
	public void addList(ArrayList<TranInfo> temps) {
		if(OtherUtils.isListEmpty(details)){
			details = new ArrayList<TranInfo>();
		}
		details.addAll(temps);
	}

	/**
	 * Swaps in a new list first when details is empty, so details is non-null after the call and
	 * later addList calls have something to fill.
	 */
	public void clear() {
		if(OtherUtils.isListEmpty(details)){
			details = new ArrayList<TranInfo>();
		}
		details.clear();
	}

	@Override
	public int getCount() {
		return OtherUtils.listSize(details);
	}

	@Override
	public TranInfo getItem(int position) {
		return  details.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_tran_detail_view, null);
			holder.tran_state_tv = (TextView) convertView.findViewById(R.id.tran_state_tv);
			holder.pro_name_tv = (TextView) convertView.findViewById(R.id.pro_name_tv);
			holder.pro_state_tv = (TextView) convertView.findViewById(R.id.pro_state_tv);
			holder.customer_tv = (TextView) convertView.findViewById(R.id.customer_tv);
			holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.order_type_tv = (TextView) convertView.findViewById(R.id.order_type_tv);
			holder.close_tv = (TextView) convertView.findViewById(R.id.close_tv);
			holder.house_tv = (TextView) convertView.findViewById(R.id.house_tv);
			holder.sales_tv = (TextView) convertView.findViewById(R.id.sales_tv);
			holder.price_tv = (TextView) convertView.findViewById(R.id.price_tv);
			holder.bar_layout = convertView.findViewById(R.id.bar_layout);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		TranInfo info = getItem(position);
		if(info != null){
			// tran_type is a code that is resolved to display text under the "tran_type" key; an
			// empty result sets blank text so a recycled row does not keep the old label.
			String tran_type = CustomerUtil.getSysVale(mContext, "tran_type", info.tran_type);
			if(!TextUtils.isEmpty(tran_type)){
				holder.tran_state_tv.setText(tran_type);
			}else{
				holder.tran_state_tv.setText("");
			}
			// TextUtils.equals copes with null, so only the exact string "0" picks the first
			// label, and null or any other value picks the second.
			if(TextUtils.equals(info.close_state, "0")){
				holder.pro_state_tv.setText("激活");
			}else{
				holder.pro_state_tv.setText("关闭");
			}
			holder.pro_name_tv.setText(info.pro_name);
			holder.customer_tv.setText(info.user_name);
			holder.sales_tv.setText(info.sales_name);
			holder.house_tv.setText(info.house_fullname);
			holder.order_type_tv.setText(info.order_type);
			holder.close_tv.setText(info.close_reason);
			// Seconds are converted to milliseconds, and this pattern zero-pads month and day, so
			// month 3 prints as 03.
			holder.time_tv.setText(TimeUtil.getTimesIntToStr(info.tran_time * 1000L, "yyyy/MM/dd HH:mm"));
			// amount is cast to long before money formatting, which drops any fractional part if
			// amount is a floating type.
			holder.price_tv.setText("￥" + OtherUtils.intToMoneyFormat((long) info.amount));
			// Only the last row shows bar_layout, and both branches reset it because rows are
			// recycled.
			if(position == getCount() -1){
				holder.bar_layout.setVisibility(View.VISIBLE);
			}else{
				holder.bar_layout.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView tran_state_tv;//交易类型
		TextView customer_tv;// 客户名
		TextView pro_name_tv;// 项目名
		TextView pro_state_tv;// 项目状态
		TextView time_tv;// 交易时间
		TextView sales_tv;// 销售顾问
		TextView house_tv;// 项目楼盘
		TextView order_type_tv;// 业态类型
		TextView close_tv;// 状态变更
		TextView price_tv;// 价格
		View bar_layout;
	}

}
