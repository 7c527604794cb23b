/*
 * Shows a two-row message list, a notification row and a sync row, and refreshes the notification
 * row from the server each time the fragment resumes or the user pulls down. requestData asks for
 * the newest notice, and requestCallback puts it into row 0. It marks the row as new when its id
 * is greater than the id stored in preferences for the current project, and reports that flag to
 * the host activity's red-tag callback. Tapping row 0 or row 1 opens the matching detail screen.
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
import com.lorrilio.imp.RedTagRefershCallBack;
import com.lorrilio.prefs.Preferences;
import com.lorrilio.view.App;
import com.lorrilio.view.R;
import com.lorrilio.view.act.FragmentSingleAct;
import com.lorrilio.view.act.MainActivity;
import com.lorrilio.view.adapter.IMSessionsAdapter;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.utils.TimeUtil;
import com.lorrilio.view.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * IM消息
 */
public class IMSessionFrg extends BaseFrg implements
		AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener, Command {
	private PullToRefreshView mPullToRefreshView;
	private ListView session_lv;
	private IMSessionsAdapter adapter;
	/**
	 * Set only when the host activity is a MainActivity, so it stays null on any other host and
	 * requestCallback checks for that before use.
	 */
	public RedTagRefershCallBack callBack;

	@Override
	public void onResume() {
		// Runs on every resume, not only the first, so the notification row and the red tag are
		// refreshed whenever the user comes back to this screen.
		requestData();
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
		initTitleBar(R.string.im_session_tab);

		if (getActivity() instanceof MainActivity) {
			callBack = (RedTagRefershCallBack) getActivity();
		}

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// 设置没有底部
		mPullToRefreshView.setRefreshFooterState(false);

		session_lv = (ListView) findViewById(R.id.list_lv);
		session_lv.setOnItemClickListener(this);
		session_lv.setVerticalScrollBarEnabled(false);
		
		// Row order is fixed: index 0 is the notification row and index 1 is the sync row. Both
		// adapter.update(0, ...) in requestCallback and the position checks in onItemClick depend
		// on this order.
		ArrayList<SysMessage> msgs = new ArrayList<SysMessage>();
		// 显示通知列表
		SysMessage notifyMessage = new SysMessage();
		notifyMessage.send_time = -1;
		notifyMessage.drawable = R.drawable.icon_company_nof;
		notifyMessage.name = "通知";
		notifyMessage.title = "暂无通知";
		msgs.add(notifyMessage);
		
		//显示同步列表
		SysMessage syncMessage = new SysMessage();
		syncMessage.send_time = -1;
		syncMessage.drawable = R.drawable.icon_sync;
		syncMessage.name = "同步通知";
		syncMessage.title = "";
		msgs.add(syncMessage);
		

		adapter = new IMSessionsAdapter(mContext, session_lv);
		session_lv.setAdapter(adapter);
		adapter.setList(msgs);
		adapter.notifyDataSetChanged();

	}

	private void requestData() {
		HashMap<String, String> update = new HashMap<String, String>();
		// start 0 with count 1 asks for just the newest notice, which is all that row 0 shows.
		update.put("start", "0");
		update.put("count", "1");
		new NetDataTask(mContext, false, NetBuilder.getInstance().getNetData(
				NetConst.URL_TARGET.REFERSH_SYS_NOTIF, update), this)
				.execute();
	}

	@Override
	public void requestCallback(NetData netData, Exception e) {
		// The header is completed before any other check, so the pull-to-refresh spinner stops on
		// an exception or a failed response too.
		mPullToRefreshView.onHeaderRefreshComplete(TimeUtil.getCurrentTime("HH:mm"));
		if (e != null) {
			ExceptionHandler.toastException(mContext, e);
		} else {
			// On a failed response the placeholder or earlier row is kept and nothing is reported
			// to the callback.
			if (netData.headInfo.isFailed())
				return;
			SysMessageResult result = (SysMessageResult) netData
					.getExtraObject();
			if (!OtherUtils.isListEmpty(result.info)) {
				SysMessage sm = result.info.get(0);
				String pro_code = App.getInstance().getProCode();
				// The preference key is per project ("im_" plus the project code), so each project
				// keeps its own last-seen id. For example, stored "40" and newest "42" give
				// new_count 1, while "42" against "42" gives 0.
				String id = Preferences.getString(mContext, "im_" + pro_code);
				int storedId = OtherUtils.strToInt(id);
				int newestId = OtherUtils.strToInt(sm.id);
				if (newestId > storedId) {
					// new_count only ever becomes 0 or 1 here; it is an unread flag, not a count
					// of unread notices.
					sm.new_count = 1;
					
				} else {
					sm.new_count = 0;
				}
				if (callBack != null) callBack.refershIM(sm.new_count);
				// The server item replaces the placeholder at row 0, so its name and icon are set
				// again to keep that row looking the same.
				sm.name = "通知";
				sm.drawable = R.drawable.icon_company_nof;
				adapter.update(0, sm);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		requestData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions other than 0 and 1 do nothing.
		if(position == 0) {
			FragmentSingleAct.LaunchAct(mContext, NotifyFrg.class);
		}else if(position == 1) {
			FragmentSingleAct.LaunchAct(mContext, SyncNotify.class);
		}
	}
}
