/*
 * Feeds an expandable list in which each group header shows a floor name and each child row shows
 * a floor label plus four room cells, taken from the first four entries of that item's grids. A
 * room with house_state "1" gets a color_33be6e background and click handling, any other state
 * gets color_dd5555 and no click, and a null entry becomes a blank transparent cell. Clicking an
 * enabled cell reads the Detail stored in the cell's tag and passes it to OnGridItemClickListener.
 * The adapter also serves as MyExpandableListView's header adapter, using the list view's
 * expansion state to decide how the pinned group header is drawn.
 */
package com.lorrilio.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lorrilio.bean.HouseDetail;
import com.lorrilio.bean.HouseGroupInfo;
import com.lorrilio.view.R;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.widget.MyExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;

public class FindHouseGroupAdapter extends BaseExpandableListAdapter implements MyExpandableListView.ExpListHeaderAdapter, View.OnClickListener {
	private ArrayList<HouseGroupInfo.HouseGroup> groups;
	private Context mContext;
	/**
	 * Used only to ask whether a group is expanded when computing the header state.
	 */
	private MyExpandableListView listView;
	private OnGridItemClickListener listener;
	/**
	 * Keyed by group position; a later setGroupClickStatus for the same group overwrites the
	 * earlier value.
	 */
	private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();

	public interface OnGridItemClickListener {
		public void onItemClick(HouseDetail.Detail detail);
	}
	public FindHouseGroupAdapter(Context mContext, MyExpandableListView listView, OnGridItemClickListener listener) {
		this.mContext = mContext;
		this.listView = listView;
		this.listener = listener;
	}

	/**
	 * Keeps the caller's list itself, so clear() empties that same list.
	 */
	public void setList(ArrayList<HouseGroupInfo.HouseGroup> groups) {
		this.groups = groups;
	}

	public ArrayList<HouseGroupInfo.HouseGroup> getList() {
		return groups;
	}

	public void clear() {
		// Returns early when listSize reports no groups.
		if (0 == OtherUtils.listSize(groups))
			return;
		groups.clear();
	}

	@Override
	public int getGroupCount() {
		return OtherUtils.listSize(groups);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return OtherUtils.listSize(groups.get(groupPosition).lists);
	}

	@Override
	public HouseGroupInfo.HouseGroup getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public HouseGroupInfo.HouseGroupItem getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).lists.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds is false, so they shift whenever the data
		// changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = View.inflate(mContext, R.layout.item_find_houses_grooup_view, null);
			holder.floor_name_tv = (TextView) convertView.findViewById(R.id.floor_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		holder.floor_name_tv.setText(getGroup(groupPosition).floorName);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_find_houses_child_view, null);
			holder = new ViewHolder();
			holder.floor_tv = (TextView) convertView.findViewById(R.id.floor_tv);
			holder.room_tv_1 = (TextView) convertView.findViewById(R.id.room_tv_1);
			holder.room_tv_2 = (TextView) convertView.findViewById(R.id.room_tv_2);
			holder.room_tv_3 = (TextView) convertView.findViewById(R.id.room_tv_3);
			holder.room_tv_4 = (TextView) convertView.findViewById(R.id.room_tv_4);
			holder.line_v = convertView.findViewById(R.id.line_v);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HouseGroupInfo.HouseGroupItem item = getChild(groupPosition, childPosition);
		if (item != null) {
			holder.floor_tv.setText(item.floor);
			// Each item needs at least four grids entries, because indexes 0 to 3 are read
			// directly; a null entry is allowed and becomes a blank cell.
			HouseDetail.Detail d_1 = item.grids.get(0);
			HouseDetail.Detail d_2 = item.grids.get(1);
			HouseDetail.Detail d_3 = item.grids.get(2);
			HouseDetail.Detail d_4 = item.grids.get(3);
			setViewStyle(holder.room_tv_1, d_1);
			setViewStyle(holder.room_tv_2, d_2);
			setViewStyle(holder.room_tv_3, d_3);
			setViewStyle(holder.room_tv_4, d_4);
			// Only the last child of a group shows the bottom divider.
			if (isLastChild) {
				holder.line_v.setVisibility(View.VISIBLE);
			} else {
				holder.line_v.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	void setViewStyle(TextView tv, HouseDetail.Detail detail) {
		// The tag is set even for null, so a stale Detail from a recycled cell is never passed to
		// the listener.
		tv.setTag(detail);
		if (detail == null) {
			tv.setText("");
			tv.setOnClickListener(null);
			tv.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
		} else {
			tv.setText(detail.room_code);
			tv.setTextColor(Color.WHITE);
			// TextUtils.equals treats a null house_state as not "1", so that room is shown as
			// unavailable.
			if (TextUtils.equals("1", detail.house_state)) {
				tv.setOnClickListener(this);
				tv.setBackgroundColor(mContext.getResources().getColor(R.color.color_33be6e));
			} else {
				tv.setOnClickListener(null);
				tv.setBackgroundColor(mContext.getResources().getColor(R.color.color_dd5555));
			}
		}
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	// Header state: 0 hidden, 1 visible, 2 pushed up by the next group
	@Override
	public int getExpListViewHeaderState(int groupPosition, int childPosition) {
		// For a group with 5 children, child 4 gives 2, child 2 gives 1, and the group row itself
		// (child -1) gives 1 only while the group is expanded, otherwise 0.
		if (groupPosition != -1) {
			int childCount = getChildrenCount(groupPosition);
			if (childPosition == childCount - 1) {
				return 2;
			} else if (childPosition != -1 || listView.isGroupExpanded(groupPosition)) {
				return 1;
			}
		}
		return 0;
	}

	@Override
	public void configureExpListViewHeader(View header, int groupPosition, int childPosition, int alpha) {
		// The header view must contain floor_name_tv; childPosition and alpha are not used here.
		TextView floor_name_tv = (TextView) header.findViewById(R.id.floor_name_tv);
		floor_name_tv.setText(getGroup(groupPosition).floorName);
		floor_name_tv.setVisibility(View.VISIBLE);
	}

	@Override
	public void setGroupClickStatus(int groupPosition, int status) {
		groupStatusMap.put(groupPosition, status);
	}

	@Override
	public int getGroupClickStatus(int groupPosition) {
		// Reports 0 for every group, whatever setGroupClickStatus stored.
		return 0;
	}

	class GroupViewHolder {
		TextView floor_name_tv;
	}

	class ViewHolder {
		TextView floor_tv;
		TextView room_tv_1;
		TextView room_tv_2;
		TextView room_tv_3;
		TextView room_tv_4;
		View line_v;
	}

	@Override
	public void onClick(View v) {
		HouseDetail.Detail detail = (HouseDetail.Detail) v.getTag();
		if (listener != null && detail != null) {
			listener.onItemClick(detail);
		}
	}
}
