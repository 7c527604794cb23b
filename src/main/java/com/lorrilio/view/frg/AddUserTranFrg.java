/*
 * Collects a new transaction for a customer and posts it to the server. initView binds the form
 * and, when arguments are present, shows a summary of the customer passed in. Tapping the type or
 * house row opens a chooser for a result; onActivityResult writes the chosen label into the
 * TextView and its id into that view's tag. The add button checks both labels, builds the request
 * from the text fields and tags, and sends it with NetDataTask; a successful reply finishes the
 * host activity with RESULT_OK.
 */
package com.lorrilio.view.frg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.bean.ConditionsResult;
import com.lorrilio.bean.HouseDetail;
import com.lorrilio.bean.UserDetail;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.Command;
import com.lorrilio.view.Cfg;
import com.lorrilio.view.R;
import com.lorrilio.view.act.ChooseConditionsAct;
import com.lorrilio.view.act.FragmentSingleAct;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.utils.CustomerUtil;
import com.lorrilio.view.utils.OtherUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AddUserTranFrg extends BaseFrg {

    /**
     * Request codes that let onActivityResult tell the type chooser's reply from the house
     * finder's, so the two values must differ.
     */
    public static final int CHOOSE_CONDITIONS_REQUESTCODE = 55;

    public static final int HOUSE_TYPE_REQUESTCODE = 77;

    private TextView user_detail_tv;

    private View order_layout;

    private View user_detail_layout;

    private View house_layout;

    private TextView order_type_tv;

    private TextView house_tv;

    private EditText ht_amount_tv;

    private EditText amount_tv;

    private EditText remark_tv;

    private Button add_btn;

    /**
     * Customer whose "id" value becomes user_id of the posted transaction; it is assigned only in
     * initView.
     */
    private UserDetail detail;

    /**
     * The "detail" key must match the key initView reads back from getArguments.
     */
    public static Bundle buildBundle(UserDetail detail) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("detail", detail);

        return bundle;
    }

    @Override
    protected int contentView() {
        return R.layout.frg_add_user_tran;
    }

    @Override
    protected boolean titleBarVisible() {
        return true;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // This sets the soft input mode on the host activity's window, not just on this fragment's
        // views.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        initTitleBar(true, "添加交易");

        user_detail_tv = (TextView) findViewById(R.id.user_detail_tv);

        order_layout = findViewById(R.id.order_layout);
        user_detail_layout = findViewById(R.id.user_detail_layout);

        order_layout.setOnClickListener(this);

        order_type_tv = (TextView) findViewById(R.id.order_type_tv);

        house_layout = findViewById(R.id.house_layout);
        house_layout.setOnClickListener(this);

        house_tv = (TextView) findViewById(R.id.house_tv);

        ht_amount_tv = (EditText) findViewById(R.id.ht_amount_tv);

        amount_tv = (EditText) findViewById(R.id.amount_tv);

        remark_tv = (EditText) findViewById(R.id.remark_tv);

        add_btn = (Button) findViewById(R.id.add_btn);
        add_btn.setOnClickListener(this);

        // The customer summary is shown only when arguments exist, and its getValue calls expect
        // the bundle to hold a "detail" entry.
        if (getArguments() != null) {
            user_detail_layout.setVisibility(View.VISIBLE);
            detail = (UserDetail) getArguments().getSerializable("detail");
            String user = "项目名称：" + detail.getValue("pro_name") + "\n" +
                    "客户姓名：" + detail.getValue("name") + "\n" +
                    "置业顾问：" + detail.getValue("sales_name") + "\n" +
                    "代理公司：" + detail.getValue("agent_code_name");
            user_detail_tv.setText(user);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.order_layout) {
            ArrayList<String> keys = new ArrayList<>();
            ArrayList<String> values = new ArrayList<>();
            // Fills two parallel lists for "add_tran_type": labels in values and codes in keys at
            // the same positions. If there are no labels, the click does nothing.
            CustomerUtil.getSysValueAll(mContext, values, keys, "add_tran_type");
            if (OtherUtils.isListEmpty(values)) {
                return;
            }

            String value = order_type_tv.getText().toString();
            // curPosition tells the chooser which row to preselect. It stays -1 when nothing is
            // chosen yet or the shown label is not in the list; with labels [A, B] and "B" shown,
            // it is 1.
            int index = -1;
            if (!TextUtils.isEmpty(value)) {
                index = values.indexOf(value);
            }
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("values", values);
            bundle.putStringArrayList("keys", keys);
            bundle.putInt("curPosition", index);
            ChooseConditionsAct.LaunchActFroResult(AddUserTranFrg.this, CHOOSE_CONDITIONS_REQUESTCODE, bundle);

        } else if (id == R.id.house_layout) {
            // The chosen house comes back under HOUSE_TYPE_REQUESTCODE as the "house" extra.
            FragmentSingleAct.LaunchActFroResult(AddUserTranFrg.this, HOUSE_TYPE_REQUESTCODE, FindHouseGroupFrg.class,
                    FindHouseGroupFrg.buildBundle(Cfg.FindHouseType.CAL, ""));

        } else if (id == R.id.add_btn) {
            final String order = order_type_tv.getText().toString();
            String house = house_tv.getText().toString();
            String ht_amount = ht_amount_tv.getText().toString();
            String tran_amount = amount_tv.getText().toString();
            String remark = remark_tv.getText().toString();

            // Checking the labels is enough, because onActivityResult always sets a label and its
            // tag together.
            if (TextUtils.isEmpty(order)) {
                ExceptionHandler.toastException(mContext, "请选择交易类型");
                return;
            }

            if (TextUtils.isEmpty(house)) {
                ExceptionHandler.toastException(mContext, "请选择房源");
                return;
            }

            // Without a customer in the arguments an empty id is sent, and the server refuses it.
            String user_id = detail == null ? "" : detail.getValue("id");
            // These ids are the tags set in onActivityResult next to the labels checked above.
            String house_id = String.valueOf(house_tv.getTag());
            String tran_type = String.valueOf(order_type_tv.getTag());
            // The time is in whole seconds: 1700000000123 ms divided by 1000 gives 1700000000.
            String tran_time = String.valueOf(System.currentTimeMillis() / 1000);

            HashMap<String, String> update = new HashMap<>();
            update.put("user_id", user_id);
            update.put("house_id", house_id);
            // The two amounts and the remark are not checked and are sent exactly as typed,
            // possibly empty.
            update.put("ht_amount", ht_amount);
            update.put("tran_type", tran_type);
            update.put("tran_amount", tran_amount);
            update.put("tran_time", tran_time);
            update.put("remark", remark);

            NetDataTask task = new NetDataTask(mContext,
                    NetBuilder.getInstance().getNetData(NetConst.URL_TARGET.ADD_USER_TRANS, update), new Command() {
                @Override
                public void requestCallback(NetData netData, Exception e) {
                    if (e != null) {
                        ExceptionHandler.toastException(mContext, e);

                    } else {
                        // The server's message is shown whether the request succeeded or failed.
                        ExceptionHandler.toastException(mContext, netData.headInfo.msg);
                        if (!netData.headInfo.isFailed()) {
                            // The reply can arrive after the fragment has left its activity, so a
                            // missing activity ends the callback.
                            if (getActivity() == null) return;
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    }
                }
            });
            task.execute();
        }
        // The early returns above skip this call.
        super.onClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result or missing data leaves the earlier choice in place.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == HOUSE_TYPE_REQUESTCODE) {
                HouseDetail.Detail detail = (HouseDetail.Detail) data.getSerializableExtra("house");
                house_tv.setText(detail.house_fulname);
                // The tag holds the id that the add button sends as house_id.
                house_tv.setTag(detail.id);

            } else if (requestCode == CHOOSE_CONDITIONS_REQUESTCODE) {
                ConditionsResult result = (ConditionsResult) data.getSerializableExtra("result");
                order_type_tv.setText(result.value);
                // The key stored in the tag is sent as tran_type, while the value is only
                // displayed.
                order_type_tv.setTag(result.key);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
