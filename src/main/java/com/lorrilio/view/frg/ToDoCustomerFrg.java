package com.lorrilio.view.frg;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.bean.AccountInfo;
import com.lorrilio.bean.CustomerInfo;
import com.lorrilio.bean.CustomerResult;
import com.lorrilio.bean.LoginResult;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.CallPhoneBack;
import com.lorrilio.imp.Command;
import com.lorrilio.imp.YesNoCallback;
import com.lorrilio.view.App;
import com.lorrilio.view.R;
import com.lorrilio.view.act.FragmentSingleAct;
import com.lorrilio.view.adapter.CustomerListAdapter;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.dialog.YesOrNoDialog;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.utils.TimeUtil;
import com.lorrilio.view.widget.PopupView;
import com.lorrilio.view.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 待办 客户
 */
public class ToDoCustomerFrg extends BaseFrg implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener, PopupView.OnPopupShowLintener, PopupWindow.OnDismissListener,CallPhoneBack {

	private PullToRefreshView pull_to_refresh;
	private ListView list_lv;
	private CustomerListAdapter mAdapter;
	/**
	 * Offset of the next page. A value of 0 replaces the list; any other value appends to it.
	 */
	private int start = 0;
	/**
	 * Page size. A shorter reply marks the last page and turns the footer off.
	 */
	private int count = 20;

	/**
	 * Reminder type from the arguments. It is sent unchanged on every request, including those
	 * after a popup choice.
	 */
	private String type;
	private View v_title;
	private TextView tv_title;
	private ImageView iv_title;

	private PopupView popupView;
	private PopupWindow popupWindow;

	private LoginResult.TodoInfo todo;
	private ImageView btn_left;

	public static Bundle buildBundle(String type) {
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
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
		Bundle bundle = getArguments();
		// Everything, including the first request, happens only when arguments were supplied.
		if (bundle != null) {
			type = bundle.getString("type");
			todo = App.getInstance().getTodoInfo();
			list_lv = (ListView) findViewById(R.id.list_lv);
			list_lv.setOnItemClickListener(this);
			list_lv.setOnItemLongClickListener(this);

			mAdapter = new CustomerListAdapter(mContext,this);
			list_lv.setAdapter(mAdapter);

			pull_to_refresh = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
			pull_to_refresh.setRefreshFooterState(true);
			pull_to_refresh.setRefreshHeaderState(true);
			pull_to_refresh.setOnHeaderRefreshListener(this);
			pull_to_refresh.setOnFooterRefreshListener(this);

			v_title = findViewById(R.id.v_title);
			tv_title = (TextView) findViewById(R.id.tv_title);

			iv_title = (ImageView) findViewById(R.id.iv_title);
			iv_title.setImageResource(R.drawable.icon_r_down);
			iv_title.setVisibility(View.VISIBLE);
			// Title and back-button clicks go to onClick below, which also passes them on to
			// BaseFrg.
			v_title.setOnClickListener(this);
			btn_left = (ImageView) findViewById(R.id.btn_left);
			btn_left.setVisibility(View.VISIBLE);
			btn_left.setOnClickListener(this);
			// The title is set and the popup built before the first request, so the title tap
			// works while that request runs.
			refreshTitle();
			initPopupWindow();
			requestData(true);
		}
	}

	private void requestData(boolean isShowDialog) {
		HashMap<String, String> update = new HashMap<String, String>();
		AccountInfo account = App.getInstance().getAccount();
		update.put("sales_phone", account.phone);
		update.put("pro_code", account.pro_code);
		update.put("type", type);
		update.put("start", start + "");
		update.put("count", count + "");

		NetData data = NetBuilder.getInstance().getNetData(
				NetConst.URL_TARGET.TIXING, update);
		new NetDataTask(mContext, isShowDialog, data, new Command() {
			@Override
			public void requestCallback(NetData netData, Exception e) {
				// Both spinners are stopped before the outcome is handled, so neither stays
				// running after an error.
				finishReflush();
				if (e != null) {
					ExceptionHandler.toastException(mContext, e);
				} else {
					ArrayList<CustomerInfo> customers = new ArrayList<CustomerInfo>();
					// On failure a first-page request clears the rows; the message and the empty
					// layout appear only if no rows remain.
					if (netData.headInfo.isFailed()) {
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
						pull_to_refresh.setRefreshFooterState(false);

					} else {
						CustomerResult result = (CustomerResult) netData
								.getExtraObject();
						// An empty page ends paging. On the first page it also empties the list
						// and shows the empty layout.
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
							// Example: with count 20, a full page of 20 keeps the footer on; a
							// footer pull then sends start 20, and 7 returned rows are appended
							// and turn the footer off.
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

	private void refreshTitle() {
		if (todo != null) {
			String pro_code = App.getInstance().getProCode();
			// Maps the app's current project code to its display name. The code is read again on
			// each call, so a project picked in the popup shows here. The title is left unchanged
			// when the project has no entry.
			LoginResult.ProInfo pInfo = todo.pro_list.get(pro_code);
			if (pInfo != null) {
				tv_title.setText(pInfo.name);
			}

		}
	}

	private void initPopupWindow() {
		popupView = new PopupView(mContext, this);
		// A focusable popup that fills the width and height; its dismissals are reported to
		// onDismiss.
		popupWindow = new PopupWindow(popupView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				true);
		ColorDrawable drawable = new ColorDrawable(0x55000000);
		popupWindow.setBackgroundDrawable(drawable);
		popupWindow.setOnDismissListener(this);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		start = 0;
		requestData(false);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The offset equals the rows already loaded, so the next page continues after the last
		// shown row.
		start = mAdapter.getCount();
		requestData(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CustomerInfo customer = mAdapter.getItem(position);
		FragmentSingleAct.LaunchAct(mContext, CustomerDetailFrg.class,
				CustomerDetailFrg.buildBundle(customer.id));
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Held in a final local so the dialog callback can send this customer's id.
		final CustomerInfo info = mAdapter.getItem(position);
		YesOrNoDialog dlg = new YesOrNoDialog("", "确定要取消回访提醒吗",
				new YesNoCallback() {
					@Override
					public void ok() {
						HashMap<String, String> update = new HashMap<String, String>();
						update.put("user_id", info.id);
						// Sending "0" as yuyue_date for the customer id is the action the dialog
						// confirms, which is cancelling the follow-up reminder.
						update.put("yuyue_date", "0");
						NetData data = NetBuilder.getInstance().getNetData(
								NetConst.URL_TARGET.SET_YUYUE_DATA, update);
						new NetDataTask(mContext, data, new Command() {
							@Override
							public void requestCallback(NetData netData,
									Exception e) {
								if (e != null) {
									ExceptionHandler.toastException(mContext,
											e);
								} else {
									// The server message is shown as a toast whether or not the
									// request succeeded.
									ExceptionHandler.toastException(mContext,
											netData.headInfo.msg);
									if (netData.headInfo.isSuccess()) {
										// On success the pull view's header refresh is started, as
										// a pull-down would start it.
										pull_to_refresh.headerRefreshing();
									}
								}
							}
						}).execute();
					}

					@Override
					public void cancel() {
					}
				});
		dlg.show(getChildFragmentManager(), "delete_dialog");
		// Returning true consumes the long press, so onItemClick does not also run for it.
		return true;
	}

	@Override
	public void onFrameClick() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Called by PopupView after a choice. The title is re-read from the current project code and
	 * the list is requested again from the first row with a dialog.
	 */
	@Override
	public void onItemClick() {
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			refreshTitle();
			start = 0;
			requestData(true);
		}
	}

	@Override
	public void onDismiss() {
		// Reverses the title icon animation started in showPopupWindow (0 to 180 there, -180 to 0
		// here).
		popupWindow.dismiss();
		iv_title.startAnimation(OtherUtils.anim(-180, 0));
	}

	// 回调电话
	@Override
	public void callPhone(String phone) {
		OtherUtils.callPhone(mContext, phone);
	}


	@Override
	public void onClick(View v) {
		// A title tap toggles the popup and the back button finishes the activity; super.onClick
		// runs for every click either way.
		if(v.getId()==R.id.v_title){
			showPopupWindow();
		}else if(v.getId()==R.id.btn_left){
			getActivity().finish();
		}
		super.onClick(v);
	}

	private void showPopupWindow() {
		if (popupWindow != null) {
			// A second title tap while the popup is open just closes it.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				if (popupView != null) {
					if (todo != null) {
						popupView.initView(todo);
						popupWindow.showAsDropDown(v_title);
						iv_title.startAnimation(OtherUtils.anim(0, 180));
					}
				}
			}
		}
	}

}
