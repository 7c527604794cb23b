/*
 * Pages through the customers of one group, which arrives serialized in the arguments, asking the
 * server for count records starting at offset start. A header pull resets start to 0 and replaces
 * the list, and a footer pull sets start to the number already loaded and appends. The footer is
 * disabled whenever a page comes back short or the request fails, and is enabled again after a
 * full page. The adapter calls callPhone to dial a customer, and tapping a row opens
 * CustomerDetailFrg with that customer's id.
 */
package com.lorrilio.view.frg;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.bean.AccountInfo;
import com.lorrilio.bean.CustomerGroup;
import com.lorrilio.bean.CustomerInfo;
import com.lorrilio.bean.CustomerResult;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.CallPhoneBack;
import com.lorrilio.imp.Command;
import com.lorrilio.view.App;
import com.lorrilio.view.R;
import com.lorrilio.view.act.FragmentSingleAct;
import com.lorrilio.view.adapter.CustomerListAdapter;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.utils.TimeUtil;
import com.lorrilio.view.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomerListFrg extends BaseFrg implements AdapterView.OnItemClickListener,
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener, CallPhoneBack {

	private PullToRefreshView pull_to_refresh;

	private ListView list_lv;

	private CustomerListAdapter mAdapter;
	/**
	 * Supplies the request type, the title and see_flag, and is assumed non-null after initView.
	 */
	private CustomerGroup.Group group;

	/**
	 * Offset of the next page, always set just before a request. For example, after two full pages
	 * the adapter holds 40 rows, so the next footer pull asks from 40.
	 */
	private int start = 0;// 请求开始的条数
	private int count = 20;// 每次请求的条数
	/**
	 * Copied from the group; when it equals "0" the list reloads on every resume.
	 */
	private String see_flag;

	public static Bundle buildBundle(CustomerGroup.Group group) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("group", group);
		return bundle;
	}

	@Override
	public void onResume() {

		// A reload on resume starts the header refresh, so it resets to the first page rather than
		// appending.
		if (!TextUtils.isEmpty(see_flag) && TextUtils.equals(see_flag, "0")) {
			pull_to_refresh.headerRefreshing();
		}
		super.onResume();

	}

	@Override
	protected int contentView() {
		return R.layout.frg_list_pull;
	}

	@Override
	protected boolean titleBarVisible() {
		return true;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		if (getArguments() != null) {
			group = (CustomerGroup.Group) getArguments().getSerializable("group");
			// The arguments must carry a non-null group, as built by buildBundle; otherwise
			// reading see_flag throws here.
			see_flag = group.see_flag;
			initTitleBar(true, group.name);
			list_lv = (ListView) findViewById(R.id.list_lv);
			list_lv.setOnItemClickListener(this);
			pull_to_refresh = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
			pull_to_refresh.setRefreshFooterState(true);
			pull_to_refresh.setRefreshHeaderState(true);
			pull_to_refresh.setOnHeaderRefreshListener(this);
			pull_to_refresh.setOnFooterRefreshListener(this);
			mAdapter = new CustomerListAdapter(mContext, this);
			mAdapter.setNewAdd(true);
			list_lv.setAdapter(mAdapter);
			// The first load shows a dialog, because start is still 0 and no pull-to-refresh
			// animation is running.
			requestData(true);
		}
	}

	/**
	 * 方法功能简述 ：分页拉取该分类下的客户列表
	 */
	private void requestData(boolean isShowDialog) {
		HashMap<String, String> update = new HashMap<String, String>();
		AccountInfo account = App.getInstance().getAccount();
		update.put("sales_phone", account.phone);
		update.put("pro_code", account.pro_code);
		update.put("agent_code", "");
		update.put("type", group.type);
		update.put("start", String.valueOf(start));
		update.put("count", String.valueOf(count));
		new NetDataTask(mContext, isShowDialog, NetBuilder.getInstance()
				.getNetData(NetConst.URL_TARGET.CUS_LIST, update),
				new Command() {
					@Override
					public void requestCallback(NetData netData, Exception exception) {
						// Both refresh indicators are closed before the outcome is checked, so
						// neither stays spinning after an error.
						finishReflush();
						if (exception != null) {
							ExceptionHandler.toastException(mContext, exception);
						} else if (netData.headInfo.isFailed()) {
							// A failed response keeps any rows already loaded, shows the empty
							// view only when there are none, and stops further paging.
							if (mAdapter.getCount() == 0) {
								findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
							}
							pull_to_refresh.setRefreshFooterState(false);
						} else {
							CustomerResult result = (CustomerResult) netData.getExtraObject();
							if (OtherUtils.listSize(result.info) == 0) {//数据为空
								// An empty first page empties the list.
								if (start == 0) {
									mAdapter.setList(new ArrayList<CustomerInfo>());
									mAdapter.notifyDataSetChanged();
								}
								if (mAdapter.getCount() == 0) {
									findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
								}
								pull_to_refresh.setRefreshFooterState(false);
							} else {
								// A first page replaces the list; any later page is appended to
								// the rows already present.
								if(start==0){
									mAdapter.setList(result.info);
									pull_to_refresh.onHeaderRefreshComplete(TimeUtil.getCurrentTime("HH:mm"));
								} else {
									mAdapter.addList(result.info);
								}
								findViewById(R.id.no_content_layout).setVisibility(View.GONE);
								mAdapter.notifyDataSetChanged();
								// A page shorter than count means the server has no more, so the
								// footer is turned off. For example, 13 rows for a page size of 20
								// ends paging, while exactly 20 keeps it on.
								if (OtherUtils.listSize(result.info) < count) {
									pull_to_refresh.setRefreshFooterState(false);
								} else {
									pull_to_refresh.setRefreshFooterState(true);
								}
							}
						}
					}
				}).execute();

	}

	/**
	 * Ends whichever indicator started the request; ending the other one as well has no visible
	 * effect when it is not running.
	 */
	private void finishReflush() {
		pull_to_refresh.onHeaderRefreshComplete();
		pull_to_refresh.onFooterRefreshComplete();
	}

	/**
	 * The adapter calls this, because it was given this fragment when it was created.
	 */
	@Override
	public void callPhone(String phone) {
			OtherUtils.callPhone(mContext, phone);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resets the offset so the reply is treated as a first page and replaces the list.
		start = 0;
		requestData(false);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Uses the adapter's row count as the offset so the next page continues exactly after the
		// last loaded customer.
		start = mAdapter.getCount();
		requestData(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// No header view is added to this list, so the click position is used directly as the
		// adapter index.
		CustomerInfo customer = mAdapter.getItem(position);
		FragmentSingleAct.LaunchAct(mContext, CustomerDetailFrg.class,CustomerDetailFrg.buildBundle(customer.id));
	}

}
