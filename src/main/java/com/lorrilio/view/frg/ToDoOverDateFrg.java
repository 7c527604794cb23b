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

import com.lorrilio.bean.LoginResult;
import com.lorrilio.bean.YeJiUserAdd;
import com.lorrilio.view.App;
import com.lorrilio.view.R;
import com.lorrilio.view.act.FragmentSingleAct;
import com.lorrilio.view.adapter.YeJiUserAddAdapter;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.widget.PopupView;

import java.util.ArrayList;

/**
 * 待办 过期客户
 */
public class ToDoOverDateFrg extends BaseFrg implements PopupView.OnPopupShowLintener,
		PopupWindow.OnDismissListener, AdapterView.OnItemClickListener {

	private View no_content_layout;
	private ListView list_lv;

	private View v_title;
	private TextView tv_title;
	private ImageView iv_title;

	private PopupView popupView;
	private PopupWindow popupWindow;

	private LoginResult.TodoInfo todo;
	private ImageView btn_left;
	/**
	 * Per-project map of reminder categories from the arguments. It is never refetched, so every
	 * refreshView builds from this same data.
	 */
	private LoginResult.SortTiXing tixing;

	private YeJiUserAddAdapter mAdapter;

	public static Bundle buildBundle(LoginResult.SortTiXing tx) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("tixing", tx);
		return bundle;
	}

	@Override
	protected int contentView() {
		return R.layout.frg_list;
	}

	@Override
	protected boolean titleBarVisible() {
		return true;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		// Views are bound and the list built only when arguments were supplied.
		if (getArguments() != null) {
			tixing = (LoginResult.SortTiXing) getArguments().getSerializable("tixing");
			todo = App.getInstance().getTodoInfo();
			v_title = findViewById(R.id.v_title);
			tv_title = (TextView) findViewById(R.id.tv_title);

			iv_title = (ImageView) findViewById(R.id.iv_title);
			iv_title.setImageResource(R.drawable.icon_r_down);
			iv_title.setVisibility(View.VISIBLE);
			v_title.setOnClickListener(this);
			btn_left = (ImageView) findViewById(R.id.btn_left);
			btn_left.setVisibility(View.VISIBLE);
			btn_left.setOnClickListener(this);
			no_content_layout = findViewById(R.id.no_content_layout);
			list_lv=(ListView) findViewById(R.id.list_lv);
			list_lv.setOnItemClickListener(this);
			mAdapter=new YeJiUserAddAdapter(mContext);
			list_lv.setAdapter(mAdapter);

			refreshView();
			initPopupWindow();
		}
	}

	private void refreshView() {
		// The project code is read again on each call, so a project picked in the popup selects a
		// different entry of tixing.
		String pro_code = App.getInstance().getProCode();
		// Without todo info or an entry for the project, the title text is left unchanged.
		LoginResult.ProInfo pInfo = todo == null ? null : todo.pro_list.get(pro_code);
		if (pInfo != null)
			tv_title.setText(pInfo.name);
		ArrayList<YeJiUserAdd> adds=new ArrayList<YeJiUserAdd>();
		// Missing data, an empty map, or no entry for the current project all end in an empty list
		// with the empty layout shown.
		if (tixing == null || OtherUtils.isMapEmpty(tixing.data)) {
			no_content_layout.setVisibility(View.VISIBLE);
			mAdapter.setList(adds);
			mAdapter.notifyDataSetChanged();
		} else {
			LoginResult.ProTiXing pro = tixing.data.get(pro_code);
			if (pro == null || OtherUtils.isMapEmpty(pro.data)) {
				no_content_layout.setVisibility(View.VISIBLE);
				mAdapter.setList(adds);
				mAdapter.notifyDataSetChanged();
			} else {
				// Each key's TiXingInfo becomes one row, and null values are skipped. Example: a
				// map of 3 keys with one null value yields 2 rows; if every value is null, the
				// empty layout is shown.
				Object[] keys = pro.data.keySet().toArray();
				for (int i = 0, len = keys.length; i < len; i++) {
					YeJiUserAdd add=new YeJiUserAdd();
					String key = (String) keys[i];
					LoginResult.TiXingInfo info = pro.data.get(key);
					if(info!=null){
						add.adds_name=info.name;
						// The category's type is stored as addsource, which TiXingFrg later sends
						// as the "type" request parameter.
						add.addsource=info.type;
						add.count=info.cnt;
						adds.add(add);
					}
				}
				mAdapter.setList(adds);
				mAdapter.notifyDataSetChanged();
				if(OtherUtils.isListEmpty(adds)){
					no_content_layout.setVisibility(View.VISIBLE);
				}else{
					no_content_layout.setVisibility(View.GONE);
				}
			}
		}
	}

	private void initPopupWindow() {
		popupView = new PopupView(mContext, this);
		popupWindow = new PopupWindow(popupView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				true);
		ColorDrawable drawable = new ColorDrawable(0x55000000);
		popupWindow.setBackgroundDrawable(drawable);
		popupWindow.setOnDismissListener(this);
	}

	@Override
	public void onFrameClick() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onItemClick() {
		// A popup choice only rebuilds the list and title from data already held; no request is
		// made.
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			refreshView();
		}
	}

	@Override
	public void onDismiss() {
		popupWindow.dismiss();
		// Reverses the title icon animation started in showPopupWindow.
		iv_title.startAnimation(OtherUtils.anim(-180, 0));
	}

	@Override
	public void onClick(View v) {
		// A title tap toggles the popup and the back button finishes the activity; super.onClick
		// runs for every click.
		if (v.getId() == R.id.v_title) {
			showPopupWindow();
		} else if (v.getId() == R.id.btn_left) {
			getActivity().finish();
		}
		super.onClick(v);
	}

	private void showPopupWindow() {
		if (popupWindow != null) {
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		YeJiUserAdd add=mAdapter.getItem(position);
		// The tapped category is passed whole to TiXingFrg, which uses its name as the title and
		// its addsource as the request type.
		FragmentSingleAct.LaunchAct(mContext, TiXingFrg.class,TiXingFrg.buildBundle(add));
	}

}
