/*
 * Shows purchase-intention buttons in a grid. The selected state lives on each IntentData, so
 * callers change isSelect and then refresh. setList does not call notifyDataSetChanged.
 */
package com.lorrilio.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrilio.bean.IntentData;
import com.lorrilio.view.R;
import com.lorrilio.view.utils.OtherUtils;

import java.util.ArrayList;

/**
 * 购买意向按钮（第一意向、第二意向……），选中的显示选中背景
 */
public class GridAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<IntentData> list;

	public GridAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public void setList(ArrayList<IntentData> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return OtherUtils.listSize(list);
	}

	@Override
	public IntentData getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused, so the text, background and text colour are set on every call.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_intent_grid, null);
		}
		IntentData data = list.get(position);
		TextView tv = (TextView) convertView.findViewById(R.id.tv);
		tv.setText(data.name);
		// 选中：蓝底白字，未选中：白底灰字
		convertView.findViewById(R.id.select).setBackgroundColor(data.isSelect ? 0xff10aeff : 0xffe6e6e6);
		// Unselected text is dark grey.
		tv.setTextColor(data.isSelect ? Color.WHITE : 0xff3b3b3b);
		return convertView;
	}
}
