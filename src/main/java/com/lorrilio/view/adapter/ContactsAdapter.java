/*
 * Adapter for a contact list that expects entries to be grouped by key. A row shows its key as a
 * section header only on the first row of that key, and shows a divider only when the next row has
 * the same key. When built with selection on, each row also shows a selection marker that follows
 * the contact's isSelect flag. Avatars load through ImageLoader, falling back to a default
 * drawable.
 */
package com.lorrilio.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilio.bean.ContactsInfo;
import com.lorrilio.view.DisplayImageOptionsCfg;
import com.lorrilio.view.R;
import com.lorrilio.view.display.CircleRoundedBitmapDisplayer;
import com.lorrilio.view.utils.OtherUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ContactsAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ContactsInfo> contacts;
	/**
	 * Fixed at construction; it decides whether rows show the selection marker at all.
	 */
	private boolean isSelect;

	public ContactsAdapter(Context mContext,boolean isSelect) {
		this.mContext = mContext;
		this.isSelect = isSelect;
	}

	public void setList(ArrayList<ContactsInfo> contacts) {
		this.contacts = contacts;
	}
	
	/**
	 * Returns the same list object that was set, so changes made through it, such as isSelect
	 * flags, appear on the next redraw.
	 */
	public ArrayList<ContactsInfo> getList() {
		return contacts;
	}

	@Override
	public int getCount() {
		return OtherUtils.listSize(contacts);
	}

	@Override
	public ContactsInfo getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
		ImageView head_pic;
		TextView head;
		TextView select;
		TextView name;
		TextView phone;
		View line_v;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_contacts, null);
			holder.head_pic = (ImageView) convertView
					.findViewById(R.id.head_pic);
			holder.head = (TextView) convertView.findViewById(R.id.head);
			holder.select = (TextView) convertView.findViewById(R.id.select_iv);
			holder.name = (TextView) convertView.findViewById(R.id.name_tv);
			holder.phone = (TextView) convertView.findViewById(R.id.phone_tv);
			holder.line_v = convertView.findViewById(R.id.line_v);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ContactsInfo info = contacts.get(position);
		// A null entry is left as the recycled view was, with no fields reset.
		if(info != null){
			if(isSelect){
				holder.select.setVisibility(View.VISIBLE);
				holder.select.setSelected(info.isSelect);
			}else{
				holder.select.setVisibility(View.GONE);
			}
			
			// With no name, the phone number is shown as the name.
			if(TextUtils.isEmpty(info.name)){
				holder.name.setText(info.phone);
			}else{
				holder.name.setText(info.name);
			}
			if(TextUtils.isEmpty(info.phone)){
				holder.phone.setText("");
			}else{
				holder.phone.setText(info.phone);
			}
			if(TextUtils.isEmpty(info.headpic)){
				holder.head_pic.setImageResource(R.drawable.icon_contact_default);
			}else{
				// The default drawable is also passed in the options, which are built with
				// CircleRoundedBitmapDisplayer(0).
				ImageLoader.getInstance().displayImage(
					info.headpic,
					holder.head_pic,
					DisplayImageOptionsCfg.getInstance().getOptions(R.drawable.icon_contact_default,new CircleRoundedBitmapDisplayer(0)));
			}
			
			// The header shows only on the first row of its key; for keys A, A, B, rows 0 and 2
			// get headers. Each call scans the list from the start.
			int selection = getPositionForSection(info.key);
			if(selection == position){
				holder.head.setText(info.key);
				holder.head.setVisibility(View.VISIBLE);
			}else{
				holder.head.setVisibility(View.GONE);
			}
			
			// The last row never has a divider; any other row has one only if the next row shares
			// its key, so the last row of each group has none.
			if(position == getCount()-1){
				holder.line_v.setVisibility(View.GONE);
			}else{
				if(TextUtils.equals(getItem(position+1).key, info.key)){
					holder.line_v.setVisibility(View.VISIBLE);
				}else{
					holder.line_v.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}

	
	/**
	* 根据key获取第一个匹配的位置，没有则返回-1
	*/
	public int getPositionForSection(String key){  
		// Linear scan in list order; with keys left ungrouped, a header would appear only on the
		// first row of each key.
		for (int i = 0; i < getCount(); i++) {
			ContactsInfo info = getItem(i);
			if(TextUtils.equals(key, info.key)){
				return i;  
			}
		}
		return -1;  
	} 
}
