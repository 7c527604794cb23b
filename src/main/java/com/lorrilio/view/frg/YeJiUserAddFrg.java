/*
 * Lists the entries handed in through buildBundle without making any network call. A tap on an
 * entry is turned into a YeJiUserRequest that opens YeJiUserFrg.
 */
package com.lorrilio.view.frg;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorrilio.bean.YeJiUserAdd;
import com.lorrilio.bean.YeJiUserRequest;
import com.lorrilio.view.R;
import com.lorrilio.view.act.FragmentSingleAct;
import com.lorrilio.view.adapter.YeJiUserAddAdapter;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.utils.OtherUtils;

import java.util.ArrayList;

public class YeJiUserAddFrg extends BaseFrg implements AdapterView.OnItemClickListener {

	private ListView list_lv;
	/**
	 * The time_type argument is copied unchanged into every request built in onItemClick, so each
	 * drilled-down list uses the same time_type as this screen.
	 */
	private String time_type;
	private YeJiUserAddAdapter mAdapter;

	public YeJiUserAddFrg() {
	}

	@Override
	protected int contentView() {
		return R.layout.frg_list;
	}

	@Override
	protected boolean titleBarVisible() {
		return true;
	}

	public static Bundle buildBundle(String time_type,
			ArrayList<YeJiUserAdd> adds) {
		Bundle bundle = new Bundle();
		bundle.putString("time_type", time_type);
		bundle.putSerializable("adds", adds);
		return bundle;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		if (getArguments() != null) {
			time_type = getArguments().getString("time_type");
			@SuppressWarnings("unchecked")
			ArrayList<YeJiUserAdd> adds = (ArrayList<YeJiUserAdd>) getArguments()
					.getSerializable("adds");

			initTitleBar(true, "新增客户");
			list_lv = (ListView) findViewById(R.id.list_lv);
			list_lv.setOnItemClickListener(this);
			mAdapter = new YeJiUserAddAdapter(mContext);
			list_lv.setAdapter(mAdapter);
			// A zero-size list shows the empty-state layout and leaves the adapter with no rows.
			if (OtherUtils.listSize(adds) == 0) {
				findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
			} else {
				mAdapter.setList(adds);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The request title is the entry's adds_name followed by the customer suffix. seach_type
		// is fixed to reg, and addsource identifies which entry was tapped.
		YeJiUserAdd add = mAdapter.getItem(position);
		YeJiUserRequest request = new YeJiUserRequest();
		request.title = add.adds_name + "客户";
		request.seach_type = "reg";
		request.time_type = time_type;
		request.addsource = add.addsource;
		FragmentSingleAct.LaunchAct(mContext, YeJiUserFrg.class,
				YeJiUserFrg.buildBundle(request));
	}
}
