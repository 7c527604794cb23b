/*
 * Searches customers by name on the server in pages of count rows from offset start, and shows
 * them in a pull-to-refresh list. The finish button, the Enter key and a header pull all reset
 * start to 0. A footer pull sets start to the number of rows already shown. The one callback in
 * search replaces the list for start 0 or appends otherwise, turns the footer on only when a full
 * page arrived, and shows the no-content view when the list ends up empty. Tapping a row opens the
 * customer detail fragment.
 */
package com.lorrilio.view.act;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.bean.CustomerInfo;
import com.lorrilio.bean.CustomerResult;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.CallPhoneBack;
import com.lorrilio.imp.Command;
import com.lorrilio.view.App;
import com.lorrilio.view.R;
import com.lorrilio.view.adapter.CustomerListAdapter;
import com.lorrilio.view.base.BaseFragAct;
import com.lorrilio.view.frg.CustomerDetailFrg;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.utils.TimeUtil;
import com.lorrilio.view.widget.ClearEditText;
import com.lorrilio.view.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索客户
 * 
 */
public class SearchCustomerAct extends BaseFragAct implements TextWatcher, AdapterView.OnItemClickListener, View.OnClickListener, CallPhoneBack,
        View.OnTouchListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    /**
     * Offset of the next page; 0 means a fresh search whose rows replace the list.
     */
    private int start = 0;
    /**
     * Page size sent to the server, and also the threshold for deciding whether more pages may
     * exist.
     */
    private int count = 20;

    private ListView content_lv;
    private TextView finish_tv;
    private ClearEditText search_key_et;

    private PullToRefreshView pull_to_refresh;
    private CustomerListAdapter mAdapter;
    private ImageView back_iv;

    @Override
    protected int contentView() {
        return R.layout.act_search_customer_by_key;
    }

    @Override
    protected boolean titleBarVisible() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        finish_tv = (TextView) findViewById(R.id.finish_tv);
        search_key_et = (ClearEditText) findViewById(R.id.search_key_et);
        content_lv = (ListView) findViewById(R.id.content_lv);
        search_key_et.addTextChangedListener(this);
        // The activity is passed as the CallPhoneBack, so rows can reach callPhone.
        mAdapter = new CustomerListAdapter(mContext, this);
        content_lv.setAdapter(mAdapter);
        content_lv.setOnItemClickListener(this);
        finish_tv.setOnClickListener(this);

        pull_to_refresh = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // Both pulls start enabled; each response later turns the footer on or off.
        pull_to_refresh.setRefreshFooterState(true);
        pull_to_refresh.setRefreshHeaderState(true);
        pull_to_refresh.setOnHeaderRefreshListener(this);
        pull_to_refresh.setOnFooterRefreshListener(this);
        search_key_et.setOnKeyListener(listrner);

        back_iv = (ImageView) findViewById(R.id.back_iv);
        back_iv.setOnClickListener(this);
        ((TextView) this.findViewById(R.id.no_content_tv)).setText("未搜索到客户");
        findViewById(R.id.content_layout).setOnTouchListener(this);
        content_lv.setOnTouchListener(this);
    }

    @Override
    public void callPhone(String phone) {
        OtherUtils.callPhone(mContext, phone);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CustomerInfo customer = mAdapter.getItem(position);
        // Only the customer id is passed to the detail fragment, through its bundle.
        FragmentSingleAct.LaunchAct(mContext, CustomerDetailFrg.class, CustomerDetailFrg.buildBundle(customer.id));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clearing the text only hides the no-content view; the last results stay listed and no
        // request is sent.
        if (TextUtils.isEmpty(s)) {
            findViewById(R.id.no_content_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.finish_tv:
            start = 0;
            search(true);
            break;
        case R.id.back_iv:
            finish();
            break;
        }
    }

    /**
     * Sends pro_code, name, start and count. isShowDialog is true for explicit searches and false
     * for pulls, which show their own refresh state.
     */
    protected void search(boolean isShowDialog) {
        OtherUtils.closeSoftKey(this);
        String key = search_key_et.getText().toString();

        HashMap<String, String> update = new HashMap<String, String>();
        String pro_code = App.getInstance().getProCode();
        update.put("pro_code", pro_code);
        update.put("name", key);
        update.put("start", start + "");
        update.put("count", count + "");

        NetDataTask task = new NetDataTask(mContext, isShowDialog,
                NetBuilder.getInstance().getNetData(NetConst.URL_TARGET.FIND_USER_COND, update), new Command() {

                    @Override
                    public void requestCallback(NetData netData, Exception e) {
                        // Both refresh animations stop before the result is handled, including on
                        // error.
                        finishReflush();
                        if (e != null) {
                            ExceptionHandler.toastException(mContext, e);
                            // On error the current rows are kept and the no-content view is shown
                            // over them.
                            findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
                        } else {
                            ArrayList<CustomerInfo> infos = new ArrayList<CustomerInfo>();
                            if (netData.headInfo.isFailed()) {
                                // A failed reply clears the list only for the first page, and its
                                // message is shown only when no rows remain.
                                if (start == 0) {
                                    mAdapter.setList(infos);
                                    mAdapter.notifyDataSetChanged();
                                }
                                if (mAdapter.getCount() == 0) {
                                    ExceptionHandler.toastException(mContext, netData.headInfo.msg);
                                    findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
                                }
                                pull_to_refresh.setRefreshFooterState(false);
                            } else {
                                CustomerResult result = (CustomerResult) netData.getExtraObject();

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
                                    // A first page replaces the rows and stamps the header with
                                    // the current time.
                                    if (start == 0) {
                                        mAdapter.setList(result.info);
                                        pull_to_refresh.onHeaderRefreshComplete(TimeUtil.getCurrentTime("HH:mm"));
                                    } else {
                                        mAdapter.addList(result.info);
                                    }
                                    findViewById(R.id.no_content_layout).setVisibility(View.GONE);
                                    mAdapter.notifyDataSetChanged();

                                    // A short page means the end, e.g. count 20 with 13 rows turns
                                    // the footer off, while 20 rows keeps it on for the next pull.
                                    if (OtherUtils.listSize(result.info) < count) {
                                        pull_to_refresh.setRefreshFooterState(false);
                                    } else {
                                        pull_to_refresh.setRefreshFooterState(true);
                                    }
                                }
                            }
                        }
                    }
                });
        task.execute();
    }

    private View.OnKeyListener listrner = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
            // Enter searches once, on key down, only while the input method is active. Otherwise
            // false lets the key pass on.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == android.view.KeyEvent.ACTION_DOWN) {// 利用键盘回车键触发事件
                InputMethodManager imm = (InputMethodManager) SearchCustomerAct.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The search runs only while the input method is active; otherwise false lets the
                // Enter key pass on.
                boolean issoftActive = imm.isActive();
                if (issoftActive) { // 软盘打开
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    start = 0;
                    search(true);
                    return true;
                }
            }
            return false;
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On finger down the keyboard is closed; content_layout consumes the touch, and the list
        // returns false so it still scrolls and takes clicks.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            OtherUtils.closeSoftKey(this);
            switch (v.getId()) {
            case R.id.content_layout:
                return true;

            }
        }
        return false;
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The offset equals the rows already shown, e.g. 40 after two full pages of 20.
        start = mAdapter.getCount();
        search(false);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // 刷新
        start = 0;
        search(false);
    }

    private void finishReflush() {
        pull_to_refresh.onHeaderRefreshComplete();
        pull_to_refresh.onFooterRefreshComplete();
    }
}
