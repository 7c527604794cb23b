/*
 * Shows a title-less dialog telling the user that a customer already exists, with the server
 * message as its heading and a multi-line summary built from the customer's details. The message
 * and detail arrive only through the two-argument constructor. The view is inflated once and
 * cached, and initView fills it, while the OK button just dismisses the dialog.
 */
package com.lorrilio.view.dialog;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrilio.bean.UserDetail;
import com.lorrilio.view.R;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.utils.TimeUtil;

public class UserHasExistDialog extends DialogFragment implements
	View.OnClickListener {
    private String msg;
    private UserDetail detail;
    private View rootView;
    private TextView msg_tv;
    private TextView user_desc;
    private TextView ok_btn;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
	// style 1: dialog without title
	setStyle(STYLE_NO_TITLE, R.style.up_dialog);
	return super.onCreateDialog(savedInstanceState);
    }

    public UserHasExistDialog() {
	super();
    }

    public UserHasExistDialog(String msg, UserDetail detail) {
	super();
	this.msg = msg;
	this.detail = detail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	// A cached rootView is removed from its previous parent first, since a view that is still
	// attached cannot be added to a new container.
	if (rootView != null) {
	    ViewGroup parent = (ViewGroup) rootView.getParent();
	    if (parent != null) {
		parent.removeView(rootView);
	    }
	} else {
	    rootView = inflater
		    .inflate(R.layout.dialog_user_has_exist, container, false);
	    initView(rootView);
	}
	return rootView;
    }

    private void initView(View v) {
	msg_tv = (TextView) v.findViewById(R.id.msg_tv);
	user_desc = (TextView) v.findViewById(R.id.user_desc);
	ok_btn = (TextView) v.findViewById(R.id.ok_btn);
	ok_btn.setOnClickListener(this);

	// When detail is null or its info map is empty, the heading and summary keep whatever the
	// layout gives them.
	if (detail != null) {
	    if (!OtherUtils.isMapEmpty(detail.info)) {
		if (TextUtils.isEmpty(msg)) {
		    msg_tv.setText("提示");
		} else {
		    msg_tv.setText(msg);
		}
		String sales_name = detail.getValue("sales_name");
		String agent_name = detail.getValue("agent_name");
		long reg_time = detail.getLongValue("reg_time");
		long last_daofang_time = detail
			.getLongValue("last_daofang_time");
		long last_huifang_time = detail
			.getLongValue("last_huifang_time");
		long last_tran_time = detail
			.getLongValue("last_tran_time");
		// Each line is prefixed with a newline only when desc already holds text, so no blank
		// first line appears; for example, an empty sales_name with an agent_name gives desc a
		// single agent line.
		String desc = "";
		if (!TextUtils.isEmpty(sales_name)) {
		    desc = "客户所属销售：" + sales_name;
		}
		if (!TextUtils.isEmpty(agent_name)) {
		    if (!TextUtils.isEmpty(desc)) {
			desc += "\n客户所属代理：" + agent_name;
		    } else {
			desc = "客户所属代理：" + agent_name;
		    }
		}
		// times are in seconds
		String time;
		// A time of 0 or below is treated as absent and adds no line; a value such as 1500 is
		// passed on as 1500000 milliseconds.
		if (reg_time > 0) {
		    time = TimeUtil.getStrToDate(reg_time * 1000);
		    if (TextUtils.isEmpty(desc)) {
			desc = "客户添加时间：" + time;
		    } else {
			desc += "\n客户添加时间：" + time;
		    }
		}
		if (last_daofang_time > 0) {
		    time = TimeUtil.getStrToDate(last_daofang_time * 1000);
		    if (TextUtils.isEmpty(desc)) {
			desc = "最后到访时间：" + time;
		    } else {
			desc += "\n最后到访时间：" + time;
		    }
		}
		if (last_huifang_time > 0) {
		    time = TimeUtil.getStrToDate(last_huifang_time * 1000);
		    if (TextUtils.isEmpty(desc)) {
			desc = "最后跟进时间：" + time;
		    } else {
			desc += "\n最后跟进时间：" + time;
		    }
		}
		if (last_tran_time > 0) {
		    time = TimeUtil.getStrToDate(last_tran_time * 1000);
		    if (TextUtils.isEmpty(desc)) {
			desc = "最后交易时间：" + time;
		    } else {
			desc += "\n最后交易时间：" + time;
		    }
		}
		// If none of the six fields yielded text, desc is still empty and the summary view is
		// cleared.
		user_desc.setText(desc);
	    }
	}
    }

    @Override
    public void onClick(View v) {
	if (v.getId() == R.id.ok_btn) {
	    dismissAllowingStateLoss();
	}
    }
}
