/*
 * Shows one customer's intended houses, loaded from the server for the user_id passed in the
 * arguments, and lets the user edit that list up to a cap read through CustomerUtil for the
 * current project code. Tapping the title bar's right text switches edit mode on and off. In edit
 * mode rows can be dragged, deleted, or replaced through a picker screen, and each of these sets
 * isListChange. save posts the adapter's house ids as one comma-joined string, then leaves edit
 * mode on success. A footer offers adding the next house while the list is below the cap.
 */
package com.lorrilio.view.frg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.bean.IntentHouseList;
import com.lorrilio.bean.IntentHouseListResult;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.Command;
import com.lorrilio.view.App;
import com.lorrilio.view.R;
import com.lorrilio.view.act.FragmentSingleAct;
import com.lorrilio.view.adapter.IntentHouseListAdapter;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.utils.CustomerUtil;
import com.lorrilio.view.utils.NumberToCChar;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.widget.DragListView;

import java.util.HashMap;

public class IntentHouseFrg extends BaseFrg implements AdapterView.OnItemClickListener,
		IntentHouseListAdapter.OnImageClickListener, DragListView.IPositionChange {
	/**
	 * Request codes that tell onActivityResult whether a picker result should be appended to the
	 * list or should replace the row at clickPosition.
	 */
	private static final int ADD_HOUSE = 44, MODIFY_HOUSE = 55;
	private View footView, add_tv;
	private TextView name_tv;
	private DragListView list_lv;
	private IntentHouseListAdapter mAdapter;
	private String user_id;
	/**
	 * isDrag is edit mode. isListChange is set by insert, replace, delete and reorder, and cleared
	 * only by setDrag.
	 */
	private boolean isDrag, isListChange ;
	/**
	 * clickPosition is the row being replaced; -1 means none has been picked yet.
	 */
	private int intent_count, clickPosition = -1;// 客户身份持有套数

	/**
	 * The only argument initView reads; without it the screen sets nothing up.
	 */
	public static Bundle buildBundle(String user_id) {
		Bundle bundle = new Bundle();
		bundle.putString("user_id", user_id);
		return bundle;
	};

	@Override
	protected int contentView() {
		return R.layout.frg_intent_house_list;
	}

	@Override
	protected boolean titleBarVisible() {
		return true;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		if (getArguments() == null)
			return;

		initTitleBar(R.drawable.btn_titlebar_back, "意向房源");

		user_id = getArguments().getString("user_id");
		list_lv = (DragListView) findViewById(R.id.list_lv);
		list_lv.setOnItemClickListener(this);
		list_lv.setOnpositionChangeListener(this);

		String pro_code = App.getInstance().getProCode();// 获取楼盘码
		// Cap on list size; the footer and insertions are both compared against it.
		intent_count = CustomerUtil.getWillHouseCnt(mContext, pro_code);

		initFootView();
		mAdapter = new IntentHouseListAdapter(mContext, this);
		list_lv.setAdapter(mAdapter);
		// The adapter has to exist before the request, because the callback fills it.
		requestData();
	}

	private void initFootView() {
		footView = findViewById(R.id.foot_view);
		// Hidden until a response shows the list is below the cap.
		footView.setVisibility(View.GONE);
		add_tv = findViewById(R.id.add_tv);
		add_tv.setOnClickListener(this);
		name_tv = (TextView) findViewById(R.id.name_tv);
	}

	/**
	 * 获得意向房源列表
	 */
	private void requestData() {
		HashMap<String, String> update = new HashMap<String, String>();
		update.put("user_id", user_id);
		NetDataTask task = new NetDataTask(mContext, NetBuilder.getInstance()
				.getNetData(NetConst.URL_TARGET.GET_WILL_HOUSE_LIST, update),
				new Command() {

					@Override
					public void requestCallback(NetData netData, Exception e) {
						if (e != null) {
							ExceptionHandler.toastException(mContext, e);
						} else if (netData.headInfo.isFailed()) {
							ExceptionHandler.toastException(mContext,
									netData.headInfo.msg);
						} else {
							IntentHouseListResult result = (IntentHouseListResult) netData
									.getExtraObject();
							// The count sets the title (an edit action only when there are rows)
							// and the footer. For example, with a cap of 3 and 1 row returned, the
							// footer shows, labelled with num2CChar(2).
							int count = OtherUtils.listSize(result.info);
							if (count == 0) {
								setRightTextGone();
								initTitleBar(R.drawable.btn_titlebar_back, "意向房源");
							} else {
								initTitleBar(R.drawable.btn_titlebar_back,
										"意向房源", "编辑");
							}

							if (count < intent_count) {
								footView.setVisibility(View.VISIBLE);
								name_tv.setText("添加第"
										+ NumberToCChar.num2CChar(count + 1)
										+ "意向房源");
							} else {
								footView.setVisibility(View.GONE);
							}
							mAdapter.setList(result.info);
							mAdapter.notifyDataSetChanged();
						}
					}
				});
		task.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_tv:
			// The right text acts as edit on the first tap; the second tap saves and exits through
			// save's call to setDrag.
			if (isDrag) {
				save(true);
			} else {
				setDrag();
			}
			break;
		case R.id.add_tv:
			String pro_code = App.getInstance().getProCode();
			// Opens the picker in add mode; the chosen house comes back in onActivityResult under
			// ADD_HOUSE.
			FragmentSingleAct.LaunchActFroResult(this, ADD_HOUSE, IntentHouseListFrg.class,
					IntentHouseListFrg.buildBundle(IntentHouseListFrg.ADD_HOUSE, pro_code));
			break;
		case R.id.btn_left:
			// The save request is started without waiting, and the activity finishes right away.
			save(false);
			getActivity().finish();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	/** 保存意向房源 */
	private void save(final boolean isShowDialog) {
		// An unchanged list needs no request, so the mode is only toggled.
		if (isListChange) {// 意向列表改变
			int count = mAdapter.getCount();
			String house_id = "";
			// Ids 7 and 9 become "7,9," and the trailing comma is trimmed; an empty list sends an
			// empty string.
			for (int i = 0; i < count; i++) {
				IntentHouseList list = mAdapter.getItem(i);
				house_id = house_id + list.house_id + ",";
			}
			if (!TextUtils.isEmpty(house_id)) {
				house_id = house_id.substring(0, house_id.length() - 1);
			}

			HashMap<String, String> update = new HashMap<String, String>();
			update.put("user_id", user_id);
			update.put("house_id", house_id);
			NetDataTask task = new NetDataTask(mContext, isShowDialog,
					NetBuilder.getInstance().getNetData(
							NetConst.URL_TARGET.SET_USER_WILL_HOUSE, update),
					new Command() {

						@Override
						public void requestCallback(NetData netData,
								Exception e) {
							if (e != null) {
								ExceptionHandler.toastException(mContext, e);
							} else {
								// A dialog save also toasts the server message on success; a
								// silent save toasts only failures.
								if (isShowDialog || netData.headInfo.isFailed()) {
									ExceptionHandler.toastException(mContext,
											netData.headInfo.msg);
								}
								// Only success leaves edit mode. After a failure isListChange
								// stays true, so the next save resends.
								if (!netData.headInfo.isFailed()) {
									setDrag();
								}
							}
						}
					});
			task.execute();
		} else {
			setDrag();
		}
	}

	/** 是否可编辑 */
	private void setDrag() {
		// Because this clears the flag, callers that mark a change must set isListChange after
		// calling here.
		isListChange = false;
		isDrag = !isDrag;
		mAdapter.setDrag(isDrag);
		mAdapter.notifyDataSetChanged();

		list_lv.setDragEnable(isDrag);
		if (isDrag) {
			initTitleBar(R.drawable.btn_titlebar_back, "意向房源", "保存");
		} else {
			if (mAdapter.getCount() == 0) {
				setRightTextGone();
				initTitleBar(R.drawable.btn_titlebar_back, "意向房源");
			} else {
				initTitleBar(R.drawable.btn_titlebar_back, "意向房源", "编辑");
			}
		}

		// This only hides the footer; callers decide when to show it.
		if (mAdapter.getCount() >= intent_count) {
			footView.setVisibility(View.GONE);
		}
	}

	/** 修改意向房源 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String pro_code = App.getInstance().getProCode();
		if (isDrag) {
			// Kept so the picker's result can overwrite this row.
			clickPosition = position;
			FragmentSingleAct.LaunchActFroResult(this, MODIFY_HOUSE,
					IntentHouseListFrg.class,
					IntentHouseListFrg.buildBundle(IntentHouseListFrg.ADD_HOUSE, pro_code));
		} else {
			// Outside edit mode a tap opens the house's detail screen.
			IntentHouseList list = mAdapter.getItem(position);
			FragmentSingleAct.LaunchAct(mContext, IntentHouseDetailFrg.class,
					IntentHouseDetailFrg.buildBundle(list.house_id, pro_code, 2));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker or one returning no data changes nothing.
		if (resultCode == Activity.RESULT_OK && data != null) {
			IntentHouseList list = (IntentHouseList) data
					.getSerializableExtra("list");

			if (requestCode == ADD_HOUSE) { // 添加意向房源
				int count = mAdapter.getCount();
				// A house returned when the list is already at the cap is dropped.
				if (count < intent_count) {
					mAdapter.insert(list);
				}
				if (isDrag) {
					if (mAdapter.getCount() >= intent_count) {
						footView.setVisibility(View.GONE);
					} else {
						name_tv.setText("添加第"
								+ NumberToCChar.num2CChar(mAdapter.getCount()
										 + 1) + "意向房源");
					}
					mAdapter.notifyDataSetChanged();
				} else {
					// Adding from view mode switches into edit mode, so the change is saved
					// through the save action.
					setDrag();
					if (mAdapter.getCount() < intent_count) {
						name_tv.setText("添加第"
								+ NumberToCChar.num2CChar(mAdapter.getCount()
										 + 1) + "意向房源");
					}
				}
				// Set after setDrag, which would otherwise clear it.
				isListChange = true;
			} else if (requestCode == MODIFY_HOUSE && clickPosition != -1) { // 修改意向房源
				isListChange = true;
				mAdapter.getItem(clickPosition).house_id = list.house_id;
				mAdapter.getItem(clickPosition).house_name = list.house_name;
				mAdapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDelete(View v, IntentHouseList list) {
		isListChange = true;
		mAdapter.remove(list);
		mAdapter.notifyDataSetChanged();
		// The label always names the next slot, one past the current count.
		if (mAdapter.getCount() < intent_count) {
			name_tv.setText("添加第"
					+ NumberToCChar.num2CChar(mAdapter.getCount() + 1)
					+ "意向房源");
		}
		if (mAdapter.getCount() >= intent_count) {
			footView.setVisibility(View.GONE);
		} else {
			footView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onBackPressed() {
		// Returning true swallows the back press while editing.
		if (isDrag)
			return true;
		else
			return super.onBackPressed();
	}

	@Override
	public void onFrgBackPressed() {
		// Leaving from edit mode saves silently before finishing.
		if (isDrag) {
			save(false);
			this.getActivity().finish();
		}
		super.onFrgBackPressed();
	}

	@Override
	public void PositionChanged() {
		// A drag reorder changes the id order that save sends.
		isListChange = true;
		
	}

}
