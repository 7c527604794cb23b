/*
 * Backs an expandable list of IntentHouseGroup headers, each with its own lists of
 * IntentHousCustomer children. setList stores the caller's list without calling
 * notifyDataSetChanged, so the caller must refresh afterward. The counts, getGroup and getChild
 * all read straight from that list. Both view methods reuse recycled rows through a holder kept in
 * the view tag. The MyExpandableListView.ExpListHeaderAdapter methods are implemented as no-ops
 * that return 0.
 */
package com.lorrilio.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilio.bean.IntentHousCustomer;
import com.lorrilio.bean.IntentHouseGroup;
import com.lorrilio.view.DisplayImageOptionsCfg;
import com.lorrilio.view.R;
import com.lorrilio.view.display.CircleRoundedBitmapDisplayer;
import com.lorrilio.view.utils.CustomerUtil;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.widget.MyExpandableListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class IntentHouseDetailAdapter extends BaseExpandableListAdapter implements MyExpandableListView.ExpListHeaderAdapter {
	private ArrayList<IntentHouseGroup> groups;
	private Context context;

	public void setList(ArrayList<IntentHouseGroup> groups) {
		this.groups = groups;
	}

	public IntentHouseDetailAdapter(Context context) {
		super();
		this.context = context;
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
	public IntentHouseGroup getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public IntentHousCustomer getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).lists.get(childPosition);
	}

	/**
	 * Every group and child id is 0 and hasStableIds reports false, so the list cannot match rows
	 * across data changes by id.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewGroupHolder holder;
		// A null convertView means there is no recycled row to reuse. The group layout is inflated
		// once and its three views are cached in a holder stored as the view's tag, so later calls
		// skip findViewById.
		if (convertView == null) {
			holder = new ViewGroupHolder();
			convertView = View.inflate(context, R.layout.item_intent_house_group, null);
			holder.intent_tv = (TextView) convertView.findViewById(R.id.intent_tv);
			holder.num_tv = (TextView) convertView.findViewById(R.id.num_tv);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewGroupHolder) convertView.getTag();
		}

		IntentHouseGroup group = getGroup(groupPosition);
		if (group != null) {
			holder.intent_tv.setText(group.type);
			holder.num_tv.setText(group.num);
			// Expanded groups show icon_down and collapsed ones icon_up. Both branches set the
			// image because a recycled row may still carry the other state.
			if (isExpanded) {
				holder.icon.setImageResource(R.drawable.icon_down);
			} else {
				holder.icon.setImageResource(R.drawable.icon_up);
			}
		}

		return convertView;

	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewChildHolder holder;
		if (convertView == null) {
			holder = new ViewChildHolder();
			convertView = View.inflate(context, R.layout.item_intent_house_child, null);
			holder.head_iv = (ImageView) convertView.findViewById(R.id.head_iv);
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.m_13_tv = (TextView) convertView.findViewById(R.id.m_13_tv);
			holder.detail_tv = (TextView) convertView.findViewById(R.id.detail_tv);
			holder.line_v = convertView.findViewById(R.id.line_v);
			holder.line_v_bot = convertView.findViewById(R.id.line_v_bot);
			convertView.setTag(holder);
		} else {
			holder = (ViewChildHolder) convertView.getTag();
		}

		IntentHousCustomer customer = getChild(groupPosition, childPosition);
		if (customer != null) {
			// With no head_pic, the fallback resource is set directly. Otherwise ImageLoader loads
			// the URL into head_iv, with that same resource id and a
			// CircleRoundedBitmapDisplayer(0) handed to DisplayImageOptionsCfg for its options.
			if (TextUtils.isEmpty(customer.head_pic)) {
				holder.head_iv.setImageResource(CustomerUtil.getAgeResId(""));
			} else {
				ImageLoader.getInstance().displayImage(customer.head_pic, holder.head_iv, DisplayImageOptionsCfg.getInstance().getOptions(CustomerUtil.getAgeResId(""), new CircleRoundedBitmapDisplayer(0)));
			}
			holder.name_tv.setText(customer.name);
			// The raw m_13 value is turned into display text by CustomerUtil.getSysVale under the
			// key "m_13". An empty result hides the view with GONE so it takes no space. A
			// non-empty result must set VISIBLE again in case the recycled row was hidden.
			String m_13 = CustomerUtil.getSysVale(context, "m_13", customer.m_13);
			if (TextUtils.isEmpty(m_13)) {
				holder.m_13_tv.setVisibility(View.GONE);
			} else {
				holder.m_13_tv.setVisibility(View.VISIBLE);
				holder.m_13_tv.setText(m_13);
			}
			// Joins whichever of agent_name and sales_name are non-empty: agent A and sales B give
			// "A · B", and one name alone is shown as is. With neither, an empty string is set so
			// recycled text is cleared.
			if (TextUtils.isEmpty(customer.agent_name) && TextUtils.isEmpty(customer.sales_name)) {
				holder.detail_tv.setText("");
			} else if (TextUtils.isEmpty(customer.agent_name)) {
				holder.detail_tv.setText(customer.sales_name);
			} else if (TextUtils.isEmpty(customer.sales_name)) {
				holder.detail_tv.setText(customer.agent_name);
			} else {
				holder.detail_tv.setText(customer.agent_name + " · " + customer.sales_name);
			}

			// The last child in a group shows line_v_bot and hides line_v; every other child does
			// the reverse.
			if (isLastChild) {
				holder.line_v.setVisibility(View.GONE);
				holder.line_v_bot.setVisibility(View.VISIBLE);
			} else {
				holder.line_v.setVisibility(View.VISIBLE);
				holder.line_v_bot.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class ViewGroupHolder {
		TextView intent_tv;
		TextView num_tv;
		ImageView icon;
	}

	class ViewChildHolder {
		ImageView head_iv;
		TextView name_tv;
		TextView m_13_tv;
		TextView detail_tv;
		View line_v;
		View line_v_bot;
	}

	/**
	 * The header-adapter methods below do nothing: header state is always 0, and click status is
	 * neither stored nor returned as anything but 0.
	 */
	@Override
	public int getExpListViewHeaderState(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public void configureExpListViewHeader(View header, int groupPosition, int childPosition, int alpha) {
	}

	@Override
	public void setGroupClickStatus(int groupPosition, int status) {
	}

	@Override
	public int getGroupClickStatus(int groupPosition) {
		return 0;
	}
}
