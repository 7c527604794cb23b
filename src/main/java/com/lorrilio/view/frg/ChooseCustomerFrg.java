/*
 * Lists the customer groups fetched from the server and forwards the chosen group to
 * ChooseCustomerListFrg, then relays that screen's result to its own caller. initView reads
 * chooseType and starts the CUS_CLASS request, whose callback fills the adapter. A click on a
 * group launches the list screen with request code 3, and onActivityResult passes a RESULT_OK
 * result straight up before finishing.
 */
package com.lorrilio.view.frg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.bean.CustomerGroup;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.Command;
import com.lorrilio.view.App;
import com.lorrilio.view.R;
import com.lorrilio.view.act.FragmentSingleAct;
import com.lorrilio.view.adapter.CustomerAdapter;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.utils.OtherUtils;

import java.util.HashMap;

/**
 * 公司客户选择
 * 
 * @note 先选择客户分组，再进入该分组的客户列表
 */
public class ChooseCustomerFrg extends BaseFrg implements
		AdapterView.OnItemClickListener {
	private ListView list_lv;
	private CustomerAdapter mAdapter;
	/**
	 * Not used here except to be passed on unchanged; the list screen decides between single and
	 * multiple selection from it.
	 */
	private int chooseType;
	
	public static Bundle buildBundle(int chooseType){
		Bundle bundle = new Bundle();
		bundle.putInt("chooseType", chooseType);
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
		if(getArguments() != null)
		{
			chooseType = getArguments().getInt("chooseType");
			initTitleBar(true, mContext.getString(R.string.customers_tab));
			list_lv = (ListView) findViewById(R.id.list_lv);
			list_lv.setOnItemClickListener(this);
			mAdapter = new CustomerAdapter(mContext);
			list_lv.setAdapter(mAdapter);
			requestData();
		}
	}

	private void requestData() {
		// Groups are requested for the pro_code held by App. The adapter is refilled only for a
		// successful reply with a non-empty list, so an error or an empty reply leaves it as it
		// was, initially empty.
		HashMap<String, String> update = new HashMap<String, String>();
		String pro_code =  App.getInstance().getProCode();
		update.put("pro_code", pro_code);
		NetData data = NetBuilder.getInstance().getNetData(
				NetConst.URL_TARGET.CUS_CLASS, update);
		NetDataTask task = new NetDataTask(mContext, data, new Command() {

					@Override
					public void requestCallback(NetData netData, Exception e) {
						if (null != e) {
							ExceptionHandler.toastException(mContext, e);
							return;
						}
						if (netData.headInfo.isFailed()) {
							ExceptionHandler.toastException(mContext, netData.headInfo.msg);
						} else {
							CustomerGroup result = (CustomerGroup)netData.getExtraObject();
							if (OtherUtils.listSize(result.info) ==0) {
								return;
							}
							mAdapter.setList(result.info);
							mAdapter.notifyDataSetChanged();
						}
					}
				});
		task.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CustomerGroup.Group group = mAdapter.getItem(position);
		// Request code 3 must match the check in onActivityResult, or the chosen customers would
		// never be passed back.
		FragmentSingleAct.LaunchActFroResult(this, 3, ChooseCustomerListFrg.class, ChooseCustomerListFrg.buildBundle(chooseType, group));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list screen's intent, carrying its chooseCustomers extra, is returned unchanged. A
		// cancelled list screen leaves this screen open so another group can be picked.
		if (requestCode == 3 && resultCode == Activity.RESULT_OK ){
			getActivity().setResult(Activity.RESULT_OK, data);
			getActivity().finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
