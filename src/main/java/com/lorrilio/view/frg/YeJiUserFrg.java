/*
 * Shows a paged list of customers fetched from the YEJI endpoint, using the filters carried by a
 * YeJiUserRequest, with pull-to-refresh at the top and load-more at the bottom. A header refresh
 * resets start to 0, a footer refresh moves it past the rows already shown, and both call
 * requestData. Its callback replaces the list for the first page and appends rows otherwise.
 * Tapping a row opens CustomerDetailFrg, and the adapter calls back into callPhone to dial a
 * number.
 */
package com.lorrilio.view.frg;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.bean.AccountInfo;
import com.lorrilio.bean.CustomerInfo;
import com.lorrilio.bean.CustomerResult;
import com.lorrilio.bean.YeJiUserRequest;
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

public class YeJiUserFrg extends BaseFrg implements CallPhoneBack,
		AdapterView.OnItemClickListener, PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {

	private ListView list_lv;
	private PullToRefreshView pull_to_refresh;

	private YeJiUserRequest request;

	private CustomerListAdapter mAdapter;
	/**
	 * start is the row offset sent to the server and count is the page size. count never changes,
	 * so every request asks for 20 rows.
	 */
	private int start = 0, count = 20;

	public YeJiUserFrg() {
	}

	@Override
	protected int contentView() {
		return R.layout.frg_list_pull;
	}

	@Override
	protected boolean titleBarVisible() {
		return true;
	}

	public static Bundle buildBundle(YeJiUserRequest request) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("request", request);
		return bundle;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		if (getArguments() != null) {
			request = (YeJiUserRequest) getArguments().getSerializable(
					"request");

			initTitleBar(true, request.title);
			list_lv = (ListView) findViewById(R.id.list_lv);
			list_lv.setOnItemClickListener(this);
			pull_to_refresh = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
			pull_to_refresh.setRefreshFooterState(true);
			pull_to_refresh.setRefreshHeaderState(true);
			pull_to_refresh.setOnHeaderRefreshListener(this);
			pull_to_refresh.setOnFooterRefreshListener(this);

			mAdapter = new CustomerListAdapter(mContext, this);
			list_lv.setAdapter(mAdapter);
			requestData(true);
		}
	}

	private void requestData(boolean isShowDialog) {
		HashMap<String, String> update = new HashMap<String, String>();
		AccountInfo info = App.getInstance().getAccount();
		// The salesperson phone and pro_code come from the logged-in account held by App. The
		// other filters come from the request passed in the arguments.
		update.put("sales_phone", info.phone);
		update.put("seach_type", request.seach_type);
		update.put("time_type", request.time_type);
		update.put("pro_code", info.pro_code);
		update.put("type", request.type);
		update.put("addsource", request.addsource);
		update.put("start", start + "");
		update.put("count", count + "");

		NetDataTask task = new NetDataTask(mContext, isShowDialog,
				NetBuilder.getInstance().getNetData(
						NetConst.URL_TARGET.YEJI, update),
				new Command() {

					@Override
					public void requestCallback(NetData data, Exception e) {
						// Both refresh indicators are stopped before any other handling, so they
						// also stop when an exception returns early.
						finishReflush();
						if (e != null) {
							ExceptionHandler.toastException(mContext, e);
							return;
						}

						ArrayList<CustomerInfo> customers = new ArrayList<CustomerInfo>();
						if (data.headInfo.isFailed()) {

							// Only a first-page failure wipes the list, and a failed load-more
							// keeps the rows already shown. The message toast and empty layout
							// appear only when no rows remain, and load-more is switched off in
							// either case.
							if (start == 0) {
								mAdapter.setList(customers);
								mAdapter.notifyDataSetChanged();
							}

							if (mAdapter.getCount() == 0) {
								ExceptionHandler.toastException(mContext,
										data.headInfo.msg);
								findViewById(R.id.no_content_layout)
										.setVisibility(View.VISIBLE);
							}
							pull_to_refresh.setRefreshFooterState(false);

						} else {
							CustomerResult result = (CustomerResult) data
									.getExtraObject();

							if (OtherUtils.listSize(result.info) == 0) {
								if (start == 0) {
									mAdapter.setList(customers);
									mAdapter.notifyDataSetChanged();
								}

								if (mAdapter.getCount() == 0) {
									findViewById(R.id.no_content_layout)
											.setVisibility(View.VISIBLE);
								}

								pull_to_refresh.setRefreshFooterState(false);

							} else {
								// The first page replaces the rows and stamps the header with the
								// current HH:mm time. Later pages are appended after the existing
								// rows.
								if (start == 0) {
									mAdapter.setList(result.info);
									pull_to_refresh.onHeaderRefreshComplete(TimeUtil
											.getCurrentTime("HH:mm"));

								} else {
									mAdapter.addList(result.info);
								}
								findViewById(R.id.no_content_layout)
										.setVisibility(View.GONE);
								mAdapter.notifyDataSetChanged();

								// A short page marks the end of the data. With count 20, a page of
								// 13 rows disables load-more, while a full page of 20 leaves it on
								// for the next footer refresh.
								if (OtherUtils.listSize(result.info) < count) {
									pull_to_refresh.setRefreshFooterState(false);
								} else {
									pull_to_refresh.setRefreshFooterState(true);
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
	public void onHeaderRefresh(PullToRefreshView view) {
		start = 0;
		requestData(false);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The adapter's row count serves as the next offset. For example, after two full pages of
		// 20 rows the next request sends start 40.
		start = mAdapter.getCount();
		requestData(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CustomerInfo info = mAdapter.getItem(position);
		FragmentSingleAct.LaunchAct(mContext, CustomerDetailFrg.class,
				CustomerDetailFrg.buildBundle(info.id));
	}

	@Override
	public void callPhone(String phone) {
		OtherUtils.callPhone(mContext, phone);
	}

}
