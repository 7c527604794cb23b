/*
 * Collects a customer's phone number, typed or picked from contacts, and asks the server whether
 * that customer already exists for the current project. Depending on the reply code, it opens the
 * profile screen and finishes the host activity, shows UserHasExistDialog, or toasts the server
 * message. The detail object gathers the phone from the text watcher, the name from the contact
 * picker and pro_code at submit time, and it is the detail passed on when the customer is new.
 */
package com.lorrilio.view.frg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.bean.ContactsInfo;
import com.lorrilio.bean.UserDetail;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.Command;
import com.lorrilio.view.App;
import com.lorrilio.view.R;
import com.lorrilio.view.act.AddNewPersonalProfileAct;
import com.lorrilio.view.act.SearchContactsAct;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.dialog.UserHasExistDialog;

import java.util.HashMap;

public class AddCustomerFrg extends BaseFrg implements TextWatcher {
    private EditText phone_et;
    private ImageView phone_iv;
    private Button ok_btn;
    /**
     * Request code for the contact picker, checked again in onActivityResult.
     */
    public static int CHOOSE_CONDITION_REQUESTCODE = 88;
    private String pro_code;
    /**
     * Created in initView with an empty info map; the text watcher and picker result both write
     * into it, so initView must run before either fires.
     */
    private UserDetail detail;

    @Override
    protected int contentView() {
	return R.layout.frg_add_new_customer;
    }

    @Override
    protected boolean titleBarVisible() {
	return true;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
	initTitleBar(true, "添加客户");
	phone_et = (EditText) findViewById(R.id.phone_et);
	phone_et.addTextChangedListener(this);
	phone_iv = (ImageView) findViewById(R.id.phone_iv);
	phone_iv.setOnClickListener(this);
	ok_btn = (Button) findViewById(R.id.ok_btn);
	ok_btn.setOnClickListener(this);

	detail = new UserDetail();
	detail.info = new HashMap<String, String>();
	pro_code = App.getInstance().getProCode();
    }

    /**
     * Records the view that opened the contact picker so its tag can be checked when the result
     * arrives.
     */
    private View clivkView;

    @Override
    public void onClick(View v) {
	int id = v.getId();
	if (id == R.id.phone_iv) {
	    Intent i = new Intent(mContext, SearchContactsAct.class);
	    startActivityForResult(i, CHOOSE_CONDITION_REQUESTCODE);
	    clivkView = v;
	} else if (id == R.id.ok_btn) {
	    String phone = phone_et.getText().toString();
	    // Empty input is rejected. Numbers starting with "1" must be exactly 11 characters, so a
	    // 10-character "1380013800" is refused, while numbers with any other first character pass
	    // at any length.
	    if (TextUtils.isEmpty(phone)) {
		ExceptionHandler.toastException(mContext, "请输入客户手机号");
		return;
	    }
	    if (phone.startsWith("1")) {
		if (phone.length() != 11) {
		    ExceptionHandler.toastException(mContext, "请输入合法的手机号");
		    return;
		}
	    }
	    // pro_code is stored in the local detail before the request, so the profile screen
	    // receives it when the customer is new.
	    detail.info.put("pro_code", pro_code);

	    HashMap<String, String> update = new HashMap<String, String>();
	    update.put("phone", phone);
	    update.put("pro_code", pro_code);
	    new NetDataTask(mContext, NetBuilder.getInstance().getNetData(
		    NetConst.URL_TARGET.HAS_USER, update), new Command() {

		@Override
		public void requestCallback(NetData netData, Exception e) {
		    if (e != null) {
			ExceptionHandler.toastException(mContext, e);
		    } else {
			// On success the locally built detail is sent to the profile screen. The getActivity
			// check stops the work when the callback arrives after the fragment has been detached.
			if (netData.headInfo.isSuccess()) {
			    if (getActivity() == null) return;
			    Intent i = new Intent(mContext,
				    AddNewPersonalProfileAct.class);
			    i.putExtra("detail", detail);
			    startActivity(i);
			    getActivity().finish();
			} else if (netData.headInfo.code == 200001) {
			    // the customer already exists
			    UserDetail detail = (UserDetail) netData
				    .getExtraObject();
			    // The dialog shows the server's message and the detail the server returned, not
			    // the local one.
			    UserHasExistDialog dialog = new UserHasExistDialog(
				    netData.headInfo.msg, detail);
			    dialog.show(getChildFragmentManager(),
				    "has_user_dialog");
			} else if (netData.headInfo.code == 200002) {
			    // For this code the profile screen is opened with the server-returned detail
			    // instead of the locally collected one.
			    UserDetail detail = (UserDetail) netData
				    .getExtraObject();
			    if (getActivity() == null) return;
			    Intent intent = new Intent(mContext,
				    AddNewPersonalProfileAct.class);
			    intent.putExtra("detail", detail);
			    startActivity(intent);
			    getActivity().finish();
			} else {
			    // Any other reply code only toasts the server message and keeps the screen open.
			    ExceptionHandler.toastException(mContext,
				    netData.headInfo.msg);
			}
		    }
		}
	    }).execute();
	}
	super.onClick(v);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
	    int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
	CharSequence sequence;
	// Null or empty text is stored as "", so once the field changes the phone key always holds a
	// string.
	if (TextUtils.isEmpty(s)) {
	    sequence = "";
	} else {
	    sequence = s;
	}
	detail.info.put("phone", sequence.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	if (resultCode == Activity.RESULT_OK) {
	    if (data != null) {
		if (requestCode == CHOOSE_CONDITION_REQUESTCODE) {
		    // clivkView is not kept when the screen is recreated while the picker is open; the
		    // picker is opened only from phone_iv.
		    String tag = (String) (clivkView != null ? clivkView : phone_iv).getTag();
		    // Only a picker result whose source view has the tag "phone" is applied; any other
		    // result is ignored.
		    if (TextUtils.equals(tag, "phone")) {
			ContactsInfo info = (ContactsInfo) data
				.getSerializableExtra("contact");
			// The regex strips every whitespace character, so "138 0013 8000" becomes
			// "13800138000". The cursor is then moved to the end of the field.
			String phone = info.phone.replaceAll("\\s*", "");
			phone_et.setText(phone);
			phone_et.setSelection(phone_et.getEditableText()
				.length());

			// Name and cleaned phone are written explicitly, so detail holds the picked contact
			// even apart from the text watcher's update.
			detail.info.put("name",
				info.name);
			detail.info.put("phone",
				phone);
		    }
		}
	    }
	}
	super.onActivityResult(requestCode, resultCode, data);
    }

}
