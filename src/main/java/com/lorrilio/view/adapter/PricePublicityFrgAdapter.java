/*
 * Backs an expandable list of floor groups: each group row shows a floor name, and each child row
 * shows a floor label and four room cells. It also implements MyExpandableListView's header
 * interface, supplying the pinned header's state and text as the list scrolls. It is the click
 * listener for every room cell. Each bound cell carries its OpenHouseList in its tag, and onClick
 * reads it back and hands it to OnGridItemClickListener. setList, getList and clear all work on
 * one shared group list.
 */
package com.lorrilio.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lorrilio.bean.OpenHouseData;
import com.lorrilio.view.R;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.widget.MyExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;

public class PricePublicityFrgAdapter extends BaseExpandableListAdapter
        implements MyExpandableListView.ExpListHeaderAdapter, View.OnClickListener {

    private Context mContext;

    /**
     * Per-group status written by setGroupClickStatus, keyed by group position.
     */
    private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();

    private ArrayList<OpenHouseData.OpenHouseGroup> groups;

    /**
     * Asked whether a group is expanded when the header state is worked out.
     */
    private MyExpandableListView listView;
    private OnGridItemClickListener listener;

    public PricePublicityFrgAdapter(Context context, MyExpandableListView listView, OnGridItemClickListener listener) {
        mContext = context;
        this.listView = listView;
        this.listener = listener;

    }

    /**
     * Stores the caller's list object itself, so getList returns that same object and clear
     * empties it for every holder.
     */
    public void setList(ArrayList<OpenHouseData.OpenHouseGroup> groups) {
        this.groups = groups;
    }

    public ArrayList<OpenHouseData.OpenHouseGroup> getList() {
        return groups;
    }

    /**
     * Clears in place rather than dropping the reference, so anyone holding the list sees it
     * emptied; a list with no entries is left alone.
     */
    public void clear() {
        if (OtherUtils.listSize(groups) != 0) {
            groups.clear();
        }
    }

    @Override
    public int getGroupCount() {
        return OtherUtils.listSize(groups);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group must be non-null, and its items list gives the child count.
        return OtherUtils.listSize(groups.get(groupPosition).items);
    }

    @Override
    public OpenHouseData.OpenHouseGroup getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public OpenHouseData.OpenHouseItem getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).items.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds reports false, so an id names a position, not a
        // particular floor or room.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            // Group rows keep their own GroupViewHolder, separate from the child rows' holder.
            convertView = View.inflate(mContext, R.layout.item_find_houses_grooup_view, null);
            holder.floor_name_tv = (TextView) convertView.findViewById(R.id.floor_name_tv);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.floor_name_tv.setText(groups.get(groupPosition).floorName);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ViewHolder holder;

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
        OpenHouseData.OpenHouseItem item = getChild(groupPosition, childPosition);
        if (item != null) {
            holder.floor_tv.setText(item.floor);
            // Each item needs at least four grids, read as indexes 0 to 3, or get throws
            // IndexOutOfBoundsException; a null grid entry is allowed and gives an empty cell.
            OpenHouseData.OpenHouseList d_1 = item.grids.get(0);
            OpenHouseData.OpenHouseList d_2 = item.grids.get(1);
            OpenHouseData.OpenHouseList d_3 = item.grids.get(2);
            OpenHouseData.OpenHouseList d_4 = item.grids.get(3);

            setViewStyle(holder.room_tv_1, d_1);
            setViewStyle(holder.room_tv_2, d_2);
            setViewStyle(holder.room_tv_3, d_3);
            setViewStyle(holder.room_tv_4, d_4);

            // Only a group's last child shows line_v.
            if (isLastChild) {
                holder.line_v.setVisibility(View.VISIBLE);
            } else {
                holder.line_v.setVisibility(View.GONE);
            }
        }
        return convertView;
    }


    void setViewStyle(TextView tv, OpenHouseData.OpenHouseList detail) {
        // The tag is set even when detail is null, so a cell recycled from a filled room no longer
        // carries that room into onClick.
        tv.setTag(detail);
        if (detail == null) {
            // An empty cell is blank, transparent and has no listener; its text colour is left as
            // it was.
            tv.setText("");
            tv.setOnClickListener(null);
            tv.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
        } else {
            // This adapter is the single listener for every cell, and the room comes from the tag.
            tv.setOnClickListener(this);
            tv.setText(detail.room_code);
            tv.setTextColor(Color.BLACK);
            tv.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 重写此方法，当拖动listview，悬浮VIEW上公布信息跟随变化
     *
     * @param groupPosition
     * @param childPosition
     * @return
     */
    @Override
    public int getExpListViewHeaderState(int groupPosition, int childPosition) {
        // Checked in order: no group gives 0, the group's last child gives 2, any other child or
        // an expanded group's own row gives 1, and a collapsed group row gives 0. E.g. with 5
        // children, child 4 gives 2 and child 2 gives 1. For a group with no children, childCount
        // - 1 is -1, so its group row (childPosition -1) gives 2.
        if (groupPosition == -1) {
            return 0;
        }
        int childCount = getChildrenCount(groupPosition);
        if (childPosition == childCount - 1) {
            return 2;
        } else if (childPosition != -1
                || listView.isGroupExpanded(groupPosition)) {
            return 1;
        }
        return 0;
    }


    /**
     * 重写此方法显示listview悬浮VIEW所公布的信息
     *
     * @param header
     * @param groupPosition
     * @param childPosition
     * @param alpha
     */
    @Override
    public void configureExpListViewHeader(View header, int groupPosition, int childPosition,
                                           int alpha) {
        // The header must contain a floor_name_tv view, and the group at groupPosition must exist,
        // as getGroup is called without a check.
        TextView floor_name_tv = (TextView) header.findViewById(R.id.floor_name_tv);
        floor_name_tv.setText((getGroup(groupPosition).floorName));
        floor_name_tv.setVisibility(View.VISIBLE);
    }

    @Override
    public void setGroupClickStatus(int groupPosition, int status) {
        // Stores the status, replacing any earlier value for that group.
        groupStatusMap.put(groupPosition, status);
    }

    @Override
    public int getGroupClickStatus(int groupPosition) {
        return 0;
    }

    @Override
    public void onClick(View view) {
        // The tag holds the room set by setViewStyle; empty cells carry null and are ignored, as
        // is a missing listener.
        OpenHouseData.OpenHouseList detail = (OpenHouseData.OpenHouseList) view.getTag();
        if (listener != null && detail != null) {
            listener.onItemClick(detail);
        }
    }


    class ViewHolder {
        TextView floor_tv;
        TextView room_tv_1;
        TextView room_tv_2;
        TextView room_tv_3;
        TextView room_tv_4;
        View line_v;

    }

    class GroupViewHolder {
        TextView floor_name_tv;

    }

    /**
     * Receives the room behind a tapped cell.
     */
    public interface OnGridItemClickListener {
        public void onItemClick(OpenHouseData.OpenHouseList detail);
    }

}
