/*
 * Shows a list of transaction records loaded from the server, either for one user or for one house
 * depending on the type argument packed by buildBundle. initView reads the arguments, sets up the
 * title bar and adapter, and then triggers the first requestData call. The title bar's right
 * action opens AddUserTranFrg for a result. When that screen returns successfully, the host
 * activity is marked OK and the list is reloaded.
 */
package com.lorrilio.view.frg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.bean.TranDetailResult;
import com.lorrilio.bean.UserDetail;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.Command;
import com.lorrilio.view.R;
import com.lorrilio.view.act.FragmentSingleAct;
import com.lorrilio.view.adapter.TranDetailAdapter;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.utils.OtherUtils;

import java.util.HashMap;

/**
 * 交易记录
 * 
 */
public class TranDetailFrg extends BaseFrg {

	/**
	 * Selects the query mode, where 2 means user records and any other value means house records.
	 * It is read once in initView and reused by every requestData call.
	 */
	private int type;
	private UserDetail detail;
	public static final int ADD_TRAN = 22;
	/**
	 * Holds either a user id or a house id, depending on type. Both kinds are stored under the
	 * same user_id argument key.
	 */
	private String id;
	private TranDetailAdapter mAdapter;
	private ListView list_lv;

	public TranDetailFrg() {
	}

	@Override
	protected int contentView() {
		return R.layout.frg_list;
	}

	@Override
	protected boolean titleBarVisible() {
		return true;
	}

	/*
	 * type == 2 按用户查看交易记录，其他值按房源查看交易记录
	 */
	public static Bundle buildBundle(int type, String id, UserDetail detail) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putString("user_id", id);
		bundle.putSerializable("detail", detail);
		return bundle;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the add screen counts here. The host activity's result is
		// set to OK so the screen that opened it also sees a change, and then the list is fetched
		// again.
		if (resultCode == Activity.RESULT_OK && requestCode == ADD_TRAN) {
			getActivity().setResult(Activity.RESULT_OK);
			requestData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			type = bundle.getInt("type");
			id = bundle.getString("user_id");
			detail = (UserDetail) bundle.getSerializable("detail");
			// Only type 2 gets the right-hand add action and type 1 gets a plain title. Any other
			// value skips initTitleBar entirely.
			if (type == 2) {
				initTitleBar(true, "交易记录", "添加");
			} else if (type == 1) {
				initTitleBar(true, "交易记录");
			}
			mAdapter = new TranDetailAdapter(mContext);
			list_lv = (ListView) findViewById(R.id.list_lv);
			list_lv.setAdapter(mAdapter);
			requestData();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.right_tv) {
			FragmentSingleAct.LaunchActFroResult(this, ADD_TRAN, AddUserTranFrg.class, AddUserTranFrg.buildBundle(detail));
		}
		super.onClick(v);
	}

	private void requestData() {
		HashMap<String, String> update = new HashMap<String, String>();
		NetConst.URL_TARGET target;
		if (type == 2) {
			update.put("user_id", id);
			target = NetConst.URL_TARGET.TRAN_RECODE;
		} else {
			update.put("house_id", id);
			target = NetConst.URL_TARGET.HOUSE_TRAN_LIST;
		}
		NetDataTask task = new NetDataTask(mContext, NetBuilder.getInstance()
				.getNetData(target, update), new Command() {

			@Override
			public void requestCallback(NetData data, Exception e) {
				if (e != null) {
					ExceptionHandler.toastException(mContext, e);
					return;
				}
				// A failed response and an empty success both clear the old rows and show the
				// empty-state layout. An exception only shows a toast and leaves the current rows
				// as they are.
				if (data.headInfo.isFailed()) {
					findViewById(R.id.no_content_layout).setVisibility(
							View.VISIBLE);
					mAdapter.clear();
					mAdapter.notifyDataSetChanged();
				} else {
					TranDetailResult result = (TranDetailResult) data
							.getExtraObject();
					if (OtherUtils.isListEmpty(result.info)) {
						mAdapter.clear();
						mAdapter.notifyDataSetChanged();
						findViewById(R.id.no_content_layout).setVisibility(
								View.VISIBLE);
					} else {
						findViewById(R.id.no_content_layout).setVisibility(
								View.GONE);
						mAdapter.setList(result.info);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		task.execute();
	}
}
