/*
 * Adapter for a list of age choices. Each row shows a label from one list and an icon looked up
 * from a parallel key list combined with the sex given at construction. Rows whose positions were
 * passed to setSelectPosition get a highlighted background and a tick.
 */
package com.lorrilio.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilio.view.R;
import com.lorrilio.view.utils.CustomerUtil;
import com.lorrilio.view.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class AgeConditionsAdapter extends BaseAdapter{
	private Context mContext;
	private List<String> list;
	/**
	 * Positions are only ever added, so a row stays selected once marked, and the same position
	 * can appear more than once.
	 */
	private ArrayList<Integer> selectPosition = new ArrayList<Integer>();
	private String sex;
	private ArrayList<String> keys;
	
	public AgeConditionsAdapter(Context mContext,String sex) {
		this.mContext = mContext;
		this.sex = sex;
	}

	/**
	 * list and keys are parallel by index; getView reads keys at every position of list, so keys
	 * must be at least as long.
	 */
	public void setList(List<String> list,ArrayList<String> keys) {
		this.list = list;
		this.keys = keys;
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
		// Returns 0 for every row.
		return 0;
	}
	
	public void setSelectPosition(int clickPosition){
		this.selectPosition.add(clickPosition);
	}
	
	public ArrayList<Integer> getSelectPosition(){
		return selectPosition;
	}
	
	class ViewHolder{
		ImageView value_iv;
		TextView value_tv;
		ImageView choose_img;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_age_conditions_view, null);
			holder.value_iv = (ImageView) convertView.findViewById(R.id.value_iv);
			holder.value_tv = (TextView) convertView.findViewById(R.id.value_tv);
			holder.choose_img = (ImageView) convertView.findViewById(R.id.choose_img);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		String age = keys.get(position);
		// The icon key is sex and the age key joined with no separator.
		holder.value_iv.setImageResource(CustomerUtil.getAgeResId(sex+age));
		// Labels containing "以上" are shown as they are; all others get "岁" added.
		if (list.get(position).contains("以上")) {
			holder.value_tv.setText(list.get(position));
		}else{
			holder.value_tv.setText(list.get(position)+"岁");
		}
		// The int is boxed and compared by value, so any stored copy of the position counts as
		// selected.
		int index = selectPosition.indexOf(position);
		if (index >= 0) {
			holder.value_iv.setBackgroundResource(R.drawable.condition_age_value_bg_sel);
			holder.choose_img.setVisibility(View.VISIBLE);
		}else{
			// Clears the highlight and the tick, because a recycled row may still show another
			// row's selected state.
			holder.value_iv.setBackgroundResource(0);
			holder.choose_img.setVisibility(View.GONE);
		}
		return convertView;
	}

}
