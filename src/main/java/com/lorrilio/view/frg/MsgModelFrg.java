/*
 * Lists message templates fetched from the server and lets the user pick, add, edit or delete one.
 * initView attaches MsgModelAdapter and calls requestData, whose reply reaches requestCallback,
 * which either fills the list or shows the empty layout. The adapter calls editMsgModelCallBack
 * and deleteMsgModelCallBack for each row's controls. Tapping a row returns its text to the caller
 * as the "context" extra. Adding or editing goes through AddMsgModelFrg and ends in
 * onActivityResult, which reloads the whole list.
 */
package com.lorrilio.view.frg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.bean.MsgTel;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.Command;
import com.lorrilio.imp.MsgModelCallBack;
import com.lorrilio.imp.YesNoCallback;
import com.lorrilio.view.App;
import com.lorrilio.view.R;
import com.lorrilio.view.act.FragmentSingleAct;
import com.lorrilio.view.adapter.MsgModelAdapter;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.dialog.YesOrNoDialog;

import java.util.HashMap;

public class MsgModelFrg extends BaseFrg implements AdapterView.OnItemClickListener, Command, MsgModelCallBack{
	private MsgModelAdapter adapter;
	private ListView lv_only;
	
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
		initTitleBar(true, "消息模板", "新建");
		lv_only = (ListView) findViewById(R.id.list_lv);
		lv_only.setOnItemClickListener(this);
		// The adapter gets this fragment as its MsgModelCallBack, which is how a row's edit and
		// delete controls reach the two callback methods.
		adapter = new MsgModelAdapter(mContext, this);
		lv_only.setAdapter(adapter);
		requestData();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MsgTel.MsgModel model = adapter.getItem(position);
		Intent intent = new Intent();
		intent.putExtra("context", model.context);
		// The chosen template's text goes back under the "context" extra, and the activity closes.
		// The caller reads that extra.
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}
	
	private void requestData(){
		HashMap<String, String> update = new HashMap<String, String>();
		String pro_code = App.getInstance().getProCode();
		update.put("pro_code", pro_code);
		// The first load and every later reload share this request and its reply handler.
		new NetDataTask(mContext, NetBuilder.getInstance().getNetData(NetConst.URL_TARGET.GET_MSG_TPL, update), this).execute();
	}

	@Override
	public void requestCallback(NetData netData, Exception e) {
		if (e != null) {
			ExceptionHandler.toastException(mContext, e);
		} else {
			// A failed reply, or a null or empty info list, shows the empty layout and does not
			// touch the adapter.
			if (netData.headInfo.isFailed()) {
				ExceptionHandler.toastException(mContext, netData.headInfo.msg);
				findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
				return;
			}
			MsgTel extra = (MsgTel) netData.getExtraObject();
			if (extra.info == null || extra.info.size() == 0) {
				findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
				return;
			}
			// Hiding the empty layout here matters when a reload after an empty state finds rows.
			adapter.setList(extra.info);
			adapter.notifyDataSetChanged();
			findViewById(R.id.no_content_layout).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.right_tv){
			// ADD_MSG is both the request code and the mode passed to AddMsgModelFrg. No template
			// is passed because a new one is being created.
			FragmentSingleAct.LaunchActFroResult(this, AddMsgModelFrg.ADD_MSG, AddMsgModelFrg.class, AddMsgModelFrg.buildBundle(AddMsgModelFrg.ADD_MSG, "新建消息", null));
		}
		super.onClick(v);
	}

	@Override
	public void editMsgModelCallBack(int pos) {
		// The position comes from the adapter, and a null item opens no editor.
		MsgTel.MsgModel content = adapter.getItem(pos);
		if(content != null){
			FragmentSingleAct.LaunchActFroResult(this, AddMsgModelFrg.EDIT_MSG, AddMsgModelFrg.class, AddMsgModelFrg.buildBundle(AddMsgModelFrg.EDIT_MSG, "编辑消息", content));
		}
	}
	
	@Override
	public void deleteMsgModelCallBack(final int pos) {
		// Deletion waits for confirmation, and cancelling does nothing.
		YesOrNoDialog dialog = new YesOrNoDialog("","确定要删除吗？", new YesNoCallback() {
			@Override
			public void ok() {
				// The item is looked up by the position captured when delete was tapped, at the
				// time OK is pressed.
				final MsgTel.MsgModel model = adapter.getItem(pos);
				HashMap<String, String> update = new HashMap<String, String>();
				String pro_code = App.getInstance().getProCode();
				update.put("pro_code", pro_code);
				update.put("id", model.id);
				new NetDataTask(mContext, NetBuilder.getInstance().getNetData(NetConst.URL_TARGET.DEL_MSG_TPL, update), new Command() {
					@Override
					public void requestCallback(NetData netData, Exception e) {
						if (e != null) {
							ExceptionHandler.toastException(mContext, e);
						} else {
							ExceptionHandler.toastException(mContext, netData.headInfo.msg);
							if (!netData.headInfo.isFailed()) {
								// The confirmed item is removed locally instead of reloading the
								// list. If that empties the list, the empty layout is shown.
								adapter.getList().remove(model);
								adapter.notifyDataSetChanged();
								if(adapter.getList().size() == 0){
									findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}).execute();
			}
			@Override
			public void cancel() {
				
			}
		});
		dialog.show(getFragmentManager(), "delete_dialog");
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for add or edit triggers a reload. Other results leave the list as it
		// is.
		if(resultCode == Activity.RESULT_OK && (requestCode == AddMsgModelFrg.ADD_MSG || requestCode == AddMsgModelFrg.EDIT_MSG)){
			requestData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


}
