/*
 * Screen for entering a new customer's personal profile. It reads a UserDetail from the launching
 * Intent and builds one tab per field group found in that project's data dictionary. When the
 * title-bar button is clicked, it checks the collected fields and posts them as an add-user
 * request. Field values live in the public profile map, which starts with the required project
 * code; onClick reads whatever entries the map holds at that moment. Attached fragments are
 * recorded by tag so that activity results reach the tab on screen. On success the screen closes
 * and opens the new customer's detail page; a phone conflict shows a dialog with the existing
 * user.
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
import com.lorrilio.bean.AddCustomerResult;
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
import com.lorrilio.view.dialog.UserHasExistDialog;
import com.lorrilio.view.frg.AddNewPersonalProfileFrg;
import com.lorrilio.view.frg.CustomerDetailFrg;
import com.lorrilio.view.utils.ContactUtil;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.widget.TabChangeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class AddNewPersonalProfileAct extends BaseFragAct implements
        TabChangeView.OnTabClickListener {
    /**
     * Comes from the "detail" Intent extra; initView calls getValue on it, so it must be non-null
     * when the screen starts.
     */
    public UserDetail detail;
    /**
     * Insertion-ordered, so the check in onClick walks the fields in the order they were added and
     * reports the first missing required one.
     */
    public LinkedHashMap<String, ProfileInfo> profile;

    private FragmentTabHost mTabHost;
    private TabChangeView tab_cv;
    /**
     * Fragments keyed by their tag, which for a tab fragment is the group title given to
     * newTabSpec; onActivityResult looks fragments up here.
     */
    private HashMap<String, Fragment> frgs;

    @Override
    public void onAttachFragment(Fragment fragment) {
        // The map is recreated whenever OtherUtils reports it empty, and a tag that is already
        // present keeps its first fragment.
        if (OtherUtils.isMapEmpty(frgs)) {
            frgs = new HashMap<String, Fragment>();
        }
        if (!frgs.containsKey(fragment.getTag())) {
            frgs.put(fragment.getTag(), fragment);
        }
        super.onAttachFragment(fragment);
    }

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
        // Pan mode shifts the window rather than resizing it when the soft keyboard opens, so the
        // focused field stays visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        Intent i = getIntent();
        if (i != null) {
            initTitleBar(true, "客户个人资料", "确定");
            detail = (UserDetail) getIntent().getSerializableExtra("detail");
            mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
            // setup must run before any addTab call in initView(SYSDictResult); tab content is
            // placed in realtabcontent.
            mTabHost.setup(this, getSupportFragmentManager(),
                    R.id.realtabcontent);

            tab_cv = (TabChangeView) findViewById(R.id.tab_cv);
            // Assigning a new map here drops any fragments that onAttachFragment recorded before
            // this point.
            frgs = new HashMap<String, Fragment>();
            profile = new LinkedHashMap<String, ProfileInfo>();
            // pro_code is added first, as a required entry holding the value from detail, so the
            // submission carries the project code.
            ProfileInfo info = new ProfileInfo();
            info.must = "yes";
            info.name = "pro_code";
            info.value = detail.getValue("pro_code");
            profile.put("pro_code", info);
            // 获取数据字典
            SYSDictResult sysDict = UpdateSysDict.getInstance().getSysDict(
                    mContext);
            initView(sysDict);
        }

    }

    @Override
    public void onTabClick(int position, String key) {
        // Tab positions match the order of tab_cv's list, because both are added to in the same
        // loop pass.
        mTabHost.setCurrentTab(position);
    }

    private void initView(SYSDictResult result) {
        if (!OtherUtils.isMapEmpty(result.info)) {
            String pro_code = detail.getValue("pro_code");
            // The dictionary is keyed by project code; if this project has no entry, no tabs are
            // built.
            SYSDictResult.SYSDict sys = result.info.get(pro_code);
            if (sys != null) {
                int count = OtherUtils.listSize(sys.pro_dict_new);
                if (count != 0) {
                    ArrayList<ConditionsResult> items = new ArrayList<ConditionsResult>();

                    for (int i = 0; i < count; i++) {
                        HashMap<String, ArrayList<HashMap<String, SYSDictResult.PersonalProfile>>> per = sys.pro_dict_new
                                .get(i);
                        if (!OtherUtils.isMapEmpty(per)) {
                            // Only the first key of each group map is used as the tab title; if a
                            // map holds more than one key, HashMap does not define which comes
                            // first.
                            Object[] tKeys = per.keySet().toArray();
                            if (tKeys.length != 0) {
                                String title = (String) tKeys[0];
                                ArrayList<HashMap<String, SYSDictResult.PersonalProfile>> pro = per
                                        .get(title);
                                // Groups with no fields get no tab, so the index i passed to
                                // buildBundle is the position in pro_dict_new, not the tab
                                // position. For example, with groups 0 and 2 filled and group 1
                                // empty, tabs 0 and 1 carry indexes 0 and 2.
                                if (OtherUtils.listSize(pro) != 0) {
                                    ConditionsResult res = new ConditionsResult();
                                    res.key = "";
                                    res.value = title;
                                    items.add(res);
                                    // The growing list is handed to tab_cv each time a tab is
                                    // added, so after the loop it holds one entry per tab.
                                    tab_cv.setList(items);
                                    mTabHost.addTab(
                                            mTabHost.newTabSpec(title)
                                                    .setIndicator(title),
                                            AddNewPersonalProfileFrg.class,
                                            AddNewPersonalProfileFrg
                                                    .buildBundle(i, pro));
                                }
                            }
                        }
                    }
                    // The listener is set only when the project has at least one dictionary group.
                    tab_cv.setOnTabClickListener(this);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.right_tv) {
            // 组装数据
            if (profile == null || profile.size() == 0) {
                return;
            }
            HashMap<String, String> values = new HashMap<String, String>();
            Object[] keys = profile.keySet().toArray();
            for (int i = 0; i < keys.length; i++) {
                String key = (String) keys[i];
                ProfileInfo info = profile.get(key);
                // A null entry stops the whole submission without showing any message.
                if (info == null) {
                    return;
                }
                String value = info.value;
                // 判断是否是必填，且值是否为空
                if (info.must.equals("yes") && TextUtils.isEmpty(value)) {
                    ExceptionHandler.toastException(mContext, "请输入"
                            + info.name);
                    return;
                }
                // Empty or null optional values are sent as empty strings, so every key in profile
                // reaches the request.
                value = TextUtils.isEmpty(value) ? "" : value;
                values.put(key, value);
            }

            if (values == null || values.size() == 0) {
                return;
            }

            String phone = values.get("phone");
            String name = values.get("name");

            // 添加客户
            if (!TextUtils.isEmpty(phone)) {
                // Only numbers starting with 1 are length-checked. For example, 1381234 is
                // rejected, while 02012345678 passes, as does 1 followed by ten digits.
                if (phone.startsWith("1") && phone.length() != 11) {
                    ExceptionHandler.toastException(mContext, "请输入合法的手机号");
                    return;
                }
                // 添加客户的手机号，同时也存入到本地通讯录
                name = TextUtils.isEmpty(name) ? "" : name;
                // 判断"保存到本地通讯录是否是选择状态
                List<Fragment> fragments = getSupportFragmentManager()
                        .getFragments();
                if (fragments != null && fragments.size() > 0) {
                    // Only the first fragment the manager returns is asked whether to save; it is
                    // cast to AddNewPersonalProfileFrg.
                    AddNewPersonalProfileFrg fragment = (AddNewPersonalProfileFrg) fragments
                            .get(0);
                    if (fragment != null && fragment.isSave()) {
                        // 检查本地通讯录中的号码
                        if (ContactUtil.phoneNumNotIn(
                                ContactUtil.getContacts(mContext), name, phone)) {
                            ContactUtil.addContacts(mContext, name, phone);
                        }
                    }
                }
            }

            // Runs whether or not a phone was given; the phone checks above only reject bad mobile
            // lengths and decide the contact save.
            addCustomer(values);
        }
        // Also reached after a submission, but every early return above skips it.
        super.onClick(v);
    }

    // 添加客户
    private void addCustomer(HashMap<String, String> values) {
        // NetDataTask is given the save message and the ADD_ONE_USER request built from values; it
        // then calls requestCallback with either the response or the exception.
        new NetDataTask(mContext, mContext.getString(R.string.save_message),
                NetBuilder.getInstance().getNetData(
                        NetConst.URL_TARGET.ADD_ONE_USER, values), new Command() {

            @Override
            public void requestCallback(NetData netData, Exception e) {
                if (e != null) {
                    ExceptionHandler.toastException(mContext, e);
                } else {
                    if (netData.headInfo.isSuccess()) {
                        ExceptionHandler
                                .toastException(mContext,
                                        netData.headInfo.msg);
                        AddCustomerResult result = (AddCustomerResult) netData
                                .getExtraObject();
                        // The screen finishes before the detail page is launched, so going back
                        // from the detail page does not return here.
                        finish();
                        if (result != null) {
                            // A non-empty info string is passed to CustomerDetailFrg.buildBundle;
                            // empty or missing info only closes this screen.
                            if (!TextUtils.isEmpty(result.info)) {
                                FragmentSingleAct.LaunchAct(
                                        mContext, CustomerDetailFrg.class,
                                        CustomerDetailFrg.buildBundle(result.info));
                            }
                        }
                    } else if (netData.headInfo.code == 200001) {// 手机号已经被占用
                        // For this code the extra object is a UserDetail, which the dialog shows
                        // alongside the server message.
                        UserDetail result = (UserDetail) netData
                                .getExtraObject();
                        UserHasExistDialog dialog = new UserHasExistDialog(
                                netData.headInfo.msg, result);
                        dialog.show(
                                AddNewPersonalProfileAct.this
                                        .getSupportFragmentManager(),
                                "has_user_dialog");
                    } else {
                        ExceptionHandler.toastException(mContext,
                                netData.headInfo.msg);
                    }
                }
            }
        }).execute();
    }
    
    

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//先获取当前显示的页面
		String value = tab_cv.getCurrentValue();
		// Tab titles serve both as tab_cv values and as fragment tags, so the current value picks
		// the visible tab's fragment. If none is recorded, only super receives the result.
		AddNewPersonalProfileFrg frg = (AddNewPersonalProfileFrg) frgs.get(value);
		if(frg != null) {
			frg.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
