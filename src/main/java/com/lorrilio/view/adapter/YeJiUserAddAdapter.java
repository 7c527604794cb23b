/*
 * Shows YeJiUserAdd entries as name and count rows, reusing the customer list item layout with its
 * two images hidden. Data is set only through setList, which keeps the given list, and getView
 * reuses rows through a ViewHolder stored in the view tag.
 */
package com.lorrilio.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilio.bean.YeJiUserAdd;
import com.lorrilio.view.R;
import com.lorrilio.view.utils.OtherUtils;

import java.util.ArrayList;

public class YeJiUserAddAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<YeJiUserAdd> adds;

	public YeJiUserAddAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public void setList(ArrayList<YeJiUserAdd> adds) {
		this.adds = adds;
	}

	@Override
	public int getCount() {
		return OtherUtils.listSize(adds);
	}

	@Override
	public YeJiUserAdd getItem(int position) {
		return adds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The customer row layout is reused; its icon and new marker are hidden below for
			// every bound row.
			convertView = View.inflate(mContext, R.layout.item_customer, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.item_icon_iv);
			holder.new_iv = (ImageView) convertView.findViewById(R.id.new_iv);
			holder.name = (TextView) convertView.findViewById(R.id.item_name_tv);
			holder.value = (TextView) convertView.findViewById(R.id.item_value_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		YeJiUserAdd add = getItem(position);
		if (add != null) {
			// Both images are hidden on each bind, so a recycled row never shows them.
			holder.icon.setVisibility(View.GONE);
			holder.new_iv.setVisibility(View.GONE);
			holder.name.setText(add.adds_name);
			// Appending "" makes a String, because TextView.setText with an int would look it up
			// as a string resource id instead.
			holder.value.setText(add.count + "");
		}
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		ImageView new_iv;
		TextView name;
		TextView value;
	}

}
