/*
 * Shows a paged list of sync notifications loaded from GET_SYNC_NOTIFY, with pull-to-refresh at
 * both ends. start is the request offset and count is the page size. A header refresh resets start
 * to 0 and replaces the rows, while a footer refresh sets start to the current row count and
 * appends. One shared callback handles errors, the empty view and whether footer loading stays on.
 * A long press asks for confirmation, sends DELETE_SYNC_NOTIFY with the item id and, on success,
 * removes the row locally.
 */
package com.lorrilio.view.frg;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.bean.SysMessage;
import com.lorrilio.bean.SysMessageResult;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.Command;
import com.lorrilio.imp.YesNoCallback;
import com.lorrilio.view.Cfg;
import com.lorrilio.view.R;
import com.lorrilio.view.act.WebViewAct;
import com.lorrilio.view.adapter.SyncNotifyAdapter;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.dialog.YesOrNoDialog;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.utils.TimeUtil;
import com.lorrilio.view.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

public class SyncNotify extends BaseFrg implements SyncNotifyAdapter.OnItemMoreClickListener,
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener,
		AdapterView.OnItemLongClickListener {

	private PullToRefreshView pull_to_refresh;
	private ListView list_lv;
	private SyncNotifyAdapter mAdapter;
	/**
	 * Offset of the next request. 0 means a fresh first page that replaces the list.
	 */
	private int start = 0;
	/**
	 * Page size, also used as the threshold for deciding that more pages may exist.
	 */
	private int count = Cfg.NORMAL_NUM;

	private View no_content_view;
	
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
		initTitleBar(true, "同步通知");

		pull_to_refresh = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
		pull_to_refresh.setOnHeaderRefreshListener(this);
		pull_to_refresh.setOnFooterRefreshListener(this);
		list_lv = (ListView) findViewById(R.id.list_lv);
		list_lv.setOnItemLongClickListener(this);
		mAdapter = new SyncNotifyAdapter(mContext, this);
		
		no_content_view = findViewById(R.id.no_content_layout);
		list_lv.setAdapter(mAdapter);
		
		
		// Only this first load passes true for the dialog. The refresh handlers pass false.
		requestData(true);
	}

	private void requestData(boolean isShowDialog) {
		HashMap<String, String> update = new HashMap<String, String>();

		update.put("start", start + "");
		update.put("count", count + "");

		NetDataTask task = new NetDataTask(mContext, isShowDialog, NetBuilder
				.getInstance().getNetData(NetConst.URL_TARGET.GET_SYNC_NOTIFY, update),

		new Command() {

			@Override
			public void requestCallback(NetData netData, Exception e) {

				// Stops both the header and footer spinners before any branch, so a failed or
				// empty reply still ends the refresh.
				finishReflush();

				if (e != null) {
					ExceptionHandler.toastException(mContext, e);
					return;
				}

				if (netData.headInfo.isFailed()) {

					// The failure message is toasted only when nothing is listed. A failed later
					// page keeps its rows and just turns footer loading off.
					if (mAdapter.getCount() == 0) {
						ExceptionHandler.toastException(mContext,
								netData.headInfo.msg);
						no_content_view.setVisibility(View.VISIBLE);
					}
					pull_to_refresh.setRefreshFooterState(false);
				} else {
					SysMessageResult result = (SysMessageResult) netData
							.getExtraObject();
					if (OtherUtils.isListEmpty(result.info)) {
						// Offset 0 with nothing left clears the rows listed before.
						if (start == 0) {
							mAdapter.setList(new ArrayList<SysMessage>());
							mAdapter.notifyDataSetChanged();
						}
						if (mAdapter.getCount() == 0) {
							no_content_view.setVisibility(View.VISIBLE);
						}
						pull_to_refresh.setRefreshFooterState(false);
					} else {

						// Offset 0 replaces the rows and stamps the header with the refresh time.
						// Any other offset appends.
						if (start == 0) {
							mAdapter.setList(result.info);
							pull_to_refresh.onHeaderRefreshComplete(TimeUtil
									.getCurrentTime("HH:mm"));
						} else {
							mAdapter.addList(result.info);
						}

						no_content_view.setVisibility(View.GONE);
						mAdapter.notifyDataSetChanged();

						// Fewer items than count marks the last page. Example: with count 10, 7
						// returned turns footer loading off. Exactly 10 keeps it on, and the next
						// pull may then come back empty.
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
		// The next offset is the number of rows already listed. Example: after two full pages of
		// 10, the request asks for start 20.
		start = mAdapter.getCount();
		requestData(false);
	}

	@Override
	public void onItemClick(View v, String url) {
		// TODO 详情地址未定
		WebViewAct.lanuch(mContext, "http://www.baidu.com", "详情");
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v,
			int position, long id) {
		// Captured as final so the dialog callback can pass it to delete.
		final SysMessage smg = mAdapter.getItem(position);
		new YesOrNoDialog("", "确定要删除吗", new YesNoCallback() {

			@Override
			public void ok() {
				delete(smg);
			}

			@Override
			public void cancel() {
			}
		}).show(getFragmentManager(), "delete_dialog");
		// Returning false reports the long press as not consumed.
		return false;
	}

	protected void delete(final SysMessage msg) {

		HashMap<String, String> update = new HashMap<String, String>();
		// The server identifies the entry by the notification's id, sent as log_id.
		update.put("log_id", msg.id);

		NetDataTask task = new NetDataTask(mContext, NetBuilder.getInstance()
				.getNetData(NetConst.URL_TARGET.DELETE_SYNC_NOTIFY, update),
				new Command() {

					@Override
					public void requestCallback(NetData netData, Exception e) {

						if (e != null) {
							ExceptionHandler.toastException(mContext, e);
							return;
						}

						// The server's message is toasted whether the delete succeeded or failed.
						ExceptionHandler.toastException(mContext,
								netData.headInfo.msg);

						if (netData.headInfo.isFailed()) {

						} else {

							ArrayList<SysMessage> msgs = new ArrayList<SysMessage>();
							// If the adapter is already empty, it is given an empty list instead
							// of having an item removed.
							if (mAdapter.getCount() == 0) {

								mAdapter.setList(msgs);
								
							} else {
								mAdapter.removeItem(msg);
							}
							mAdapter.notifyDataSetChanged();

							// Deleting the last row brings back the empty-content view.
							if (mAdapter.getCount() == 0)
								no_content_view.setVisibility(View.VISIBLE);
						}
					}
				});
		task.execute();

	}

}
