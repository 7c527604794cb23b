/*
 * Edits the text of a message template and either creates a new template or updates an existing
 * one for the current project code. A successful save sets RESULT_OK and finishes the host
 * activity. The mode, page title and template come from arguments built by buildBundle. initView
 * reads them and prefills the editor, and onClick checks for empty text before calling addMsgModel
 * or editMsgModel.
 */
package com.lorrilio.view.frg;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.bean.MsgTel;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.Command;
import com.lorrilio.view.App;
import com.lorrilio.view.R;
import com.lorrilio.view.base.BaseFrg;

import java.util.HashMap;

public class AddMsgModelFrg extends BaseFrg {
    public static final int ADD_MSG = 1;
    public static final int EDIT_MSG = 2;
    private EditText title_et;
    private View line_v;
    private EditText context_et;
    private Button send_text_btn;
    private int type;
    private MsgTel.MsgModel model;

    /**
     * type should be ADD_MSG or EDIT_MSG. The model may be null when adding but is required for
     * editing, since editMsgModel reads its id.
     */
    public static Bundle buildBundle(int type, String title, MsgTel.MsgModel model) {
	Bundle bundle = new Bundle();
	bundle.putInt("type", type);
	bundle.putString("title", title);
	bundle.putSerializable("model", model);
	return bundle;
    }

    @Override
    protected int contentView() {
	return R.layout.frg_add_msg;
    }

    @Override
    protected boolean titleBarVisible() {
	return true;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
	// Without arguments no views are looked up and the send button gets no listener, so the screen
	// cannot submit anything.
	if (getArguments() != null) {
	    type = getArguments().getInt("type");
	    model = (MsgTel.MsgModel) getArguments().getSerializable("model");
	    String title = getArguments().getString("title");
	    initTitleBar(true, title);
	    title_et = (EditText) findViewById(R.id.edit_title);
	    line_v = findViewById(R.id.line_v);
	    context_et = (EditText) findViewById(R.id.edit_context);

	    // The title field and its divider are hidden, so only the template content is edited.
	    title_et.setVisibility(View.GONE);
	    line_v.setVisibility(View.GONE);
	    if (model == null) {
		context_et.setText("");
	    } else {
		context_et.setText(model.context);
	    }
	    // The cursor is placed after any prefilled text, so the user can keep typing at the end.
	    context_et.setSelection(context_et.getText().length());
	    send_text_btn = (Button) findViewById(R.id.send_text_btn);
	    send_text_btn.setOnClickListener(this);
	}
    }

    @Override
    public void onClick(View v) {
	if (v.getId() == R.id.send_text_btn) {
	    // A type other than ADD_MSG or EDIT_MSG makes the send button do nothing. Both modes
	    // refuse empty text before any request is made.
	    if (type == ADD_MSG) {
		String msg = context_et.getText().toString();
		if (TextUtils.isEmpty(msg)) {
		    ExceptionHandler.toastException(mContext, "发送内容不能为空");
		    return;
		}
		addMsgModel(msg);
	    } else if (type == EDIT_MSG) {
		String msg = context_et.getText().toString();
		if (TextUtils.isEmpty(msg)) {
		    ExceptionHandler.toastException(mContext, "发送内容不能为空");
		    return;
		}
		editMsgModel(msg);
	    }
	}
	super.onClick(v);
    }

    /**
     * Sends the template id, new content and project code. This relies on model being set, which
     * holds when EDIT_MSG arguments carry the template.
     */
    private void editMsgModel(String msg) {
	HashMap<String, String> update = new HashMap<String, String>();
	String pro_code = App.getInstance().getProCode();
	update.put("id", model.id);
	update.put("context", msg);
	update.put("pro_code", pro_code);
	new NetDataTask(mContext, NetBuilder.getInstance().getNetData(
		NetConst.URL_TARGET.EDIT_MSG_TPL, update), new Command() {

	    @Override
	    public void requestCallback(NetData netData, Exception e) {
		if (e != null) {
		    ExceptionHandler.toastException(mContext, e);
		} else {
		    // The server message is toasted whatever the outcome. On failure the screen stays open
		    // so the text can be changed and sent again.
		    ExceptionHandler.toastException(mContext,
			    netData.headInfo.msg);
		    if (netData.headInfo.isFailed()) {
			return;
		    } else {
			if (getActivity() == null) return;
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		    }
		}
	    }
	}).execute();
    }

    /**
     * Sends only the project code and content, since a new template has no id yet.
     */
    private void addMsgModel(String msg) {
	HashMap<String, String> update = new HashMap<String, String>();
	String pro_code = App.getInstance().getProCode();
	update.put("pro_code", pro_code);
	update.put("context", msg);
	new NetDataTask(mContext, NetBuilder.getInstance().getNetData(
		NetConst.URL_TARGET.ADD_MSG_TPL, update), new Command() {

	    @Override
	    public void requestCallback(NetData netData, Exception e) {
		if (e != null) {
		    ExceptionHandler.toastException(mContext, e);
		} else {
		    ExceptionHandler.toastException(mContext,
			    netData.headInfo.msg);
		    // Success here is judged by the exact code 100000 rather than by isFailed. Any other
		    // code leaves the screen open after the toast.
		    if (netData.headInfo.code == 100000) {
			if (getActivity() == null) return;
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		    }
		}
	    }
	}).execute();
    }
}
