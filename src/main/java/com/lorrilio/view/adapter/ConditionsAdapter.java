/*
 * Lists strings with multi-select tracked by position. The selection list is shared by reference
 * with callers, and none of the setters refreshes the view, so callers call notifyDataSetChanged
 * themselves.
 */
package com.lorrilio.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilio.view.R;
import com.lorrilio.view.utils.OtherUtils;

import java.util.ArrayList;

/**
 * 条件选择列表，选中的行显示勾选图标
 */
public class ConditionsAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> list;
	/** 选中的位置，调用方直接增删这个列表 */
	private ArrayList<Integer> selectPosition = new ArrayList<Integer>();

	public ConditionsAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public void setList(ArrayList<String> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return OtherUtils.listSize(list);
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A position is added even if it is already present. Because getView only checks indexOf, the
	 * position stays selected until every copy is removed.
	 */
	public void setSelectPosition(int clickPosition) {
		this.selectPosition.add(clickPosition);
	}

	/**
	 * Keeps the caller's list itself, so later changes on either side show up here.
	 */
	public void setAllPosition(ArrayList<Integer> positions) {
		this.selectPosition = positions;
	}

	/**
	 * Returns the live list. Remove entries with remove(Integer.valueOf(p)), since remove(int)
	 * removes by index.
	 */
	public ArrayList<Integer> getSelectPosition() {
		return selectPosition;
	}

	class ViewHolder {
		TextView value_tv;
		ImageView choose_img;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_conditions_view, null);
			holder.value_tv = (TextView) convertView.findViewById(R.id.value_tv);
			holder.choose_img = (ImageView) convertView.findViewById(R.id.choose_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.value_tv.setText(list.get(position));
		// indexOf boxes the int position and compares the values with equals.
		boolean selected = selectPosition.indexOf(position) >= 0;
		holder.value_tv.setTextColor(selected ? 0xff10aeff : 0xff3b3b3b);
		holder.choose_img.setVisibility(selected ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
