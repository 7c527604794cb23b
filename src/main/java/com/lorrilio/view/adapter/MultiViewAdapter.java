/*
 * Shows a list of CustomerFilter entries, marking the selected ones by text color and by an up or
 * down arrow chosen from isUp. A divider appears under every row except the last.
 */
package com.lorrilio.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilio.bean.CustomerFilter;
import com.lorrilio.view.R;
import com.lorrilio.view.utils.OtherUtils;

import java.util.ArrayList;

public class MultiViewAdapter extends BaseAdapter {

	private ArrayList<CustomerFilter> values;
	private Context mContext;

	public void setList(ArrayList<CustomerFilter> values) {
		this.values = values;
	}

	public ArrayList<CustomerFilter> getList() {
		return values;
	}

	public MultiViewAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return OtherUtils.listSize(values);
	}

	@Override
	public CustomerFilter getItem(int position) {
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a fresh row and ignores convertView, so no state from an earlier row
		// carries over.
		View v = View.inflate(mContext, R.layout.item_customer_filter, null);
		TextView value = (TextView) v.findViewById(R.id.value_tv);
		ImageView icon_more = (ImageView) v.findViewById(R.id.icon_more);
		View line_v = v.findViewById(R.id.line_v);
		CustomerFilter cf = getItem(position);
		value.setText(cf.name);
		// Selected entries use color_dd5555 and arrow_up or arrow_down by isUp. Unselected ones
		// use color_3b3b3b and arrow_normal whatever isUp holds.
		if (cf.isSelect) {
			value.setTextColor(mContext.getResources().getColor(R.color.color_dd5555));
			if (cf.isUp) {
				icon_more.setImageResource(R.drawable.arrow_up);
			} else {
				icon_more.setImageResource(R.drawable.arrow_down);
			}
		} else {
			value.setTextColor(mContext.getResources().getColor(R.color.color_3b3b3b));
			icon_more.setImageResource(R.drawable.arrow_normal);
		}

		// 分割线
		if (position == getCount() - 1) {
			line_v.setVisibility(View.GONE);
		} else {
			line_v.setVisibility(View.VISIBLE);
		}

		return v;
	}

}
