/*
 * Lists newly opened housing sales for the current project code in a pull-to-refresh list, paging
 * with a start offset and a fixed count. The project code is read once in initView and sent with
 * every request. The header pull resets the offset and replaces the list; the footer pull uses the
 * row count as the offset and appends. The response callback also switches between the top layout
 * and the no-content panel. Phone numbers tapped in the adapter come back through callPhone to be
 * dialled.
 */
package com.lorrilio.view.frg;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.bean.LoginResult;
import com.lorrilio.bean.OpenHouseResult;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.CallPhoneBack;
import com.lorrilio.imp.Command;
import com.lorrilio.view.App;
import com.lorrilio.view.R;
import com.lorrilio.view.adapter.OpeningHouseAdapter;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.utils.TimeUtil;
import com.lorrilio.view.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 最新开盘
 *
 */
public class OpeningHouseFrg extends BaseFrg implements PullToRefreshView.OnFooterRefreshListener,
PullToRefreshView.OnHeaderRefreshListener,CallPhoneBack{

    private OpeningHouseAdapter mAdapter;
    private ListView list_lv;
    private int start = 0;
    /**
     * Page size; a reply with fewer than 20 rows turns footer loading off.
     */
    private int count = 20;
    private PullToRefreshView pull_to_refresh;
    /**
     * Read only in initView, so every request in this fragment uses the code current at that time.
     */
    private String pro_code;
    private View top_layout;

    @Override
    protected int contentView() {
        return R.layout.frg_opening_house;
    }

    @Override
    protected boolean titleBarVisible() {
        return true;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The title from the string resource stays unless pro_list holds an entry for pro_code
        // with a non-empty name.
        initTitleBar(true, R.string.opening_house);
        LoginResult.TodoInfo todo = App.getInstance().getTodoInfo();
        pro_code = App.getInstance().getProCode();
        if(todo != null){
            if(!OtherUtils.isMapEmpty(todo.pro_list)){
                LoginResult.ProInfo info = todo.pro_list.get(pro_code);
                if(info != null && !TextUtils.isEmpty(info.name)) {
                    // 设置标题
                    initTitleBar(true, info.name);
                }
            }
        }
        list_lv = (ListView) findViewById(R.id.list_lv);
        top_layout = findViewById(R.id.top_layout);
        pull_to_refresh = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // Both pulls start enabled. Later the footer state follows the size of each reply.
        pull_to_refresh.setRefreshFooterState(true);
        pull_to_refresh.setRefreshHeaderState(true);
        pull_to_refresh.setOnHeaderRefreshListener(this);
        pull_to_refresh.setOnFooterRefreshListener(this);
        mAdapter = new OpeningHouseAdapter(mContext,this);
        list_lv.setAdapter(mAdapter);
        requestData(true);
    }

    private void requestData(boolean isShowDialog) {
        HashMap<String, String> update = new HashMap<String, String>();
        update.put("pro_code", pro_code);
        update.put("start", String.valueOf(start));
        update.put("count", String.valueOf(count));

        new NetDataTask(mContext, isShowDialog,
                NetBuilder.getInstance().getNetData(NetConst.URL_TARGET.GET_SALES_OPEN, update), new Command() {
            @Override
            public void requestCallback(NetData netData, Exception e) {
                // Both pull indicators are stopped before the reply is handled, whatever the
                // outcome.
                finishReflush();

                if (e != null) {
                    ExceptionHandler.toastException(mContext, e);
                } else {
                    // This empty list is used to clear the adapter in both no-data paths. No
                    // server message is shown on failure here.
                    ArrayList<OpenHouseResult.OpenHouse> houses = new ArrayList<OpenHouseResult.OpenHouse>();
                    if (netData.headInfo.isFailed()) {
                        // A failed first page clears stale rows, while a failed later page keeps
                        // them. top_layout is hidden along with the rows and shown again (and the
                        // no-content panel hidden) only when a first page has data.
                        if (start == 0) {
                            mAdapter.setList(houses);
                            mAdapter.notifyDataSetChanged();
                        }
                        if (mAdapter.getCount() == 0) {
                            findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
                            top_layout.setVisibility(View.GONE);
                        }
                        pull_to_refresh.setRefreshFooterState(false);
                    } else {
                        OpenHouseResult result = (OpenHouseResult) netData.getExtraObject();
                        // A successful reply with zero rows is handled the same way as a failed
                        // one.
                        if(OtherUtils.listSize(result.info) == 0){
                            if (start == 0) {
                                mAdapter.setList(houses);
                                mAdapter.notifyDataSetChanged();
                            }
                            if (mAdapter.getCount() == 0) {
                                findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
                                top_layout.setVisibility(View.GONE);
                            }
                            pull_to_refresh.setRefreshFooterState(false);
                        }else{
                            if (start == 0) {
                                // Shows top_layout again after an empty state had hidden it.
                                top_layout.setVisibility(View.VISIBLE);
                                findViewById(R.id.no_content_layout).setVisibility(View.GONE);
                                mAdapter.setList(result.info);
                                pull_to_refresh.onHeaderRefreshComplete(TimeUtil.getCurrentTime("HH:mm"));
                            } else {
                                mAdapter.addList(result.info);
                            }
                            mAdapter.notifyDataSetChanged();
                            // For example, a 20-row reply keeps the footer on and the next pull
                            // asks for start 20. A 13-row reply turns it off.
                            if (OtherUtils.listSize(result.info) < count) {
                                pull_to_refresh.setRefreshFooterState(false);
                            } else {
                                pull_to_refresh.setRefreshFooterState(true);
                            }
                        }
                    }
                }
            }

        }).execute();
    }

    private void finishReflush() {
        pull_to_refresh.onHeaderRefreshComplete();
        pull_to_refresh.onFooterRefreshComplete();
    }
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        start = 0;
        requestData(false);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Uses the number of rows already shown as the offset of the next page.
        start = mAdapter.getCount();
        requestData(false);
    }

    @Override
    public void callPhone(String phone) {
        // Passes the number from the tapped row to OtherUtils, which does the dialling.
        OtherUtils.callPhone(mContext,phone);
    }
}
