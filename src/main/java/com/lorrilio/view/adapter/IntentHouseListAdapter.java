/*
 * Lists IntentHouseList entries in one of two modes chosen by setDrag. The normal mode shows a
 * 1-based number and a more icon. The drag mode shows delete and drag icons, and a delete tap is
 * passed to the OnImageClickListener given at construction. setList, setDrag, remove and both
 * insert methods change state without calling notifyDataSetChanged, so the caller must refresh the
 * list after them.
 */
package com.lorrilio.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilio.bean.IntentHouseList;
import com.lorrilio.view.R;
import com.lorrilio.view.utils.OtherUtils;

import java.util.ArrayList;

public class IntentHouseListAdapter extends BaseAdapter {
	private ArrayList<IntentHouseList> lists;
	private Context mContext;
	private boolean isDrag;
	private OnImageClickListener onImageClickListener;

	public IntentHouseListAdapter(Context context, OnImageClickListener onImageClickListener) {
		super();
		this.mContext = context;
		this.onImageClickListener = onImageClickListener;
	}

	public void setList(ArrayList<IntentHouseList> lists) {
		this.lists = lists;
	}

	public void setDrag(boolean isDrag) {
		this.isDrag = isDrag;
	}

	/**
	 * ArrayList.remove(Object) drops only the first element equal to list. Nothing happens when
	 * OtherUtils.isListEmpty reports the list empty.
	 */
	public void remove(IntentHouseList list) {
		if (!OtherUtils.isListEmpty(lists)) {
			lists.remove(list);
		}
	}

	/**
	 * When the list is reported empty it is replaced by a new ArrayList, so a list the caller
	 * passed to setList stops receiving later insertions. position must lie between 0 and the
	 * current size.
	 */
	public void insert(IntentHouseList list, int position) {
		if (OtherUtils.isListEmpty(lists)) {
			lists = new ArrayList<IntentHouseList>();
		}
		lists.add(position, list);
	}

	public void insert(IntentHouseList list) {
		if (OtherUtils.isListEmpty(lists)) {
			lists = new ArrayList<IntentHouseList>();
		}
		lists.add(list);
	}

	@Override
	public int getCount() {
		return OtherUtils.listSize(lists);
	}

	@Override
	public IntentHouseList getItem(int position) {
		return lists.get(position);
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
			convertView = View.inflate(mContext, R.layout.item_intent_house_list, null);
			holder.code_tv = (TextView) convertView.findViewById(R.id.intent_tv);
			holder.house_tv = (TextView) convertView.findViewById(R.id.house_tv);
			holder.icon_delete = (ImageView) convertView.findViewById(R.id.icon_delete);
			holder.icon_more = (ImageView) convertView.findViewById(R.id.icon_more);
			holder.icon_drag = (ImageView) convertView.findViewById(R.id.icon_drag);
			holder.line_v = convertView.findViewById(R.id.line_v);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final IntentHouseList list = lists.get(position);
		if (list != null) {

			// Row numbers are 1-based: position 0 shows "1".
			holder.code_tv.setText(String.valueOf(position + 1));
			holder.house_tv.setText(list.house_name);

			if (isDrag) {
				// 排序
				holder.code_tv.setVisibility(View.GONE);
				holder.icon_delete.setVisibility(View.VISIBLE);
				holder.icon_drag.setVisibility(View.VISIBLE);
				holder.icon_more.setVisibility(View.GONE);
				// The item rides on the delete icon's tag, so the click handler reads the row's
				// current item even after the view is recycled for another position.
				holder.icon_delete.setTag(list);
				holder.icon_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						IntentHouseList list = (IntentHouseList) v.getTag();
						if (list != null && onImageClickListener != null) {
							onImageClickListener.onDelete(v, list);
						}

					}
				});

			} else {
				// 非排序
				holder.code_tv.setVisibility(View.VISIBLE);
				holder.icon_delete.setVisibility(View.GONE);
				holder.icon_drag.setVisibility(View.GONE);
				holder.icon_more.setVisibility(View.VISIBLE);
				// Clearing the listener stops a recycled row that was in drag mode from still
				// sending deletes.
				holder.icon_delete.setOnClickListener(null);
			}

			// Only the first row shows line_v.
			if (position == 0) {
				holder.line_v.setVisibility(View.VISIBLE);
			} else {
				holder.line_v.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView code_tv;
		TextView house_tv;
		ImageView icon_delete;
		ImageView icon_more;
		ImageView icon_drag;
		View line_v;
	}

	public interface OnImageClickListener {
		public void onDelete(View v, IntentHouseList list);
	}
}
