/*
 * Loads the device contacts in a background task, sorts them by key with "#" entries first, and
 * shows them in a list with a letter side bar. Text typed in the search box filters the loaded
 * contacts in memory and swaps the adapter's list between the full list and the matches. Tapping a
 * row returns that contact in the "contact" extra and finishes. The contacts field is the only
 * full copy; the adapter may hold either it or a filtered list built from it.
 */
package com.lorrilio.view.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilio.asyncTask.AsyncDialog;
import com.lorrilio.bean.ContactsInfo;
import com.lorrilio.view.R;
import com.lorrilio.view.adapter.ContactsAdapter;
import com.lorrilio.view.base.BaseFragAct;
import com.lorrilio.view.utils.ContactUtil;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.widget.ClearEditText;
import com.lorrilio.view.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SearchContactsAct extends BaseFragAct implements TextWatcher, AdapterView.OnItemClickListener, Comparator<ContactsInfo>,
        SideBar.OnTouchingLetterChangedListener, View.OnTouchListener {
    /** 显示首字母 **/
    private TextView dialog;
    /** 搜索条件 **/
    private String etKey;
    /**
     * Holds whichever list is on screen, the full contacts or the latest filtered subset, so
     * positions from clicks and the side bar refer to that list.
     */
    private ContactsAdapter adapter;
    /** 按首字母搜索 **/
    private SideBar sideBar;
    /** 列表展示 **/
    private ListView list_lv;
    /** 搜索内容 **/
    private ClearEditText search_key_et;
    /** 取消按钮 **/
    private TextView cancel_tv;
    /** 填充布局 **/
    private FrameLayout layout;

    /**
     * Full sorted list, set only when the loading task gets a non-empty result; filtering reads it
     * and never changes it.
     */
    private ArrayList<ContactsInfo> contacts;

    @Override
    protected int contentView() {
        return R.layout.frg_contacts;
    }

    @Override
    protected boolean titleBarVisible() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Pan mode moves the window when the keyboard opens rather than resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        search_key_et = (ClearEditText) findViewById(R.id.search_key_et);
        search_key_et.addTextChangedListener(this);
        cancel_tv = (TextView) findViewById(R.id.cancel_tv);
        cancel_tv.setOnClickListener(this);
        cancel_tv.setVisibility(View.VISIBLE);

        list_lv = (ListView) findViewById(R.id.lv_only);
        list_lv.setOnItemClickListener(this);
        layout = (FrameLayout) findViewById(R.id.layout);
        layout.setOnTouchListener(this);
        sideBar = (SideBar) findViewById(R.id.side_bar);
        sideBar.setOnTouchingLetterChangedListener(this);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        adapter = new ContactsAdapter(this, false);
        list_lv.setAdapter(adapter);

        // Until this task completes, contacts is not set, so typing finds no matches.
        new GetContactsTask(mContext).execute();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The contact comes from the adapter, so a tap on a filtered list returns the right entry.
        ContactsInfo contact = adapter.getItem(position);
        Intent i = new Intent();
        i.putExtra("contact", contact);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        etKey = search_key_et.getEditableText().toString();
        if (!TextUtils.isEmpty(etKey)) {
            ArrayList<ContactsInfo> infos = new ArrayList<ContactsInfo>();
            for (int i = 0; i < OtherUtils.listSize(contacts); i++) {
                ContactsInfo info = contacts.get(i);
                // A contact matches when the key appears in its name, its first spell or its
                // phone, compared as typed; e.g. key "13" matches every phone containing "13".
                if (TextUtils.indexOf(info.name, etKey) != -1 || info.getFirstSpell().contains(etKey) || info.phone.contains(etKey))
                    infos.add(info);
            }

            if (OtherUtils.listSize(infos) > 0) {
                layout.setVisibility(View.VISIBLE);
                this.findViewById(R.id.no_content_layout).setVisibility(View.GONE);
                adapter.setList(infos);
                adapter.notifyDataSetChanged();
            } else {
                layout.setVisibility(View.GONE);
                ((TextView) this.findViewById(R.id.no_content_tv)).setText("未搜索到联系人");
                findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);

            }
        } else {
            ((TextView) this.findViewById(R.id.no_content_tv)).setText(mContext.getString(R.string.layout_no_content));
            // With an empty key the full list is shown again, and the no-content view only when
            // there are no contacts at all.
            if (!OtherUtils.isListEmpty(contacts)) {
                layout.setVisibility(View.VISIBLE);
                findViewById(R.id.no_content_layout).setVisibility(View.GONE);
                adapter.setList(contacts);
                adapter.notifyDataSetChanged();
            } else {
                findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cancel_tv:
            finish();
            break;
        }
        // The base class also receives every click, including cancel.
        super.onClick(v);
    }

    /**
     * 联系人加载
     * 
     * @ClassName: GetContactsTask
     * @Description: 联系人加载
     */
    public class GetContactsTask extends AsyncDialog<Void, Void, ArrayList<ContactsInfo>> {

        public GetContactsTask(Context context) {
            super(context);
        }

        @Override
        protected ArrayList<ContactsInfo> onTaskLoading(Void... params) {
            ArrayList<ContactsInfo> infos = new ArrayList<ContactsInfo>();
            try {
                // Any exception is logged and the empty list is returned, so completion shows the
                // no-content view.
                infos = ContactUtil.getContacts(SearchContactsAct.this.mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return infos;
        }

        @Override
        protected void onTaskCompleted(ArrayList<ContactsInfo> result) {
            if (OtherUtils.isListEmpty(result)) {
                layout.setVisibility(View.GONE);
                findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
            } else {
                // Sorting before storing means the adapter and every later filter pass see the
                // same order.
                Collections.sort(result, SearchContactsAct.this);
                contacts = result;
                adapter.setList(result);
                adapter.notifyDataSetChanged();

            }
        }
    }

    /**
     * 排序
     */
    @Override
    public int compare(ContactsInfo lhs, ContactsInfo rhs) {
        // Keys equal to "#" sort before all others, and the rest use String order; e.g. keys "B",
        // "#", "A" become "#", "A", "B".
        if (lhs.key.equals("#") && rhs.key.equals("#"))
            return 0;
        if (lhs.key.equals("#"))
            return -1;
        if (rhs.key.equals("#"))
            return 1;
        return lhs.key.compareTo(rhs.key);
    }

    /**
     * 滚动条
     */
    @Override
    public void onTouchingLetterChanged(String s) {
        // The adapter gives -1 when no row has this letter, and the list is then left where it is.
        int position = adapter.getPositionForSection(s);

        if (position != -1) {
            list_lv.setSelection(position);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On finger up the keyboard is closed; the container consumes the touch, and any other
        // view returns false so it still handles the event.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            OtherUtils.closeSoftKey((Activity) mContext);
            switch (v.getId()) {
            case R.id.layout:
                return true;
            }
        }
        return false;
    }
}
