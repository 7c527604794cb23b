/*
 * Composes an SMS to one or more customers and hands it to OtherUtils.sendMessage. The customers
 * come from the launch arguments built by buildBundle. If none are passed, they come from a
 * multi-choice customer picker launched for a result. In that picker mode the in-layout button
 * sends, and the title bar's right action opens a template picker whose text fills the message
 * field. When customers are passed in, the right action sends and the button and picker row are
 * hidden. Both send paths copy the EditText into msg before setSendCustomer joins the phone
 * numbers.
 */
package com.lorrilio.view.frg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrilio.bean.CustomerInfo;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.view.Cfg;
import com.lorrilio.view.R;
import com.lorrilio.view.act.FragmentSingleAct;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.utils.OtherUtils;

import java.util.ArrayList;

public class SendMsgToCustomerFrg extends BaseFrg {

	/**
	 * Request code for the template picker. The customer picker uses 3, and onActivityResult tells
	 * the two results apart by these values.
	 */
	private static final int CHOOSE_MODEL_REQUEST = 22;
	private Button send_text_btn;
	private String msg;
	private ArrayList<CustomerInfo> chooseCustomers;
	private TextView value_tv;
	private EditText msg_et;
	private View choose_customers_layout;

	/**
	 * Stores the list under "customer", the key initView reads back. An empty list puts the screen
	 * into manual-pick mode.
	 */
	public static Bundle buildBundle(ArrayList<CustomerInfo> sendCustomer) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("customer", sendCustomer);
		return bundle;
	}

	@Override
	protected int contentView() {
		return R.layout.frg_send_msg_to_customers;
	}

	@Override
	protected boolean titleBarVisible() {
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initView(Bundle savedInstanceState) {
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		Bundle bundle = getArguments();
		// Without arguments, setup stops here and no view field or listener is assigned.
		if (bundle == null)
			return;

		send_text_btn = (Button) findViewById(R.id.send_text_btn);
		send_text_btn.setOnClickListener(this);

		chooseCustomers = (ArrayList<CustomerInfo>) bundle
				.getSerializable("customer");

		msg_et = (EditText) findViewById(R.id.msg_et);
		choose_customers_layout = findViewById(R.id.choose_customers_layout);
		// In manual mode a fresh empty list makes setSendCustomer ask for a choice until the
		// picker returns. The visible send button is what onClick later uses to tell the two modes
		// apart.
		if (OtherUtils.listSize(chooseCustomers) == 0) {// 未传入客户，需手动选择
			chooseCustomers = new ArrayList<CustomerInfo>();
			initTitleBar(true, "发送短信", "模板");
			send_text_btn.setVisibility(View.VISIBLE);
			value_tv = (TextView) findViewById(R.id.value_tv);
			choose_customers_layout.setOnClickListener(this);

		} else {
			initTitleBar(true, "发送短信", "发送");
			send_text_btn.setVisibility(View.GONE);
			choose_customers_layout.setVisibility(View.GONE);

		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.send_text_btn:
			// setSendCustomer reads the msg field rather than the EditText, so the text must be
			// copied first.
			msg = msg_et.getText().toString();
			if (TextUtils.isEmpty(msg)) {
				ExceptionHandler.toastException(mContext, "发送内容不能为空");
				return;
			}
			setSendCustomer();
			break;
		case R.id.choose_customers_layout: {
			// 选择客户列表
			FragmentSingleAct.LaunchActFroResult(this, 3,
					ChooseCustomerFrg.class,
					ChooseCustomerFrg.buildBundle(Cfg.ChooseCustomerType.CHOOSE_MUTI_TYPE));
		}
			break;
		// right_tv is the title bar action set up by initTitleBar. Its role is chosen by the send
		// button's visibility from initView.
		case R.id.right_tv:

			if (send_text_btn.getVisibility() == View.VISIBLE) {
				// 选择模板
				FragmentSingleAct.LaunchActFroResult(getActivity(),
						CHOOSE_MODEL_REQUEST, MsgModelFrg.class);
			} else {
				msg = msg_et.getText().toString();
				if (TextUtils.isEmpty(msg)) {
					ExceptionHandler.toastException(mContext, "发送内容不能为空");
					return;
				}
				setSendCustomer();
			}

			break;
		}

		super.onClick(v);
	}

	/**
	 * Example: phones "111", "" and "222" build "111;222;", and the trailing separator is then cut
	 * to give "111;222". If every phone is empty, nothing is sent and no message is shown.
	 */
	private void setSendCustomer() {
		int count = OtherUtils.listSize(chooseCustomers);
		if (count == 0) {
			ExceptionHandler.toastException(mContext, "请选择客户");
			return;
		}

		String phone = "";
		for (int i = 0; i < count; i++) {
			CustomerInfo info = chooseCustomers.get(i);
			if (!TextUtils.isEmpty(info.phone))
				phone += info.phone + ";";
		}

		if (!TextUtils.isEmpty(phone)) {
			phone = phone.substring(0, phone.length() - 1);
			OtherUtils.sendMessage(mContext, phone, msg);
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK && data != null) {
			// The picker result replaces the whole list instead of adding to it.
			if (requestCode == 3) {
				chooseCustomers = (ArrayList<CustomerInfo>) data
						.getSerializableExtra("chooseCustomers");
				value_tv.setText("已选择"
						+ OtherUtils.listSize(chooseCustomers) + "位客户");
			} else if (requestCode == CHOOSE_MODEL_REQUEST) {
				String context = data.getStringExtra("context");
				msg_et.setText(context);
				// Puts the cursor after the inserted template text.
				msg_et.setSelection(msg_et.getText().length());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
