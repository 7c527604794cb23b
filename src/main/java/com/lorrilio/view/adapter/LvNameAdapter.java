/*
 * Supplies the floor-name column. updateData replaces the list and refreshes at once, and getCount
 * treats a null list as empty.
 */
package com.lorrilio.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrilio.bean.WillHouseListNewBean;
import com.lorrilio.view.R;

import java.util.List;

/**
 * 房源热力图左侧固定的楼层名列，行高与LvInfoAdapter的行相同
 */
public class LvNameAdapter extends BaseAdapter {
	private Context context;
	private List<WillHouseListNewBean.Floors> data;

	public LvNameAdapter(Context context) {
		this.context = context;
	}

	public void updateData(List<WillHouseListNewBean.Floors> list) {
		this.data = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The layout's root must be a TextView, because the next line casts the whole row to
			// one.
			convertView = View.inflate(context, R.layout.floors_name, null);
		}
		((TextView) convertView).setText(data.get(position).floorName);
		return convertView;
	}
}
