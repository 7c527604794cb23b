/*
 * Hosts the main screen after login as four bottom tabs (to-do, IM sessions, customers, settings)
 * in a FragmentTabHost. lanuch passes the to-do info as an Intent extra, and initView hands it to
 * the first tab's fragment. initView then sets the push alias, refreshes the system dictionary and
 * checks for a newer version. The version check reports back through checkCallBack, which can show
 * an update dialog and a marker on the settings tab; refershIM updates the unread count on the IM
 * tab. The back key must be pressed twice within two seconds to close the screen.
 */
package com.lorrilio.view.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lorrilio.backgroudTask.CheckVersionUp;
import com.lorrilio.backgroudTask.UpdateSysDict;
import com.lorrilio.bean.AccountInfo;
import com.lorrilio.bean.LoginResult;
import com.lorrilio.bean.UpVersionResult;
import com.lorrilio.imp.CheckVersionCallBack;
import com.lorrilio.imp.RedTagRefershCallBack;
import com.lorrilio.view.App;
import com.lorrilio.view.R;
import com.lorrilio.view.base.BaseFragAct;
import com.lorrilio.view.dialog.CheckVersionDialog;
import com.lorrilio.view.frg.CustomerFrg;
import com.lorrilio.view.frg.IMSessionFrg;
import com.lorrilio.view.frg.SettingFrg;
import com.lorrilio.view.frg.TodoFrg;
import com.lorrilio.view.utils.Log;

import java.util.Calendar;
import java.util.Set;

public class MainActivity extends BaseFragAct implements CheckVersionCallBack,RedTagRefershCallBack {
    private static final String TAG = "JPush Alias";
    private FragmentTabHost mTabHost;

    public LoginResult.TodoInfo todo;

    /**
     * Called after login; the to-do object travels as a Serializable extra under the same key that
     * initView reads back.
     */
    public static void lanuch(Context context, LoginResult.TodoInfo todo) {
        Intent i = new Intent(context, MainActivity.class);
        i.putExtra("todo", todo);
        context.startActivity(i);
    }

    @Override
    protected int contentView() {
        return R.layout.act_main;
    }

    @Override
    protected boolean titleBarVisible() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // Read before the tabs are built, because the first tab's arguments are made from it.
        todo = (LoginResult.TodoInfo) getIntent().getSerializableExtra("todo");
        // The order of the tabs fixes the child indexes used later: index 1 is the IM tab updated
        // by refershIM, and index 3 is the settings tab marked by checkCallBack.
        addTab(R.string.to_do_tab, R.drawable.tab_item_1, TodoFrg.class, TodoFrg.buildBUndle(todo));
        addTab(R.string.im_session_tab, R.drawable.tab_item_2, IMSessionFrg.class);
        addTab(R.string.customers_tab, R.drawable.tab_item_3, CustomerFrg.class);
        addTab(R.string.setting_tab, R.drawable.tab_item_4, SettingFrg.class);
        initJPush(this);
        UpdateSysDict.getInstance().updateSys(this);
        // This activity is passed as the callback, so the result arrives in checkCallBack.
        CheckVersionUp.getInstance().checkUp(this, this);
    }

    private void initJPush(Context context) {
        AccountInfo account = App.getInstance().getAccount();
        // With no stored account, no alias is set. Otherwise the account's phone number becomes
        // the push alias, and the result code is only logged: 0 as success, 6002 as timeout, and
        // any other value with its code.
        if (account != null)
            JPushInterface.setAlias(context, account.phone, new TagAliasCallback() {
                @Override
                public void gotResult(int code, String alias, Set<String> tags) {
                    switch (code) {
                        case 0:
                            Log.i(TAG, "Set alias success!!!");
                            break;

                        case 6002:
                            Log.i(TAG, "Failed to set alias due to timeout!!!");
                            break;

                        default:
                            Log.i(TAG, "Failed to set alias by code + " + code + "!!!");
                            break;
                    }
                }
            });
    }

    /**
     * 添加标签
     *
     * @param title 标签名
     * @param res   图标
     */
    private void addTab(int title, int res, Class<?> cls, Bundle bundle) {
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(getString(title));
        View tabView = LayoutInflater.from(this).inflate(R.layout.item_tab_view, mTabHost.getTabWidget(), false);
        // A width of zero with weight 1 makes every tab take an equal share of the tab bar.
        tabView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView name_tv = (TextView) tabView.findViewById(R.id.title);
        ImageView icon_img = (ImageView) tabView.findViewById(R.id.icon);
        name_tv.setText(getString(title));
        icon_img.setImageResource(res);
        tabSpec.setIndicator(tabView);
        mTabHost.addTab(tabSpec, cls, bundle);
    }

    private void addTab(int title, int res, Class<?> cls) {
        // Tabs added through this overload get no fragment arguments.
        addTab(title, res, cls, null);
    }

    @Override
    public void checkCallBack(UpVersionResult.Version result) {
        if (result != null) {
            // The dialog and the red marker appear only when a result arrived and the version
            // checker's flag says a newer version exists.
            if (CheckVersionUp.getInstance().hasNewVersion) {//显示小红点
                new CheckVersionDialog(result).show(getSupportFragmentManager(), "up_dialog");
                View v = mTabHost.getTabWidget().getChildAt(3);
                if (v != null) {
                    ImageView new_iv = (ImageView) v.findViewById(R.id.new_iv);
                    new_iv.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // A back key-down is consumed here, because exit always returns true, so the default
            // back handling does not run for it.
            return exit();
        }
        return super.dispatchKeyEvent(event);
    }

    private long lasttime = 0;

    /**
     * The first press stores the time and shows a toast; a second press less than 2000 ms later
     * finishes the activity. Example: presses at 10000 and 11500 ms finish it, while presses at
     * 10000 and 12500 ms only show the toast again and reset the stored time to 12500.
     */
    private boolean exit() {
        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
        if (currentTimeMillis - lasttime < 2000) {
            finish();
        } else {
            Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
            lasttime = currentTimeMillis;
        }
        return true;
    }

    @Override
    public void refershIM(int number) {
        View tabChangeView = mTabHost.getTabWidget().getChildAt(1);
        TextView show_new_message = (TextView) tabChangeView.findViewById(R.id.show_new_message);
        // Counts above zero are shown, capped as text at 99+: 5 shows "5", 99 shows "99" and 100
        // shows "99+". Zero or a negative count hides the badge.
        if (number>0) {
            show_new_message.setVisibility(View.VISIBLE);
            if (number < 100) {
                show_new_message.setText(String.valueOf(number));
            } else {
                show_new_message.setText("99+");
            }
        } else {
            show_new_message.setVisibility(View.GONE);
        }
    }
}
