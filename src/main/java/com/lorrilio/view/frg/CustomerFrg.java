/*
 * Shows the customer groups for the current project code, fetched from the server, under a header
 * row of shortcuts to search, filter, add a customer, send group SMS and view lost customers. Each
 * resume reloads the groups: when the adapter is empty it starts the pull-to-refresh header, and
 * otherwise it calls requestData directly. Header pulls also call requestData. Tapping a group
 * opens CustomerListFrg for that group inside FragmentSingleAct.
 */
package com.lorrilio.view.frg;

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
import com.lorrilio.view.act.SearchCustomerAct;
import com.lorrilio.view.adapter.CustomerAdapter;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.utils.TimeUtil;
import com.lorrilio.view.widget.PullToRefreshView;

import java.util.HashMap;

public class CustomerFrg extends BaseFrg implements PullToRefreshView.OnHeaderRefreshListener, AdapterView.OnItemClickListener {

    private PullToRefreshView pull_to_refresh;

    private ListView list_lv;

    private CustomerAdapter mAdapter;

    @Override
    public void onResume() {
        // Creates an adapter if none exists yet, so the count check below always has an adapter to
        // read.
        if (mAdapter == null) {
            mAdapter = new CustomerAdapter(mContext);
        }
        // An empty list starts the visible header refresh; a list that already has groups is
        // refreshed in place without it.
        if (mAdapter.getCount() == 0) {
            pull_to_refresh.headerRefreshing();
        } else {
            requestData();
        }
        super.onResume();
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
        initTitleBar(mContext.getString(R.string.customers_tab));
        pull_to_refresh = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        list_lv = (ListView) findViewById(R.id.list_lv);
        list_lv.setOnItemClickListener(this);
        list_lv.setVerticalScrollBarEnabled(false);
        pull_to_refresh.setOnHeaderRefreshListener(this);
        pull_to_refresh.setRefreshFooterState(false);
        pull_to_refresh.setRefreshHeaderState(true);
        initHeaderView();
        mAdapter = new CustomerAdapter(mContext);
        list_lv.setAdapter(mAdapter);

    }

    private void initHeaderView() {
        View header = View.inflate(mContext, R.layout.customer_list_header, null);
        // The header rows use the base fragment's click listener, and the clicks are routed by id
        // in onClick below.
        header.findViewById(R.id.search_layout).setOnClickListener(this);
        header.findViewById(R.id.add_new_cus_layout).setOnClickListener(this);
        header.findViewById(R.id.filter_cus_layout).setOnClickListener(this);
        header.findViewById(R.id.send_msg_layout).setOnClickListener(this);
        header.findViewById(R.id.loss_user_layout).setOnClickListener(this);
        // The header is added as the list's first row, which shifts every adapter item down by one
        // position.
        list_lv.addHeaderView(header);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Undoes the header shift: list position 3 is adapter item 2, and a tap on the header
        // gives -1, which is ignored.
        int i = position - 1;
        if (i >= 0) {
            CustomerGroup.Group group = mAdapter.getItem(i);
            FragmentSingleAct.LaunchAct(mContext, CustomerListFrg.class,CustomerListFrg.buildBundle(group));
        }
    }
    /**
     * 方法功能简述 ：拉取客户分类数据
     */
    private void requestData() {
        HashMap<String, String> update = new HashMap<String, String>();
        String pro_code = App.getInstance().getProCode();
        update.put("pro_code", pro_code);
        // The false argument is in the same place where CustomerListFrg passes its isShowDialog
        // flag, so this reload runs without a dialog.
        new NetDataTask(mContext, false,NetBuilder.getInstance().getNetData(NetConst.URL_TARGET.CUS_CLASS, update),
                new Command() {
                    @Override
                    public void requestCallback(NetData netData, Exception exception) {
                        // The header refresh is closed and stamped with the current HH:mm time
                        // before the outcome is checked, so it stops on success and on failure
                        // alike.
                        pull_to_refresh.onHeaderRefreshComplete(TimeUtil.getCurrentTime("HH:mm"));
                        if (exception != null) {
                            ExceptionHandler.toastException(mContext, exception);
                        } else if (netData.headInfo.code != 100000) {
                            ExceptionHandler.toastException(mContext, netData.headInfo.msg);
                        } else {
                            CustomerGroup result = (CustomerGroup) netData.getExtraObject();
                            // An empty group list leaves the previously shown groups in place
                            // instead of clearing them.
                            if (OtherUtils.listSize(result.info) != 0) {
                                mAdapter.setList(result.info);
                                mAdapter.notifyDataSetChanged();
                            }

                        }
                    }
                }).execute();

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        requestData();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_layout:
                startActivity(new Intent(mContext, SearchCustomerAct.class));
                break;
            // 筛选
            case R.id.filter_cus_layout:
                FragmentSingleAct.LaunchAct(mContext, ConditionsFilterFrg.class);
                break;
            // 新建客户
            case R.id.add_new_cus_layout:
                FragmentSingleAct.LaunchAct(mContext, AddCustomerFrg.class);
                break;
            // 群发短信
            case R.id.send_msg_layout:
                // The bulk SMS screen is opened with a null argument to buildBundle, unlike the
                // other shortcuts, which take no bundle.
                FragmentSingleAct.LaunchAct(mContext, SendMsgToCustomerFrg.class,SendMsgToCustomerFrg.buildBundle(null));
                break;
            // 流失用户
            case R.id.loss_user_layout:
                FragmentSingleAct.LaunchAct(mContext, CustomerPoolFrg.class);
                break;

        }
        // Every click is also passed to the base class after the switch, whether or not a case
        // above matched it.
        super.onClick(v);
    }

}
