package com.lorrilio.view.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.lorrilio.bean.AccountInfo;
import com.lorrilio.bean.ConditionsResult;
import com.lorrilio.bean.LoginResult;
import com.lorrilio.prefs.Preferences;
import com.lorrilio.view.App;
import com.lorrilio.view.Cfg;
import com.lorrilio.view.R;
import com.lorrilio.view.adapter.PopupViewAdapter;
import com.lorrilio.view.utils.OtherUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class PopupView extends LinearLayout implements AdapterView.OnItemClickListener, View.OnClickListener {

	private GridView gridView;
	private PopupViewAdapter mAdapter;
	private OnPopupShowLintener listener;

	public PopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inital();
	}

	public PopupView(Context context, OnPopupShowLintener listene) {
		super(context);
		this.listener = listene;
		inital();
	}

	private void inital() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.view_popup, this);
		gridView = (GridView) v.findViewById(R.id.gride_gv);

		gridView.setOnItemClickListener(this);
		v.findViewById(R.id.frame_layout).setOnClickListener(this);

		mAdapter = new PopupViewAdapter(getContext());
		gridView.setAdapter(mAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final ConditionsResult result = mAdapter.getItem(position);

		AccountInfo account = App.getInstance().getAccount();
		String pro_code = account.pro_code;

		// Tapping the project that is already selected changes nothing and is treated like closing
		// the popup.
		if (TextUtils.equals(pro_code, result.key)) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (listener != null)
						listener.onFrameClick();
				}
			}, 0);
		} else {
			mAdapter.setSelect(result.key);
			mAdapter.notifyDataSetChanged();

			// The new code is set on the shared App account and saved under the "account" cache
			// key before the listener is told.
			account.pro_code = result.key;
			App.getInstance().account = account;
			Preferences.saveObjectCache(getContext(), "account", account);

			// Posting with zero delay defers the callback until after the adapter refresh and the
			// current click dispatch have finished.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (listener != null)
						listener.onItemClick();
				}
			}, 0);
		}
	}

	@Override
	public void onClick(View v) {
		if (listener != null)
			listener.onFrameClick();
	}

	public void initView(LoginResult.TodoInfo todo) {
		if (null == todo) return;
		HashMap<String, LoginResult.ProInfo> pro = todo.pro_list;
		if (OtherUtils.isMapEmpty(pro)) return;

		Object keys[] = pro.keySet().toArray();

		String pro_code = App.getInstance().getProCode();
		// If the current project code is not in the map, the first key in HashMap iteration order
		// is selected instead, so which project that is depends on the map's internal order.
		if (!pro.containsKey(pro_code))
			pro_code = (String) keys[0];
		ArrayList<ConditionsResult> results = new ArrayList<ConditionsResult>();
		for (int i = 0; i < keys.length; i++) {
			ConditionsResult result = new ConditionsResult();
			String key = (String) keys[i];

			LoginResult.ProInfo info = pro.get(key);
			result.key = key;
			result.value = info.name;

			results.add(result);
		}

		if (OtherUtils.listSize(results) > 0) {
			mAdapter.setSelect(pro_code);
			mAdapter.setList(results);
			mAdapter.notifyDataSetChanged();

			// The grid height comes from the first item's unconstrained measured height and
			// assumes two columns. Rows are count / 2 rounded up, with a 20dp gap above, between
			// and below them.
			View item = mAdapter.getView(0, null, gridView);
			item.measure(0, 0);
			int height = item.getMeasuredHeight();
			int count = mAdapter.getCount();
			int rows = 0;
			if (count % 2 == 0)
				rows = count / 2;
			else {
				rows = count / 2 + 1;
			}

			// E.g. 5 items of 40px at density 2 give 3 rows, so 3 * 40 + 20 * 2 * 4 = 280px.
			height = (int) (height * rows + 20 * Cfg.density * (rows + 1));

			// The height is capped at half of Cfg.scrrenHeight.
			if (height > Cfg.scrrenHeight * 0.5) {
				height = (int) (Cfg.scrrenHeight * 0.5);
			}

			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			params.height = height;
			gridView.setLayoutParams(params);
		}
	}

	public interface OnPopupShowLintener {
		void onItemClick();

		void onFrameClick();
	}
}
