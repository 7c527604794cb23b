/*
 * Adapter that lists customer groups, one row per Group. Each row shows an icon chosen by matching
 * text in the group name, a "new" badge driven by see_flag, the group name and its count. The last
 * row shows a different divider from the rows above it.
 */
package com.lorrilio.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilio.bean.CustomerGroup.Group;
import com.lorrilio.view.R;
import com.lorrilio.view.utils.OtherUtils;

import java.util.ArrayList;

public class CustomerAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Stored by reference; getCount treats an unset list through OtherUtils.listSize.
	 */
	private ArrayList<Group> groups;

	public CustomerAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public void setList(ArrayList<Group> groups) {
		this.groups = groups;
	}

	@Override
	public int getCount() {
		return OtherUtils.listSize(groups);
	}

	@Override
	public Group getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 for every row.
		return 0;
	}

	class ViewHolder {
		ImageView icon;
		ImageView new_iv;
		TextView name;
		TextView value;
		View line_v;
		View line_v_all;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_customer, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.item_icon_iv);
			holder.new_iv = (ImageView) convertView.findViewById(R.id.new_iv);
			holder.name = (TextView) convertView.findViewById(R.id.item_name_tv);
			holder.value = (TextView) convertView.findViewById(R.id.item_value_tv);
			holder.line_v = convertView.findViewById(R.id.line_v);
			holder.line_v_all = convertView.findViewById(R.id.line_v_all);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Group group = getItem(position);
		if(group != null){
			// Checks run in this order and the first match wins; a name matching none of them gets
			// the same icon as "未到访". name must be non-null.
			if(group.name.contains("未到访")){
				holder.icon.setImageResource(R.drawable.icon_weidaofang);
			}else if(group.name.contains("意向")){
				holder.icon.setImageResource(R.drawable.icon_yixiang);
			}else if(group.name.contains("认筹")){
				holder.icon.setImageResource(R.drawable.icon_renchou);
			}else if(group.name.contains("认购")){
				holder.icon.setImageResource(R.drawable.icon_rengou);
			}else if(group.name.contains("签约")){
				holder.icon.setImageResource(R.drawable.icon_qianyue);
			}else if(group.name.contains("回款")){
				holder.icon.setImageResource(R.drawable.icon_huikuan);
			}else if(group.name.contains("无效")){
				holder.icon.setImageResource(R.drawable.icon_wuxiao);
			}else{
				holder.icon.setImageResource(R.drawable.icon_weidaofang);
			}
			holder.name.setText(group.name);
			// Only the exact value "0" shows the badge; see_flag must be non-null because equals
			// is called on it.
			if(group.see_flag.equals("0")){
				holder.new_iv.setVisibility(View.VISIBLE);
			}else{
				holder.new_iv.setVisibility(View.GONE);
			}
			holder.value.setText(group.cnt);
			// The last row hides line_v and shows line_v_all; every other row does the opposite,
			// which resets recycled views either way.
			if(position == getCount()-1){
				holder.line_v.setVisibility(View.GONE);
				holder.line_v_all.setVisibility(View.VISIBLE);
			}else{
				holder.line_v.setVisibility(View.VISIBLE);
				holder.line_v_all.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

}
