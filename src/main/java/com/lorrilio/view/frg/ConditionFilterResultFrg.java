/*
 * Lists the customers that match a filter map passed in a UserDetail, loading count rows at a
 * time, with pull-down to reload and pull-up to load more. requestData writes the paging offset
 * and size into that same map before each request, and this fragment receives the reply as the
 * Command. When start is 0, requestCallback replaces the list; otherwise it appends. It also
 * toggles the load-more footer and an empty-state layout. Tapping a row opens that customer's
 * detail, and the adapter dials through callPhone.
 */
package com.lorrilio.view.frg;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.bean.CustomerInfo;
import com.lorrilio.bean.CustomerResult;
import com.lorrilio.bean.UserDetail;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.CallPhoneBack;
import com.lorrilio.imp.Command;
import com.lorrilio.view.R;
import com.lorrilio.view.act.FragmentSingleAct;
import com.lorrilio.view.adapter.CustomerListAdapter;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.utils.TimeUtil;
import com.lorrilio.view.widget.PullToRefreshView;

import java.util.ArrayList;

/**
 * 筛选结果
 * 
 */
public class ConditionFilterResultFrg extends BaseFrg implements AdapterView.OnItemClickListener,PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener,Command,CallPhoneBack{
	
	private UserDetail detail;
	
	/**
	 * initView reads the filter back under the same "detail" key.
	 */
	public static Bundle buildBundle(UserDetail detail){
		Bundle bundle = new Bundle();
		bundle.putSerializable("detail", detail);
		
		return bundle;
	}

	@Override
	protected int contentView() {
		return R.layout.frg_list_pull;
	}

	@Override
	protected boolean titleBarVisible() {
		return true;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		if(getArguments()!=null){
			detail = (UserDetail) getArguments().getSerializable("detail");
			
			initTitleBar(true, "筛选结果");
			
			list_lv = (ListView) findViewById(R.id.list_lv);
			list_lv.setOnItemClickListener(this);
			pull_to_refresh = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
			pull_to_refresh.setRefreshFooterState(true);
			pull_to_refresh.setRefreshHeaderState(true);
			pull_to_refresh.setOnHeaderRefreshListener(this);
			pull_to_refresh.setOnFooterRefreshListener(this);
			
			mAdapter = new CustomerListAdapter(mContext, this);
			list_lv.setAdapter(mAdapter);
			
			requestData(true);
		}
	}
	
	/**
	 * start is the offset of the page being requested, and 0 means the list is replaced; count is
	 * the page size and also the last-page threshold.
	 */
	private int start = 0;
	private int count = 20;
	private void requestData(boolean isShowDialog){
		// Writes into detail.info itself, so the paging keys stay in the map between requests.
		detail.info.put("start", start+"");
		detail.info.put("count", count+"");
		new NetDataTask(mContext, isShowDialog, NetBuilder.getInstance().getNetData(NetConst.URL_TARGET.FIND_USER_COND, detail.info),this).execute();
	}
	
	private ListView list_lv;
	private CustomerListAdapter mAdapter;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CustomerInfo customer = mAdapter.getItem(position);
		FragmentSingleAct.LaunchAct(mContext, CustomerDetailFrg.class, CustomerDetailFrg.buildBundle(customer.id));
	}

	/**
	 * 下拉刷新操作
	 */
	private PullToRefreshView pull_to_refresh;

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull-down always restarts from offset 0.
		start = 0;
		requestData(false);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The next offset equals the number of rows already shown, so after two full pages of 20
		// it is 40.
		start = mAdapter.getCount();
		requestData(false);
	}
	
	private void finishReflush(){
			pull_to_refresh.onHeaderRefreshComplete();
			pull_to_refresh.onFooterRefreshComplete();
	}

	@Override
	public void requestCallback(NetData netData, Exception e) {
		// Both refresh indicators stop on every reply, error or not.
		finishReflush();
		
		if(e!=null){
			ExceptionHandler.toastException(mContext, e);
		}else{
			ArrayList<CustomerInfo> infos = new ArrayList<CustomerInfo>();
			// On a failed reply, a first-page request empties the list. The server message and the
			// empty layout appear only when no rows remain. Load-more is turned off.
			if(netData.headInfo.isFailed()){
				if(start==0){
					mAdapter.setList(infos);
					mAdapter.notifyDataSetChanged();
				}
				if(mAdapter.getCount()==0){
					ExceptionHandler.toastException(mContext, netData.headInfo.msg);
					findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
				}
				pull_to_refresh.setRefreshFooterState(false);
			}else{
				CustomerResult result = (CustomerResult) netData.getExtraObject();
				// An empty page is handled like a failure, except that no toast is shown.
				if(OtherUtils.listSize(result.info)==0){
					if(start==0){
						mAdapter.setList(infos);
						mAdapter.notifyDataSetChanged();
					}
					if(mAdapter.getCount()==0){
						findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
					}
					pull_to_refresh.setRefreshFooterState(false);
				}else{
					if(start==0){
						mAdapter.setList(result.info);
						// Only a first-page load stamps the header with the current time.
						pull_to_refresh.onHeaderRefreshComplete(TimeUtil.getCurrentTime("HH:mm"));
					}else{
						mAdapter.addList(result.info);
					}
					findViewById(R.id.no_content_layout).setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();
					// A short page is taken as the last one: asking for 20 and getting 7 hides the
					// footer, while exactly 20 keeps it, so one more pull may come back empty.
					if(OtherUtils.listSize(result.info)<count){//隐藏footview
						pull_to_refresh.setRefreshFooterState(false);
					}else{//显示footview
						pull_to_refresh.setRefreshFooterState(true);
					}
				}
			}
		}
	}

	@Override
	public void callPhone(String phone) {
		OtherUtils.callPhone(mContext, phone);
	}
	
}
