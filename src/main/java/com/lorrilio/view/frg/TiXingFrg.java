/*
 * Shows one reminder category's customers as a paged list with pull-to-refresh. buildBundle puts
 * the chosen YeJiUserAdd into the arguments, and initView reads it back for the title and for the
 * request's type. requestData then fetches pages from the TIXING target and fills the adapter. A
 * header pull sets start to 0 and replaces the list, while a footer pull sets start to the number
 * of rows already shown and appends. Tapping a row opens the customer detail screen, and the
 * adapter's call action comes back through callPhone.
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
import com.lorrilio.bean.YeJiUserAdd;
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

/**
 * 提醒 客户列表
 */
public class TiXingFrg extends BaseFrg implements AdapterView.OnItemClickListener,
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener,CallPhoneBack {

	private PullToRefreshView pull_to_refresh;
	private ListView list_lv;
	private CustomerListAdapter mAdapter;
	/**
	 * Offset of the next page, sent as "start". A value of 0 makes requestData replace the list;
	 * any other value makes it append the page.
	 */
	private int start = 0;
	/**
	 * Page size. A reply shorter than this tells requestData there is nothing more to load, so it
	 * turns the footer off.
	 */
	private int count = 20;

	/**
	 * Category taken from the arguments: adds_name becomes the title and addsource becomes the
	 * request's type.
	 */
	private YeJiUserAdd add;

	public static Bundle buildBundle(YeJiUserAdd add) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("add", add);
		return bundle;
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

		// Views are bound and the first request is sent only when arguments were supplied, so this
		// screen must be opened with a bundle from buildBundle.
		if (getArguments() != null) {
			add = (YeJiUserAdd) getArguments().getSerializable("add");
			initTitleBar(true, add.adds_name);
			list_lv = (ListView) findViewById(R.id.list_lv);
			list_lv.setOnItemClickListener(this);

			pull_to_refresh = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
			pull_to_refresh.setRefreshFooterState(true);
			pull_to_refresh.setRefreshHeaderState(true);
			pull_to_refresh.setOnHeaderRefreshListener(this);
			pull_to_refresh.setOnFooterRefreshListener(this);

			mAdapter = new CustomerListAdapter(mContext,this);
			mAdapter.setYuQi(true);
			list_lv.setAdapter(mAdapter);
			requestData(true);
		}
	}

	public void requestData(boolean isShowDialog) {
		HashMap<String, String> update = new HashMap<String, String>();
		AccountInfo account = App.getInstance().getAccount();
		update.put("sales_phone", account.phone);
		update.put("pro_code", account.pro_code);
		// The category's addsource decides which reminders the server returns.
		update.put("type", add.addsource);
		update.put("start", start + "");
		update.put("count", count + "");

		NetData data = NetBuilder.getInstance().getNetData(
				NetConst.URL_TARGET.TIXING, update);
		new NetDataTask(mContext, isShowDialog, data, new Command() {
			@Override
			public void requestCallback(NetData netData, Exception e) {
				// Both spinners are stopped first, so neither keeps running after an error, a
				// failed reply or an empty page.
				finishReflush();
				if (e != null) {
					ExceptionHandler.toastException(mContext, e);
				} else {
					ArrayList<CustomerInfo> customers = new ArrayList<CustomerInfo>();
					if (netData.headInfo.isFailed()) {
						// A failed first-page request clears the old rows. A failed later page
						// keeps the rows already on screen.
						if (start == 0) {
							mAdapter.setList(customers);
							mAdapter.notifyDataSetChanged();
						}

						if (mAdapter.getCount() == 0) {
							ExceptionHandler.toastException(mContext,
									netData.headInfo.msg);
							findViewById(R.id.no_content_layout)
									.setVisibility(View.VISIBLE);
						}
						// Loading more is disabled after a failure. It is turned on again only
						// when a later reply brings a full page.
						pull_to_refresh.setRefreshFooterState(false);

					} else {
						CustomerResult result = (CustomerResult) netData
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

							// A first page replaces the rows and passes the current HH:mm time to
							// the header. Later pages are appended to the existing rows.
							if (start == 0) {
								mAdapter.setList(result.info);
								pull_to_refresh
										.onHeaderRefreshComplete(TimeUtil
												.getCurrentTime("HH:mm"));
							} else {
								mAdapter.addList(result.info);
							}
							findViewById(R.id.no_content_layout).setVisibility(
									View.GONE);
							mAdapter.notifyDataSetChanged();
							// Example: with count 20, a first page of 20 rows keeps the footer on.
							// The next footer pull sends start 20; a reply of 7 rows is appended
							// and turns the footer off.
							if (OtherUtils.listSize(result.info) < count) {
								pull_to_refresh.setRefreshFooterState(false);
							} else {
								pull_to_refresh.setRefreshFooterState(true);
							}
						}
					}
				}
			}
		}).execute();

	}

	private void finishReflush() {
		pull_to_refresh.onHeaderRefreshComplete();
		pull_to_refresh.onFooterRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CustomerInfo customer = mAdapter.getItem(position);
		// The detail screen is opened with the id of the customer in the tapped row.
		FragmentSingleAct.LaunchAct(mContext, CustomerDetailFrg.class,CustomerDetailFrg.buildBundle(customer.id));
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		start = 0;
		requestData(false);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The offset equals the rows already loaded, so the next page starts right after the last
		// row shown.
		start = mAdapter.getCount();
		requestData(false);
	}

	@Override
	public void callPhone(String phone) {
		OtherUtils.callPhone(mContext, phone);
	}



}
