/*
 * Edits a customer's profile as tabs built from the system dictionary for the customer's product
 * code, then saves all collected fields in one request. initView reads the customer detail from
 * the launch intent, seeds profile with the product code, and adds one PersonalProfileFrg tab per
 * dictionary group; TabChangeView selects which tab is shown. onAttachFragment records fragments
 * by tag, so onActivityResult can pass results to the fragment of the current tab. A click on
 * right_tv runs updataUserInfo, which checks the profile map and sends it, and a successful reply
 * ends the screen with RESULT_OK.
 */
package com.lorrilio.view.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.backgroudTask.UpdateSysDict;
import com.lorrilio.bean.ConditionsResult;
import com.lorrilio.bean.ProfileInfo;
import com.lorrilio.bean.SYSDictResult;
import com.lorrilio.bean.UserDetail;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.Command;
import com.lorrilio.view.R;
import com.lorrilio.view.base.BaseFragAct;
import com.lorrilio.view.frg.PersonalProfileFrg;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.widget.TabChangeView;

import java.util.ArrayList;
import java.util.HashMap;

public class PersonalProfileAct extends BaseFragAct implements TabChangeView.OnTabClickListener {
    private FragmentTabHost mTabHost;
    private TabChangeView tab_cv;

    /**
     * Records each attached fragment under its tag, which for FragmentTabHost tabs is the tab spec
     * tag, the group title used in initView; if two fragments share a tag, the first one stays.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if (OtherUtils.isMapEmpty(frgs)) {
            frgs = new HashMap<String, Fragment>();
        }
        if (!frgs.containsKey(fragment.getTag())) {
            frgs.put(fragment.getTag(), fragment);
        }
        super.onAttachFragment(fragment);
    }

    public UserDetail detail;
    private HashMap<String, Fragment> frgs;
    /**
     * Maps a field name to an entry holding a required flag, the name shown in the missing-value
     * prompt, and the value sent when saving.
     */
    public HashMap<String, ProfileInfo> profile;

    @Override
    protected int contentView() {
        return R.layout.act_personal_profile;
    }

    @Override
    protected boolean titleBarVisible() {
        return true;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        Intent i = getIntent();
        if (i != null) {

            initTitleBar(true, "客户个人资料", "保存");
            detail = (UserDetail) getIntent().getSerializableExtra("detail");
            mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
            mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
            tab_cv = (TabChangeView) findViewById(R.id.tab_cv);
            frgs = new HashMap<String, Fragment>();
            profile = new HashMap<String, ProfileInfo>();
            ProfileInfo info = new ProfileInfo();
            info.must = "yes";
            info.name = "pro_code";
            // The product code is required and is taken from the customer detail before any tab
            // exists.
            info.value = detail.getValue("pro_code");
            profile.put("pro_code", info);
            SYSDictResult sysDict = UpdateSysDict.getInstance().getSysDict(mContext);
            initView(sysDict);
        }
    }

    @Override
    public void onTabClick(int position, String key) {
        mTabHost.setCurrentTab(position);
    }

    private void initView(SYSDictResult result) {
        // With no dictionary, or an empty one, no tabs are created.
        if (result == null || OtherUtils.isMapEmpty(result.info))
            return;
        String pro_code = detail.getValue("pro_code");
        SYSDictResult.SYSDict sys = result.info.get(pro_code);
        if (sys != null) {
            int count = OtherUtils.listSize(sys.pro_dict_new);
            if (count != 0) {
                ArrayList<ConditionsResult> items = new ArrayList<ConditionsResult>();
                for (int i = 0; i < count; i++) {
                    // Each list entry is a map whose first key is a group title and whose value
                    // lists that group's fields. Entries with no key or an empty field list are
                    // skipped, so they get neither a tab nor a TabChangeView item.
                    HashMap<String, ArrayList<HashMap<String, SYSDictResult.PersonalProfile>>> per = sys.pro_dict_new.get(i);
                    if (OtherUtils.isMapEmpty(per))
                        continue;
                    Object[] keys = per.keySet().toArray();
                    if (keys.length == 0) continue;
                    String title = (String) keys[0];
                    ArrayList<HashMap<String, SYSDictResult.PersonalProfile>> pro = per.get(title);
                    if (OtherUtils.listSize(pro) == 0) continue;
                    ConditionsResult res = new ConditionsResult();
                    res.key = "";
                    res.value = title;
                    items.add(res);
                    // The tab bar list is set again for each added group, so it mirrors the tabs
                    // added so far and its positions match the tab indexes.
                    tab_cv.setList(items);
                    mTabHost.addTab(mTabHost.newTabSpec(title).setIndicator(title),
                            PersonalProfileFrg.class, PersonalProfileFrg.buildBundle(pro));
                }
                // Registered only when the dictionary's group list is non-empty.
                tab_cv.setOnTabClickListener(this);
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.right_tv) {
            updataUserInfo();
        }
        super.onClick(v);
    }

    private void updataUserInfo() {
        // pro_code and user_id are refreshed from the customer detail before every save; if either
        // is missing, the save returns silently.
        String pro_code = detail.getValue("pro_code");
        if (TextUtils.isEmpty(pro_code)) return;
        ProfileInfo proCodeInfo = new ProfileInfo();
        proCodeInfo.must = "yes";
        proCodeInfo.name = "pro_code";
        proCodeInfo.value = pro_code;
        profile.put("pro_code", proCodeInfo);
        String user_id = detail.getValue("id");
        if (TextUtils.isEmpty(user_id)) return;
        ProfileInfo userIdInfo = new ProfileInfo();
        userIdInfo.must = "yes";
        userIdInfo.name = "user_id";
        userIdInfo.value = user_id;
        profile.put("user_id", userIdInfo);
        HashMap<String, String> values = new HashMap<String, String>();
        // A required entry with an empty value stops the save with a prompt naming the field,
        // while optional empty values are sent as empty strings. A null entry ends the method with
        // nothing sent.
        Object[] keys = profile.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            String key = (String) keys[i];
            ProfileInfo info = profile.get(key);
            if (info == null) return;
            String value = info.value;
            if (info.must.equals("yes") && TextUtils.isEmpty(value)) {
                ExceptionHandler.toastException(mContext, "请输入" + info.name);
                return;
            }
            if (TextUtils.isEmpty(value))
                value = "";
            values.put(key, value);
        }
        if (values == null || values.size() == 0) return;
        // The reply message is shown either way; only a successful reply sets RESULT_OK and closes
        // the screen.
        new NetDataTask(mContext, mContext.getString(R.string.save_message), NetBuilder.getInstance().getNetData(NetConst.URL_TARGET.EDIT_USER_INFO,
                values), new Command() {
            @Override
            public void requestCallback(NetData netData, Exception e) {
                if (e != null) {
                    ExceptionHandler.toastException(mContext, e);
                } else {
                    ExceptionHandler.toastException(mContext, netData.headInfo.msg);
                    if (netData.headInfo.isSuccess()) {
                        PersonalProfileAct.this.setResult(RESULT_OK);
                        PersonalProfileAct.this.finish();
                    }
                }
            }
        }).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every result to the fragment recorded under the tab bar's current value, when one
        // exists, before the default handling runs.
        String value = tab_cv.getCurrentValue();
        PersonalProfileFrg frg = (PersonalProfileFrg) frgs.get(value);
        if (frg != null)
            frg.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
