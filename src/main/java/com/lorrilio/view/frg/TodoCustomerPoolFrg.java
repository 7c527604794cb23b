/*
 * Shows a paged, pull-to-refresh list of customers for one reminder type, fetched from the server
 * in pages of 20. The field start is the paging offset shared by every caller of requestData.
 * Header refresh, a project change seen in onResume, and a returned detail screen all reset it to
 * 0, so the reply replaces the list. Footer refresh sets it to the current row count, so the reply
 * is appended. The callback decides between replacing and appending from that same field. Tapping
 * a row opens the customer detail for a result.
 */
package com.lorrilio.view.frg;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.bean.AccountInfo;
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
import com.lorrilio.view.act.TodoCustomerPoolAct;
import com.lorrilio.view.adapter.CustomerListAdapter;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.utils.TimeUtil;
import com.lorrilio.view.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

/** 待办客户 */
public class TodoCustomerPoolFrg extends BaseFrg implements AdapterView.OnItemClickListener,
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener, CallPhoneBack {

	private String type;
	private PullToRefreshView pull_to_refresh;
	private ListView list_lv;
	private CustomerListAdapter mAdapter;
	/**
	 * Offset of the first row to request: 0 means the reply replaces the list, otherwise it equals
	 * the rows already shown, e.g. 40 after two full pages.
	 */
	public int start = 0;
	/**
	 * Page size sent to the server; a reply with fewer rows than this turns off loading more.
	 */
	private int count = 20;
	/**
	 * Project code the list was last loaded for, compared with the app's current one in onResume.
	 */
	private String pro_code;

	public static Bundle buildBundle(String type) {
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		return bundle;
	}

	@Override
	public void onResume() {
		// Reloads from the first page only when the selected project changed since the last load,
		// so returning from another screen keeps the list as it was.
		String proTemp = App.getInstance().getProCode();
		if (!TextUtils.equals(proTemp, pro_code)) {
			pro_code = proTemp;
			start = 0;
			requestData(true);
		}
		super.onResume();
	}

	@Override
	protected int contentView() {
		return R.layout.frg_list_pull;
	}

	@Override
	protected boolean titleBarVisible() {
		return false;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		// Views are set up only when arguments exist, so the fragment has to be created with
		// buildBundle; otherwise the fields used by the refresh callbacks stay null.
		if (getArguments() != null) {
			pro_code = App.getInstance().getProCode();
			type = getArguments().getString("type");
			list_lv = (ListView) findViewById(R.id.list_lv);
			list_lv.setOnItemClickListener(this);
			mAdapter = new CustomerListAdapter(mContext, this);
			list_lv.setAdapter(mAdapter);
			pull_to_refresh = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
			pull_to_refresh.setRefreshFooterState(true);
			pull_to_refresh.setRefreshHeaderState(true);
			pull_to_refresh.setOnHeaderRefreshListener(this);
			pull_to_refresh.setOnFooterRefreshListener(this);
			requestData(true);
		}
	}

	/**
	 * Builds the query from the stored account's phone and project code plus type, start and
	 * count, and records that project code so onResume does not reload for it again.
	 */
	public void requestData(boolean isShowDialog) {
		HashMap<String, String> update = new HashMap<String, String>();
		AccountInfo accountTemp = App.getInstance().getAccount();
		update.put("sales_phone", accountTemp.phone);
		update.put("pro_code", accountTemp.pro_code);
		update.put("type", type);
		update.put("start", start + "");
		update.put("count", count + "");
		pro_code = accountTemp.pro_code;
		NetDataTask task = new NetDataTask(mContext, isShowDialog,
				NetBuilder.getInstance().getNetData(NetConst.URL_TARGET.TIXING, update),
				new Command() {

					@Override
					public void requestCallback(NetData netData, Exception e) {
						// Both refresh indicators are closed first, whatever the outcome of the
						// request.
						finishReflush();
						if (e != null) {
							ExceptionHandler.toastException(mContext, e);
						} else {
							ArrayList<CustomerInfo> clientListAll = new ArrayList<CustomerInfo>();
							// On a failed reply the first page clears the list; the message and
							// empty view appear only if no rows remain, so a failure while loading
							// more keeps the rows already shown.
							if (netData.headInfo.isFailed()) {
								if (start == 0) {
									mAdapter.setList(clientListAll);
									mAdapter.notifyDataSetChanged();
								}
								if (mAdapter.getCount() == 0) {
									ExceptionHandler.toastException(mContext, netData.headInfo.msg);
									findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
								}
								pull_to_refresh.setRefreshFooterState(false);
							} else {
								CustomerResult result = (CustomerResult) netData.getExtraObject();
								// An empty page ends paging; when it was the first page, the list
								// is cleared and the empty view is shown.
								if (OtherUtils.listSize(result.info) == 0) {
									if (start == 0) {
										mAdapter.setList(clientListAll);
										mAdapter.notifyDataSetChanged();
									}
									if (mAdapter.getCount() == 0) {
										findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
									}
									pull_to_refresh.setRefreshFooterState(false);
								} else {
									if (start == 0) {
										mAdapter.setList(result.info);
										pull_to_refresh.onHeaderRefreshComplete(TimeUtil.getCurrentTime("HH:mm"));
									} else {
										mAdapter.addList(result.info);
									}
									findViewById(R.id.no_content_layout).setVisibility(View.GONE);
									mAdapter.notifyDataSetChanged();
									// With count 20, a reply of 13 rows is taken as the last page
									// and disables loading more; exactly 20 keeps it on, so the
									// next pull may return an empty page.
									if (OtherUtils.listSize(result.info) < count) {
										pull_to_refresh.setRefreshFooterState(false);
									} else {
										pull_to_refresh.setRefreshFooterState(true);
									}
								}
							}

						}
					}
				});
		task.execute();
	}

	private void finishReflush() {
		pull_to_refresh.onHeaderRefreshComplete();
		pull_to_refresh.onFooterRefreshComplete();
	}

	@Override
	public void callPhone(String phone) {
		OtherUtils.callPhone(mContext, phone);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		start = 0;
		requestData(false);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The next page starts after the rows shown, e.g. 20 rows give start 20.
		start = mAdapter.getCount();
		requestData(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CustomerInfo customerInfo = mAdapter.getItem(position);
		// Request code 99 is the one checked in onActivityResult.
		FragmentSingleAct.LaunchActFroResult(this, 99, CustomerDetailFrg.class,
				CustomerDetailFrg.buildBundle(customerInfo.id));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 99 && requestCode == 99) {
			// 通知状态 要刷新数据
			((TodoCustomerPoolAct) getActivity()).updateTab();
			start = 0;
			requestData(true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
