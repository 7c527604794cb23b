/*
 * Lists the customer pool one page at a time, lets the user sort it with three tabs, and lets the
 * user pick customers to grab. Each load goes through requestData, which uses the start offset,
 * the count page size and the filter_type sort code. Pull-down resets start to 0 and pull-up
 * continues from the current row count. The isSelect flag turns on a selection mode that changes
 * the title, swaps the sort tabs for the grab bar, and makes row taps toggle marks. grabCustomer
 * sends the marked ids, then leaves selection mode and reloads the pool.
 */
package com.lorrilio.view.frg;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.bean.AccountInfo;
import com.lorrilio.bean.CustomerFilter;
import com.lorrilio.bean.CustomerInfo;
import com.lorrilio.bean.CustomerResult;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.Command;
import com.lorrilio.view.App;
import com.lorrilio.view.Cfg;
import com.lorrilio.view.R;
import com.lorrilio.view.adapter.CustomerListAdapter;
import com.lorrilio.view.adapter.MultiViewAdapter;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.utils.TimeUtil;
import com.lorrilio.view.widget.MultiChangeView;
import com.lorrilio.view.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomerPoolFrg extends BaseFrg implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, AdapterView.OnItemClickListener, MultiChangeView.MultiViewOnClickListener {
    private PullToRefreshView pull_to_refresh;
    private ListView list_lv;
    private CustomerListAdapter mAdapter;
    private Button tran_btn;
    private View tran_v;
    private MultiChangeView multi_v;
    private MultiViewAdapter adapter;

    /**
     * True while in selection mode. It decides the title text, which bar is shown, whether row
     * taps toggle marks, and how back presses are handled.
     */
    private boolean isSelect;
    /**
     * Labels for the sort tabs; the index of each label picks the filter_type code pair in
     * onMultiViewClick.
     */
    private String[] items = {"意向等级", "到访次数", "最后到访时间"};
    /**
     * Row offset of the next request; 0 means the response replaces the list instead of being
     * appended. count is both the page size sent and the threshold for more pages.
     */
    private int start = 0;
    private int count = 20;
    /**
     * Sort code sent as type1. It starts at "1", which matches the first tab being built as
     * selected and ascending.
     */
    private String filter_type;

    @Override
    protected int contentView() {
        return R.layout.frg_customer_pool;
    }

    @Override
    protected boolean titleBarVisible() {
        return true;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar(R.drawable.btn_titlebar_back, "客户池", "抢客");
        list_lv = (ListView) findViewById(R.id.list_lv);
        list_lv.setOnItemClickListener(this);
        pull_to_refresh = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pull_to_refresh.setRefreshFooterState(true);
        pull_to_refresh.setRefreshHeaderState(true);
        pull_to_refresh.setOnHeaderRefreshListener(this);
        pull_to_refresh.setOnFooterRefreshListener(this);

        mAdapter = new CustomerListAdapter(mContext);

        multi_v = (MultiChangeView) findViewById(R.id.multi_v);

        list_lv.setAdapter(mAdapter);

        tran_v = findViewById(R.id.tran_v);
        tran_btn = (Button) findViewById(R.id.tran_btn);
        tran_btn.setOnClickListener(this);

        adapter = new MultiViewAdapter(mContext);
        ArrayList<CustomerFilter> values = new ArrayList<CustomerFilter>();
        // Only the first tab starts selected and up, so the tab display agrees with the initial
        // filter_type.
        for (int i = 0; i < items.length; i++) {
            CustomerFilter cf = new CustomerFilter();
            if (i == 0) {
                cf.isSelect = true;
                cf.isUp = true;
            } else {
                cf.isSelect = false;
                cf.isUp = false;
            }
            cf.name = items[i];
            values.add(cf);
        }
        filter_type = "1";
        adapter.setList(values);
        multi_v.setAdapter(adapter);

        multi_v.setMultiViewOnClickListener(this);

        // The first load shows a progress dialog; refreshes from the pull view pass false, because
        // the pull view shows its own indicator.
        requestData(true);
    }

    /**
     * Builds the query from the logged-in account, the paging fields and the sort code, then fills
     * the list in the callback. The callback always ends both pull indicators before it handles
     * the result.
     */
    private void requestData(boolean showDialog) {
        HashMap<String, String> update = new HashMap<String, String>();
        AccountInfo account = App.getInstance().getAccount();
        update.put("sales_phone", account.phone);
        update.put("pro_code", account.pro_code);
        update.put("type", Cfg.TIXING.CUSTOMER_POOL);
        update.put("start", start + "");
        update.put("count", count + "");
        update.put("type1", filter_type);
        new NetDataTask(mContext, showDialog, NetBuilder.getInstance().getNetData(NetConst.URL_TARGET.TIXING, update),
                new Command() {
                    @Override
                    public void requestCallback(NetData netData, Exception e) {
                        finishReflush();
                        if (e != null) {
                            ExceptionHandler.toastException(mContext, e);
                        } else {
                            ArrayList<CustomerInfo> infos = new ArrayList<CustomerInfo>();
                            // On a failed response, a first-page request clears the list. The
                            // empty view and the server message appear only when no rows remain,
                            // so a failed later page keeps the rows already shown. More loading is
                            // turned off either way.
                            if (netData.headInfo.isFailed()) {
                                if (start == 0) {
                                    mAdapter.setList(infos);
                                    mAdapter.notifyDataSetChanged();
                                }
                                if (mAdapter.getCount() == 0) {
                                    findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
                                    ExceptionHandler.toastException(mContext, netData.headInfo.msg);
                                }
                                pull_to_refresh.setRefreshFooterState(false);
                            } else {
                                CustomerResult result = (CustomerResult) netData.getExtraObject();
                                // An empty page is handled like a failure, but without a toast.
                                if (OtherUtils.listSize(result.info) == 0) {
                                    if (start == 0) {
                                        mAdapter.setList(infos);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    if (mAdapter.getCount() == 0) {
                                        findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
                                    }
                                    pull_to_refresh.setRefreshFooterState(false);
                                } else {
                                    // Page 0 replaces the rows and stamps the header with the
                                    // current HH:mm time; later pages are appended.
                                    if (start == 0) {
                                        mAdapter.setList(result.info);
                                        pull_to_refresh.onHeaderRefreshComplete(TimeUtil.getCurrentTime("HH:mm"));
                                    } else {
                                        mAdapter.addList(result.info);
                                    }
                                    findViewById(R.id.no_content_layout).setVisibility(View.GONE);
                                    mAdapter.notifyDataSetChanged();
                                    // Recounts the marks after the rows change, because the
                                    // selection title shows that count.
                                    refreshTitle();
                                    // For example, with count 20 a page of 13 rows disables
                                    // pull-up, while a full page of 20 leaves it on, even if no
                                    // more rows exist.
                                    if (OtherUtils.listSize(result.info) < count) {
                                        pull_to_refresh.setRefreshFooterState(false);
                                    } else {
                                        pull_to_refresh.setRefreshFooterState(true);
                                    }
                                }

                            }
                        }
                    }
                }
        ).execute();
    }

    /**
     * Stops both header and footer indicators, since the response does not record which one
     * started the request.
     */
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
        // Continues after the rows already shown: with 40 rows loaded, the next request asks for
        // start 40.
        start = mAdapter.getCount();
        requestData(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CustomerInfo customer = mAdapter.getItem(position);
        // Outside selection mode a tap does nothing.
        if (isSelect) {
            customer.isSelect = !customer.isSelect;
            mAdapter.notifyDataSetChanged();
            refreshTitle();
        }
    }

    /**
     * Shows a count only in selection mode: for example, 3 marked rows give the selection title
     * followed by "(3)", and 0 marked rows give the bare selection title.
     */
    private void refreshTitle() {
        if (isSelect) {
            // This local count of marked rows hides the page-size field inside this method.
            int count = 0;
            for (int i = 0; i < mAdapter.getCount(); i++) {
                CustomerInfo customer = mAdapter.getItem(i);
                if (customer.isSelect) {
                    count += 1;
                }
            }
            if (count > 0) {
                initTitleBar(R.drawable.btn_titlebar_back, "选择客户" + "(" + count + ")", "抢客");
            } else {
                initTitleBar(R.drawable.btn_titlebar_back, "选择客户", "抢客");
            }
        } else {
            initTitleBar(R.drawable.btn_titlebar_back, "客户池", "抢客");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.right_tv) {
            // The right title button enters selection mode only once, and only when there are rows
            // to pick.
            if (isSelect || mAdapter.getCount() == 0) return;
            isSelect = true;
            refreshView();
            refreshTitle();
            // Clears marks left from an earlier selection before the checkboxes are shown.
            refreshAdapter();
            mAdapter.setSelect(isSelect);
            mAdapter.notifyDataSetChanged();
        } else if (id == R.id.tran_btn) {
            // Builds a comma-separated id list in reverse row order, for example marked ids 5 then
            // 9 give "9,5,".
            String user_json = "";
            for (int i = 0; i < mAdapter.getCount(); i++) {
                CustomerInfo customer = mAdapter.getItem(i);
                if (customer.isSelect) {
                    user_json = customer.id + "," + user_json;
                }
            }
            if (TextUtils.isEmpty(user_json)) {
                ExceptionHandler.toastException(mContext, "请选择客户");
                return;
            }
            // Drops the trailing comma, so "9,5," becomes "9,5"; the isEmpty check above
            // guarantees at least one character to remove.
            user_json = user_json.substring(0, user_json.length() - 1);
            grabCustomer(user_json);
        } else if (id == R.id.btn_left) {
            // The left title button leaves selection mode without clearing marks; the next entry
            // clears them through refreshAdapter.
            if (isSelect) {
                isSelect = false;
                refreshView();
                refreshTitle();
                mAdapter.setSelect(isSelect);
                mAdapter.notifyDataSetChanged();
            } else {
                ((Activity) mContext).finish();
            }
        }
        // Runs after the local handling so that the base class still sees every click.
        super.onClick(v);
    }

    /**
     * In selection mode the grab bar replaces the sort tabs; the two are never shown together.
     */
    private void refreshView() {
        if (isSelect) {
            tran_v.setVisibility(View.VISIBLE);
            multi_v.setVisibility(View.GONE);
        } else {
            tran_v.setVisibility(View.GONE);
            multi_v.setVisibility(View.VISIBLE);
        }
    }

    private void refreshAdapter() {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            mAdapter.getItem(i).isSelect = false;
        }
    }

    /**
     * Sends the comma-joined ids with the project code. On success, if still in selection mode, it
     * leaves that mode and starts a header refresh so that grabbed customers drop out of the pool.
     */
    private void grabCustomer(String user_json) {
        HashMap<String, String> update = new HashMap<String, String>();
        String pro_code = App.getInstance().getProCode();
        update.put("pro_code", pro_code);
        update.put("user_json", user_json);
        new NetDataTask(mContext, mContext.getString(R.string.submit_message), NetBuilder.getInstance().getNetData(NetConst.URL_TARGET.GRAB_USER, update),
                new Command() {
                    @Override
                    public void requestCallback(NetData netData, Exception e) {
                        if (e != null) {
                            ExceptionHandler.toastException(mContext, e);
                        } else {
                            // The server message is shown for success and failure alike.
                            ExceptionHandler.toastException(mContext, netData.headInfo.msg);
                            if (!netData.headInfo.isFailed()) {
                                if (isSelect) {
                                    isSelect = false;
                                    refreshView();
                                    refreshTitle();
                                    mAdapter.setSelect(isSelect);
                                    mAdapter.notifyDataSetChanged();
                                    pull_to_refresh.headerRefreshing();
                                }
                            }
                        }
                    }
                }
        ).execute();
    }

    @Override
    public boolean onBackPressed() {
        // Reports the back press as handled while selecting, so the base behaviour is skipped in
        // that state.
        return isSelect ? true : super.onBackPressed();
    }

    /**
     * A back press in selection mode leaves that mode and clears all marks; otherwise the base
     * handling runs.
     */
    @Override
    public void onFrgBackPressed() {
        if (isSelect) {
            isSelect = false;
            refreshView();
            refreshTitle();
            refreshAdapter();
            mAdapter.setSelect(isSelect);
            mAdapter.notifyDataSetChanged();
        } else {
            super.onFrgBackPressed();
        }
    }

    /**
     * Tapping the tab that is already selected flips its direction. Tapping another tab selects it
     * and keeps that tab's stored direction. All other tabs are deselected.
     */
    @Override
    public void onMultiViewClick(View v, int position) {
        ArrayList<CustomerFilter> cfs = adapter.getList();
        CustomerFilter cuf = adapter.getItem(position);
        for (int i = 0; i < adapter.getCount(); i++) {
            CustomerFilter cf = cfs.get(i);
            if (i == position) {
                if (cf.isSelect) {
                    cf.isUp = !cf.isUp;
                } else {
                    cf.isSelect = true;
                }
            } else {
                cf.isSelect = false;
            }
        }

        adapter.setList(cfs);
        // Setting the adapter again makes the view redraw the changed tab states.
        multi_v.setAdapter(adapter);

        // Tab 0 maps to codes 1 or 2, tab 1 to 3 or 4, and tab 2 to 5 or 6, with the lower code
        // when isUp, read from adapter.getItem, is true.
        if (position == 0) {
            if (cuf.isUp) {
                filter_type = "1";
            } else {
                filter_type = "2";
            }
        } else if (position == 1) {
            if (cuf.isUp) {
                filter_type = "3";
            } else {
                filter_type = "4";
            }
        } else {
            if (cuf.isUp) {
                filter_type = "5";
            } else {
                filter_type = "6";
            }
        }

        // A new sort order restarts paging from the first page, with a dialog.
        start = 0;
        count = 20;
        requestData(true);

    }
}
