/*
 * Collects two choices for importing contacts, the customer source ("addsource") and the intention
 * level ("m_13"), and then posts them with the contacts JSON passed in through the arguments.
 * Tapping either row opens ChooseConditionsAct with that row's options and current index.
 * onActivityResult writes the chosen key and label back into the row remembered in click_view. The
 * filter button checks that the contacts JSON and both keys are present, sends ADD_MATCH_USER, and
 * shows the server's message.
 */
package com.lorrilio.view.frg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.bean.ConditionsResult;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.Command;
import com.lorrilio.view.App;
import com.lorrilio.view.R;
import com.lorrilio.view.act.ChooseConditionsAct;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.utils.CustomerUtil;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 导入联系人
 * 
 */
public class ImportContactsFrg extends BaseFrg {
	/**
	 * Order matters: index 0 is the source row and index 1 is the intention row, and the filter
	 * button reads the chosen keys by these indexes.
	 */
	private ArrayList<View> value_layouts = new ArrayList<View>();
	/**
	 * Both rows use the same request code, so this last-clicked view is the only way
	 * onActivityResult knows which row the chooser answered.
	 */
	private View click_view;
	private static final int CHOOSE_CONDITIONS_REQUESTCODE = 88;
	private String user_json;
	/**
	 * Pass the result as the fragment's arguments; initView reads "user_json" from it.
	 */
	public static Bundle buildBundle(String user_json) {
		Bundle bundle = new Bundle();
		bundle.putString("user_json", user_json);
		return bundle;
	}
	@Override
	protected int contentView() {
		return R.layout.frg_import_contacts;
	}

	@Override
	protected boolean titleBarVisible() {
		return true;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		// Without arguments no title or click listeners are set up, so the screen does not respond
		// to taps.
		if (getArguments() != null) {
			user_json = getArguments().getString("user_json");
			initTitleBar(true, "导入");
			value_layouts.add(findViewById(R.id.addsource_value_layout));
			value_layouts.add(findViewById(R.id.m_13_layout));
			for (int i = 0; i < value_layouts.size(); i++) {
				value_layouts.get(i).setOnClickListener(this);
			}
			findViewById(R.id.filter_btn).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		click_view = v;
		int id = v.getId();
		if (id == R.id.addsource_value_layout) {// 来源
			ArrayList<String> values = new ArrayList<String>();
			ArrayList<String> keys = new ArrayList<String>();
			CustomerUtil.getSysValue(mContext, values, keys,
					"addsource");
			// If the option list for "addsource" is empty, the chooser is not opened.
			int size = OtherUtils.listSize(values);
			if (size == 0) {
				return;
			}
			// Each row is a LinearLayout whose child at index 1 is a TextView: its text is the
			// label shown and its tag holds the chosen key.
			TextView cur_value = (TextView) ((LinearLayout) v).getChildAt(1);
			String value = cur_value.getText().toString();
			// curPosition is -1 when nothing is chosen yet, or when the label is not in values
			// because indexOf returns -1.
			int index = -1;
			if (!TextUtils.isEmpty(value)) {
				index = values.indexOf(value);
			}
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("values", values);
			bundle.putStringArrayList("keys", keys);
			bundle.putInt("curPosition", index);
			ChooseConditionsAct.LaunchActFroResult(this,
					CHOOSE_CONDITIONS_REQUESTCODE, bundle);

		} else if (id == R.id.m_13_layout) {// 意向
			ArrayList<String> values = new ArrayList<String>();
			ArrayList<String> keys = new ArrayList<String>();
			CustomerUtil.getSysValue(mContext, values, keys,
					"m_13");
			int size = OtherUtils.listSize(values);
			if (size == 0) {
				return;
			}
			TextView cur_value = (TextView) ((LinearLayout) v).getChildAt(1);
			String value = cur_value.getText().toString();
			int index = -1;
			if (!TextUtils.isEmpty(value)) {
				index = values.indexOf(value);
			}
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("values", values);
			bundle.putStringArrayList("keys", keys);
			bundle.putInt("curPosition", index);
			ChooseConditionsAct.LaunchActFroResult(this,
					CHOOSE_CONDITIONS_REQUESTCODE, bundle);
		} else if (id == R.id.filter_btn) {
			// Checks run in this order: contacts, then source, then intention, and only the first
			// missing item is reported.
			if(TextUtils.isEmpty(user_json)) {
				ExceptionHandler.toastException(mContext, "未选择联系人");
				return;
			}
			// The tags (the keys), not the displayed labels, are what get sent.
			String addsource = (String) ((LinearLayout) value_layouts.get(0))
					.getChildAt(1).getTag();
			String m13Value = (String) ((LinearLayout) value_layouts.get(1))
					.getChildAt(1).getTag();
			String pro_code = App.getInstance().getProCode();
			if(TextUtils.isEmpty(addsource)) {
				ExceptionHandler.toastException(mContext, "请选择客户来源");
				return;
			}
			if(TextUtils.isEmpty(m13Value)) {
				ExceptionHandler.toastException(mContext, "请选择意向等级");
				return;
			}
			HashMap<String, String> update = new HashMap<String, String>();
			update.put("pro_code", pro_code);
			update.put("user_json", user_json);
			update.put("addsource", addsource);
			update.put("m_13", m13Value);
			new NetDataTask(mContext, NetBuilder.getInstance().getNetData(
					NetConst.URL_TARGET.ADD_MATCH_USER, update), new Command() {
				
				@Override
				public void requestCallback(NetData netData, Exception e) {
					if(e != null) {
						ExceptionHandler.toastException(mContext, e);
					}else {
						// The server's header message is shown for both success and failure;
						// nothing else changes on screen.
						ExceptionHandler.toastException(mContext, netData.headInfo.msg);
					}
				}
			}).execute();
		}
		// Reached only when no early return above fired, so a click on a row with no options, or a
		// failed check, skips the base handling.
		super.onClick(v);
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// With a null intent the result is ignored and the row keeps its old value.
			if (data != null && requestCode == CHOOSE_CONDITIONS_REQUESTCODE) {
				ConditionsResult result = (ConditionsResult) data
						.getSerializableExtra("result");
				updateValue(click_view, result.key, result.value);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void updateValue(View v, String newKeyValue, String newValue) {
		// The row's own tag is passed through to ViewUtils.upViewData.
		String tag = (String) v.getTag();
		TextView cur_value = (TextView) ((LinearLayout) v).getChildAt(1);
		// The key is stored before the label comparison, so it updates even when the label text
		// stays the same.
		cur_value.setTag(newKeyValue);
		String oldValue = cur_value.getText().toString();
		if (TextUtils.equals(oldValue, newValue)) {
			// 相同无需修改
		} else {
			// An empty new label resets the row to its prompt state and clears the tag to "", so
			// the filter button treats that row as not chosen.
			if (TextUtils.isEmpty(newValue)) {
				cur_value.setText("请选择");
				cur_value.setTextColor(getResources().getColor(
						R.color.color_3b3b3b));
				cur_value.setBackgroundResource(0);
				cur_value.setTag("");
			} else {
				ViewUtils.upViewData(mContext, cur_value, newKeyValue, tag);
			}
		}
	}
	
}
