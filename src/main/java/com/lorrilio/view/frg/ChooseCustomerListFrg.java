/*
 * Shows the customers of one group in a pull-to-refresh list, 20 at a time, and returns the
 * selection to the caller as a chooseCustomers list in a RESULT_OK intent. requestData sends the
 * CUS_LIST query with the current start offset. A header pull resets start to 0 and replaces the
 * list; a footer pull sets start to the adapter's count and appends. In single-choice mode a tap
 * returns at once. In multi-choice mode taps toggle isSelect, the title shows how many rows are
 * selected, and the title's confirm action collects them.
 */
package com.lorrilio.view.frg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.lorrilio.imp.Command;
import com.lorrilio.view.App;
import com.lorrilio.view.Cfg;
import com.lorrilio.view.R;
import com.lorrilio.view.adapter.CustomerListAdapter;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.utils.TimeUtil;
import com.lorrilio.view.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 客户列表
 */
public class ChooseCustomerListFrg extends BaseFrg implements
		AdapterView.OnItemClickListener, PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {
	private ListView list_lv;
	private int chooseType;
	private CustomerGroup.Group group;
	private CustomerListAdapter mAdapter;
	private PullToRefreshView pull_to_refresh;
	/**
	 * Offset of the page being requested: 0 reloads from the top, any other value is the number of
	 * rows already shown.
	 */
	private int start = 0;
	/**
	 * Page size; a reply shorter than this means there are no more rows, so footer loading is
	 * switched off.
	 */
	private int count = 20;
	/**
	 * Filled only when leaving the screen, by a tap in single mode or by the confirm action in
	 * multi mode, and sent back by finish().
	 */
	private ArrayList<CustomerInfo> chooseCustomers;

	public static Bundle buildBundle(int chooseType, CustomerGroup.Group group) {
		Bundle bundle = new Bundle();
		bundle.putInt("chooseType", chooseType);
		bundle.putSerializable("group", group);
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
		if (getArguments() != null) {
			chooseType = getArguments().getInt("chooseType");
			group = (CustomerGroup.Group) getArguments().getSerializable("group");
			if (chooseType == Cfg.ChooseCustomerType.CHOOSE_MUTI_TYPE) {
				initTitleBar(true, "选择客户", "确定");
			} else {
				initTitleBar(true, "选择客户");
			}
			list_lv = (ListView) findViewById(R.id.list_lv);
			list_lv.setOnItemClickListener(this);
			pull_to_refresh = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
			// Both pulls start enabled; after that, each reply switches footer loading on or off
			// depending on the page it brought.
			pull_to_refresh.setRefreshFooterState(true);
			pull_to_refresh.setRefreshHeaderState(true);
			pull_to_refresh.setOnHeaderRefreshListener(this);
			pull_to_refresh.setOnFooterRefreshListener(this);
			mAdapter = new CustomerListAdapter(mContext);
			mAdapter.setNewAdd(true);
			if (chooseType == Cfg.ChooseCustomerType.CHOOSE_MUTI_TYPE) {// 多选
				mAdapter.setSelect(true);
			}
			chooseCustomers = new ArrayList<CustomerInfo>();
			list_lv.setAdapter(mAdapter);
			// Only this first load passes true for the task's dialog flag; the pull refreshes pass
			// false.
			requestData(true);
		}
	}

	private void requestData(boolean isShowDialog) {
		HashMap<String, String> update = new HashMap<String, String>();
		AccountInfo account = App.getInstance().getAccount();
		update.put("sales_phone", account.phone);
		update.put("pro_code", account.pro_code);
		update.put("agent_code", "");
		update.put("type", group.type);
		update.put("start", start + "");
		update.put("count", count + "");
		NetData data = NetBuilder.getInstance().getNetData(
				NetConst.URL_TARGET.CUS_LIST, update);
		NetDataTask task = new NetDataTask(mContext, isShowDialog, data,
				new Command() {

					@Override
					public void requestCallback(NetData netData, Exception e) {
						// Both refresh indicators are stopped before any other handling, so an
						// error, a failed reply or an empty page cannot leave a pull running.
						finishReflush();
						if (null != e) {
							ExceptionHandler.toastException(mContext,
									e);
							return;
						}
						if (netData.headInfo.isFailed()) {
							// On a failed reply the rows already shown stay. The empty-state
							// layout appears only if nothing has been loaded, and further footer
							// loads are switched off.
							if (mAdapter.getCount() == 0) {
								findViewById(R.id.no_content_layout)
										.setVisibility(View.VISIBLE);
							}
							pull_to_refresh.setRefreshFooterState(false);
						} else {
							CustomerResult result = (CustomerResult) netData
									.getExtraObject();
							if (OtherUtils.listSize(result.info) == 0) {
								// An empty first page empties the list, and with it the count in
								// the title.
								if (start == 0) {
									mAdapter.setList(new ArrayList<CustomerInfo>());
									mAdapter.notifyDataSetChanged();
									if (chooseType == Cfg.ChooseCustomerType.CHOOSE_MUTI_TYPE) {
										reViewTitle();
									}
								}
								if (mAdapter.getCount() == 0) {
									findViewById(R.id.no_content_layout)
											.setVisibility(View.VISIBLE);
								}
								pull_to_refresh.setRefreshFooterState(false);
								return;
							}
							// Page 0 replaces the list and stamps the header with the current
							// time; any later offset appends to it.
							if (start == 0) {
								mAdapter.setList(result.info);
								pull_to_refresh.onHeaderRefreshComplete(TimeUtil
										.getCurrentTime("HH:mm"));
							} else {
								mAdapter.addList(result.info);
							}
							findViewById(R.id.no_content_layout).setVisibility(View.GONE);
							mAdapter.notifyDataSetChanged();
							// For example, with 45 customers the pages come back with 20, 20 and 5
							// rows at start 0, 20 and 40. The 5-row page is shorter than count, so
							// footer loading stops.
							if (OtherUtils.listSize(result.info) < count) {
								pull_to_refresh.setRefreshFooterState(false);
							} else {
								pull_to_refresh.setRefreshFooterState(true);
							}
							// The title count is recomputed from the adapter's rows after every
							// change to the list.
							if (chooseType == Cfg.ChooseCustomerType.CHOOSE_MUTI_TYPE) {
								reViewTitle();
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
		// Using the adapter's count as the offset asks the server for the row right after the last
		// one shown.
		start = mAdapter.getCount();
		requestData(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CustomerInfo customer = mAdapter.getItem(position);
		if (chooseType == Cfg.ChooseCustomerType.CHOOSE_MUTI_TYPE) {
			// In multi mode a tap only flips the flag on the row object, and nothing is returned
			// until the confirm action. A chooseType matching neither constant makes taps do
			// nothing.
			customer.isSelect = !customer.isSelect;
			mAdapter.notifyDataSetChanged();
			reViewTitle();
		} else if (chooseType == Cfg.ChooseCustomerType.CHOOSE_ONLY_TYPE) {
			chooseCustomers.add(customer);
			finish();
		}
	}

	private void finish() {
		Intent i = new Intent();
		i.putExtra("chooseCustomers", chooseCustomers);
		getActivity().setResult(Activity.RESULT_OK, i);
		getActivity().finish();
	}

	@Override
	public void onClick(View v) {
		// Collects every row whose isSelect is set, across all pages loaded so far. With none
		// selected it shows a toast and the screen stays open.
		if (v.getId() == R.id.right_tv) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				CustomerInfo customer = mAdapter.getItem(i);
				if (customer.isSelect) {
					chooseCustomers.add(customer);
				}
			}
			if (OtherUtils.listSize(chooseCustomers) ==0) {
				ExceptionHandler.toastException(mContext, "请选择客户");
				return;
			}
			finish();
		}
		super.onClick(v);
	}

	/**
	 * Shows the number of selected rows in the confirm label: 3 selected rows give 确定(3), and none
	 * gives plain 确定. The local count here is separate from the page-size field.
	 */
	private void reViewTitle() {
		int count = 0;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			CustomerInfo customer = mAdapter.getItem(i);
			if (customer.isSelect) {
				count++;
			}
		}
		if (count == 0) {
			initTitleBar(true, "选择客户", "确定");
		} else {
			initTitleBar(true, "选择客户", "确定" + "(" + count + ")");
		}
	}
}
