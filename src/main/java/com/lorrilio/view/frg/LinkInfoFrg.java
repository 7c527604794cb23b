/*
 * Shows a customer's linked-contact details (name, phone, ID card and relation), lets the user
 * edit them and saves them to the server. initView reads a serialized UserDetailResult from the
 * arguments made by buildBundle and fills the fields from its glr_ values. The title bar's right
 * button sends only the non-empty fields, plus the user id and project code, and a successful
 * reply finishes the host activity with RESULT_OK. Tapping the relation row opens
 * ChooseConditionsAct, and its pick comes back through onActivityResult into glr_relate, which the
 * save step later reads.
 */
package com.lorrilio.view.frg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.bean.ConditionsResult;
import com.lorrilio.bean.UserDetailResult;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.Command;
import com.lorrilio.view.App;
import com.lorrilio.view.R;
import com.lorrilio.view.act.ChooseConditionsAct;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.utils.OtherUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class LinkInfoFrg extends BaseFrg implements Command {
	
	private EditText name_tv;
	private EditText  phone_tv;
	private EditText id_card_tv;
	private View glr_layout;
	private TextView glr_relate;
	
	/**
	 * Request code that lets onActivityResult recognise the relation picker's result.
	 */
	private static final int CHOOSE_CONDITIONS = 99;
	
	private UserDetailResult result;
	
	/**
	 * Stores the record under the "result" key, which is the same key initView reads back. Without
	 * these arguments the fragment has nothing to edit.
	 */
	public static Bundle buildBundle(UserDetailResult result){
		Bundle bundle = new Bundle();
		bundle.putSerializable("result", result);
		return bundle;	
	}
	
	@Override
	protected int contentView() {
		return R.layout.frg_link_info;
	}

	@Override
	protected boolean titleBarVisible() {
		return true;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		// Pans the window instead of resizing it when the soft keyboard opens, so the focused
		// field stays visible.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		initTitleBar(true, "关联客户", "保存");
		// With no arguments or no record, the method returns before any view lookup, so the field
		// references stay unset.
		if(getArguments() == null){
			return;
		}
		result = (UserDetailResult) getArguments().getSerializable("result");
		if(result == null){
			return;
		}
		name_tv = (EditText) findViewById(R.id.name_value_tv);
		phone_tv = (EditText) findViewById(R.id.telphone_value_tv);
		id_card_tv = (EditText) findViewById(R.id.idcard_value_tv);
		glr_layout = findViewById(R.id.glr_layout);
		glr_layout.setOnClickListener(this);
		glr_relate = (TextView) findViewById(R.id.glr_relate);
		
		name_tv.setText(result.getValue("glr_name"));
		phone_tv.setText(result.getValue("glr_phone"));
		id_card_tv.setText(result.getValue("glr_card"));
		glr_relate.setText(result.getValue("glr_guanxi"));
		// Moves each cursor to the end of its prefilled text.
		name_tv.setSelection(name_tv.getText().toString().length());
		phone_tv.setSelection(phone_tv.getText().toString().length());
		id_card_tv.setSelection(id_card_tv.getText().toString().length());
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.right_tv){
			String name = name_tv.getText().toString();
			String phone = phone_tv.getText().toString();
			String id_card = id_card_tv.getText().toString();
			String glr_relate = this.glr_relate.getText().toString();
			// Saving is refused only when all four values are empty. One non-empty value is enough
			// to send a request.
			if(TextUtils.isEmpty(name) && TextUtils.isEmpty(phone) && TextUtils.isEmpty(id_card) 
					&& TextUtils.isEmpty(glr_relate) ){
				ExceptionHandler.toastException(mContext, "请输入关联客户信息");
				return;
			}
			// Empty fields are left out of the request rather than sent as empty strings.
			HashMap<String, String> update = new HashMap<String, String>();
			if(!TextUtils.isEmpty(name)){
				update.put("glr_name", name);
			}
			if(!TextUtils.isEmpty(phone)){
				update.put("glr_phone", phone);
			}
			if(!TextUtils.isEmpty(id_card)){
				update.put("glr_card", id_card);
			}
			if(!TextUtils.isEmpty(glr_relate)){
				update.put("glr_guanxi", glr_relate);
			}
			// The record's "id" identifies the customer, and pro_code comes from the app-wide
			// project code.
			update.put("user_id", result.getValue("id"));
			String pro_code = App.getInstance().getProCode();
			update.put("pro_code", pro_code);
			// Passing this as the Command routes the reply to requestCallback below.
			new NetDataTask(mContext, NetBuilder.getInstance().getNetData(NetConst.URL_TARGET.EDIT_USER_INFO, update), this).execute();
		}else if(v.getId() == R.id.glr_layout){
			ArrayList<String> values = new ArrayList<String>();
			ArrayList<String> keys = new ArrayList<String>();
			values = OtherUtils.strblockToList(mContext.getResources().getStringArray(R.array.glr_relation));
			// The same list serves as both keys and values, so the picker hands back the displayed
			// relation text either way.
			keys = values;
			if(OtherUtils.isListEmpty(values)){
				return;
			}
			// Stays -1 when the field is empty or its text is not in the array. For example, text
			// not found makes indexOf return -1, and that value is passed as curPosition.
			int index = -1;
			String value = glr_relate.getText().toString();
			if (!TextUtils.isEmpty(value)) {
				index = values.indexOf(value);
			}
			Bundle bundle =  new Bundle();
			bundle.putStringArrayList("values", values);
			bundle.putStringArrayList("keys", keys);
			bundle.putInt("curPosition", index);
			ChooseConditionsAct.LaunchActFroResult(this, CHOOSE_CONDITIONS, bundle);
		}
		super.onClick(v);
	}

	@Override
	public void requestCallback(NetData netData, Exception e) {
		if (e != null) {
			ExceptionHandler.toastException(mContext, e);
		} else {
			// The server message is shown on success and on failure alike. Only success closes the
			// screen.
			ExceptionHandler.toastException(mContext, netData.headInfo.msg);
			if (!netData.headInfo.isFailed()) {
				// The reply can arrive after the fragment has left its activity, so in that case
				// nothing is finished.
				if (getActivity() == null) return;
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CHOOSE_CONDITIONS && resultCode == Activity.RESULT_OK) {
			ConditionsResult result = (ConditionsResult) data.getSerializableExtra("result");
			// An empty picked value clears the relation field.
			glr_relate.setText(TextUtils.isEmpty(result.value)?"":result.value);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
