/*
 * Binds a list of CustomerInfo records into rows of item_customer_list, caching each row's widgets
 * in a ViewHolder kept as the row view's tag. The list is replaced by setList or grown and shrunk
 * by addList and removeList, and none of these call notifyDataSetChanged, so the caller refreshes
 * the list view. Three flags, set before binding, switch on extra row parts: the overdue-days
 * label, the new-customer marker and the selection box. A tap on the phone icon hands that row's
 * phone number to the CallPhoneBack given to the constructor, if there is one.
 */
package com.lorrilio.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilio.bean.CustomerInfo;
import com.lorrilio.imp.CallPhoneBack;
import com.lorrilio.view.Cfg;
import com.lorrilio.view.DisplayImageOptionsCfg;
import com.lorrilio.view.R;
import com.lorrilio.view.display.CircleRoundedBitmapDisplayer;
import com.lorrilio.view.utils.CustomerUtil;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.utils.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

public class CustomerListAdapter extends BaseAdapter{
	private ArrayList<CustomerInfo> customers;
	private Context mContext;
	/**
	 * Read on every getView call, so a flag change shows only on rows bound after it.
	 */
	private boolean isYuQi;
	private boolean isNewAdd;
	private boolean isSelect;
	
	public void setYuQi(boolean isYuQi){
		this.isYuQi = isYuQi;
	}
	public void setNewAdd(boolean isNewAdd){
		this.isNewAdd = isNewAdd;
	}
	public void setSelect(boolean isSelect){
		this.isSelect = isSelect;
	}
	
	/**
	 * Stays null with the one-argument constructor, and phone taps then do nothing.
	 */
	private CallPhoneBack phoneCallBack;
	public CustomerListAdapter(Context mContext) {
		this.mContext = mContext;
	}
	public CustomerListAdapter(Context mContext,CallPhoneBack phoneCallBack) {
		this.mContext = mContext;
		this.phoneCallBack=phoneCallBack;
	}

	public void setList(ArrayList<CustomerInfo> customers){
		this.customers = customers;
	}
	/**
	 * Creates the backing list on first use; templist must not be null, since addAll rejects a
	 * null collection.
	 */
	public void addList(ArrayList<CustomerInfo> templist){
		if(customers==null){
			customers= new ArrayList<>();
		}
		customers.addAll(templist);
	}
	/**
	 * Removes every element equal to any entry of templist; does nothing if no list has been set
	 * or added yet.
	 */
	public void removeList(ArrayList<CustomerInfo> templist){
		if(customers!=null){
			customers.removeAll(templist);
		}
	}
	@Override
	public int getCount() {
		return OtherUtils.listSize(customers);
	}

	@Override
	public CustomerInfo getItem(int position) {
		return customers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh row is inflated and its child views looked up once; a recycled row reuses them
		// from the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_customer_list, null);
			holder.select_tv =(TextView)convertView.findViewById(R.id.select_tv);
			holder.head_iv =(ImageView)convertView.findViewById(R.id.head_iv);
			holder.add_iv =(ImageView)convertView.findViewById(R.id.add_iv);
			holder.name_tv =(TextView)convertView.findViewById(R.id.name_tv);
			holder.m_13_tv =(TextView)convertView.findViewById(R.id.m_13_tv);
			holder.wsd_tv =(TextView)convertView.findViewById(R.id.wsd_tv);
			holder.remind_iv =(ImageView)convertView.findViewById(R.id.remind_iv);
			holder.days_tv =(TextView)convertView.findViewById(R.id.days_tv);
			holder.house_name_tv =(TextView)convertView.findViewById(R.id.house_name_tv);
			holder.call_phone_iv =(ImageView)convertView.findViewById(R.id.call_phone_iv);
			holder.line_v =convertView.findViewById(R.id.line_v);
			holder.line_v_all =convertView.findViewById(R.id.line_v_all);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		CustomerInfo customer =getItem(position);
		if(customer!=null){
			// The combined sex and age value picks the default avatar resource, which also serves
			// as the placeholder while a remote head picture loads.
			String sexAge=customer.sex+customer.age;
			if(TextUtils.isEmpty(customer.headpic)){
				holder.head_iv.setImageResource(CustomerUtil.getAgeResId(sexAge));
			}else{
				ImageLoader.getInstance().displayImage(customer.headpic, holder.head_iv,DisplayImageOptionsCfg.getInstance().getOptions(CustomerUtil.getAgeResId(sexAge), new CircleRoundedBitmapDisplayer(0)));
			}
			holder.name_tv.setText(customer.name);
			String value = CustomerUtil.getSysVale(mContext, "m_13", customer.m_13);
			// Both branches set visibility so that a recycled row never keeps the previous
			// customer's text.
			if(TextUtils.isEmpty(value)){
				holder.m_13_tv.setVisibility(View.GONE);
			}else{
				holder.m_13_tv.setVisibility(View.VISIBLE);
				holder.m_13_tv.setText(value);
			}
			
			if(TextUtils.isEmpty(customer.wsd)){
				holder.wsd_tv.setVisibility(View.GONE);
			}else{
				holder.wsd_tv.setVisibility(View.VISIBLE);
				// The value is shown with a percent sign appended, so "80" displays as "80%".
				holder.wsd_tv.setText(customer.wsd+"%");
			}
			
			String addSource = CustomerUtil.getSysVale(mContext, "addsource", customer.addsource);
			holder.house_name_tv.setText("来源："+customer.pro_name+" · "+addSource);
			if(TextUtils.isEmpty(customer.phone)){
				// INVISIBLE keeps the icon's space, so rows with and without a phone line up the
				// same.
				holder.call_phone_iv.setVisibility(View.INVISIBLE);
			}else{
				holder.call_phone_iv.setVisibility(View.VISIBLE);
				holder.call_phone_iv.setTag(customer.phone);
				// The number is read from the tag at click time, so the click uses the phone of
				// the customer the row currently shows.
				holder.call_phone_iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String tag = (String) v.getTag();
						if(phoneCallBack!=null)
							phoneCallBack.callPhone(tag);
					}
				});
			}
			
			// Days show only in overdue mode with a positive count; for example, 3 gives "逾期3天",
			// while 0 hides the label.
			if(isYuQi){
				if(customer.yuqi_days>0){
					holder.days_tv.setVisibility(View.VISIBLE);
					holder.days_tv.setText("逾期"+customer.yuqi_days+"天");
				}else{
					holder.days_tv.setVisibility(View.GONE);
				}
			}else{
				holder.days_tv.setVisibility(View.GONE);
			}
		
			// Stays -1 when there is no appointment date, which keeps the remind icon hidden.
			int daysbetween = -1;
			if(!TextUtils.isEmpty(customer.yuyue_date))
				daysbetween = TimeUtil.daysBetween(new Date(), TimeUtil.strToDate(customer.yuyue_date));
			
			// The remind icon appears only when daysBetween returns 0 for today and the
			// appointment date.
			if(daysbetween==0){
				holder.remind_iv.setVisibility(View.VISIBLE);
			}else{
				holder.remind_iv.setVisibility(View.GONE);
			}
			
			// Only the last row swaps the short divider for the full-width one.
			if(position == getCount()-1){
				holder.line_v.setVisibility(View.GONE);
				holder.line_v_all.setVisibility(View.VISIBLE);
			}else{
				holder.line_v.setVisibility(View.VISIBLE);
				holder.line_v_all.setVisibility(View.GONE);
			}
			if(isNewAdd){
				// The marker shows only for see_flag "0"; INVISIBLE keeps its slot so names stay
				// aligned.
				if(customer.see_flag.equals("0")){
					holder.add_iv.setVisibility(View.VISIBLE);
				}else{
					holder.add_iv.setVisibility(View.INVISIBLE);
				}
			}else{
				holder.add_iv.setVisibility(View.INVISIBLE);
			}
			
			if(isSelect){
				holder.select_tv.setVisibility(View.VISIBLE);
				holder.select_tv.setSelected(customer.isSelect);
				// The width is scaled by Cfg.density, so at 2.0 the name gets 280 pixels with the
				// select box shown and 400 without it.
				holder.name_tv.setMaxWidth((int)(140*Cfg.density));
			}else{
				holder.select_tv.setVisibility(View.GONE);
				holder.name_tv.setMaxWidth((int) (200*Cfg.density));
			}
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView select_tv;
		ImageView head_iv;
		TextView name_tv;
		TextView m_13_tv;
		TextView wsd_tv;
		ImageView remind_iv;
		ImageView add_iv;
		TextView days_tv;
		TextView house_name_tv;
		ImageView call_phone_iv;
		View line_v;
		View line_v_all;
	}

	
}
