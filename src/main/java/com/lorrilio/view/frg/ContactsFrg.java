/*
 * Shows a selectable, letter-indexed contact list whose source is picked by the "type" argument:
 * type "1" reads contacts off the device in a background task, and type "2" fetches customer phone
 * entries from the server for the current project code. Each source is sorted with this fragment's
 * own comparator, cached in contacts_import or contacts_export, and handed to the adapter. Typing
 * in the search box points the adapter at a filtered list, and clearing the box points it back at
 * the cache. Item clicks and each text change report the currently selected entries to the host
 * activity through OnSelectCallBack. The filtered lists hold the same ContactsInfo objects as the
 * caches, so a selection flag toggled during a search is still set after the search is cleared.
 */
package com.lorrilio.view.frg;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilio.asyncTask.AsyncDialog;
import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.bean.ContactsInfo;
import com.lorrilio.bean.CustomerTel;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.Command;
import com.lorrilio.view.App;
import com.lorrilio.view.R;
import com.lorrilio.view.adapter.ContactsAdapter;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.utils.Cn2Spell;
import com.lorrilio.view.utils.ContactUtil;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.widget.ClearEditText;
import com.lorrilio.view.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

/**
 * The fragment is its own item-click, text, comparator, side-bar and touch listener, so all list,
 * search and index events meet in this one class.
 */
public class ContactsFrg extends BaseFrg implements AdapterView.OnItemClickListener,
		TextWatcher, Comparator<ContactsInfo>, SideBar.OnTouchingLetterChangedListener,
		View.OnTouchListener {

	private ClearEditText search_key_et;
	private ListView list;
	private FrameLayout layout;

	private String type;// 1:导入手机通讯录；2:导出客户；
	private ContactsAdapter mAdapter;
	/**
	 * Replaced wholesale when the device load finishes, and reassigned from the adapter only while
	 * no search key is set, because during a search the adapter holds a filtered subset.
	 */
	private ArrayList<ContactsInfo> contacts_import = new ArrayList<ContactsInfo>();
	/**
	 * Server-side counterpart of contacts_import, kept under the same rule: it is written only
	 * when the adapter shows the full list.
	 */
	private ArrayList<ContactsInfo> contacts_export = new ArrayList<ContactsInfo>();
	/**
	 * Last search text; it stays null until the first text change, which TextUtils.isEmpty treats
	 * the same as an empty key.
	 */
	private String etkey;

	private SideBar sideBar;
	private TextView dialog;

	/**
	 * Stays null when the host activity does not implement OnSelectCallBack, so every call site
	 * checks it first.
	 */
	private OnSelectCallBack callBack;

	public interface OnSelectCallBack {
		void onSelect(String tag, ArrayList<ContactsInfo> contacts);
	}
	
	/**
	 * The type read back in initView must be "1" or "2"; any other value sets up the views but
	 * loads nothing.
	 */
	public static Bundle buildBundle(String type){
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		return bundle;
	}

	@Override
	public void onAttach(Activity activity) {
		try {
			// A host that does not implement the interface throws ClassCastException here; it is
			// caught and printed, leaving callBack null instead of failing the attach.
			callBack = (OnSelectCallBack) activity;
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onAttach(activity);
	}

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
		Bundle bundle = getArguments();
		// View binding and loading happen only when arguments are present.
		if (bundle != null) {
			type = bundle.getString("type");
			list = (ListView) findViewById(R.id.lv_only);
			list.setOnItemClickListener(this);
			list.setOnTouchListener(this);
			search_key_et = (ClearEditText) findViewById(R.id.search_key_et);
			search_key_et.addTextChangedListener(this);
			layout = (FrameLayout) findViewById(R.id.layout);
			mAdapter = new ContactsAdapter(mContext, true);
			list.setAdapter(mAdapter);

			sideBar = (SideBar) findViewById(R.id.side_bar);
			dialog = (TextView) findViewById(R.id.dialog);
			sideBar.setTextView(dialog);
			sideBar.setOnTouchingLetterChangedListener(this);
			// The empty-state layout also gets the touch listener, so tapping it closes the
			// keyboard like tapping the list.
			findViewById(R.id.no_content_layout).setOnTouchListener(this);
			if ("1".equals(type)) {
				new GetContactsTask(mContext).execute();
			} else if ("2".equals(type)) {
				requestData();
			}
		}
	}

	/**
	 * 方法功能简述 ：拉取客户联系人列表
	 */
	private void requestData() {
		HashMap<String, String> update = new HashMap<String, String>();
		String pro_code = App.getInstance().getProCode();
		update.put("pro_code", pro_code);
		// The server replies through the Command callback, which fills contacts_export and the
		// adapter, or shows the empty state on failure.
		new NetDataTask(mContext, NetBuilder.getInstance().getNetData(
				NetConst.URL_TARGET.GET_USER_TEL, update),
				new Command() {
					@Override
					public void requestCallback(NetData netData, Exception exception) {
						// A thrown error and a failed response head are handled the same way: show
						// a toast, hide the list frame and show the empty view.
						if (exception != null) {
							ExceptionHandler.toastException(mContext, exception);
							layout.setVisibility(View.GONE);
							findViewById(R.id.no_content_layout)
									.setVisibility(View.VISIBLE);
							return;
						} else if (netData.headInfo.isFailed()) {
							ExceptionHandler.toastException(mContext, netData.headInfo.msg);
							layout.setVisibility(View.GONE);
							findViewById(R.id.no_content_layout)
									.setVisibility(View.VISIBLE);
							return;
						}
						
						CustomerTel tel = (CustomerTel)netData.getExtraObject();
						ArrayList<ContactsInfo> contacts = tel.info;
						if (!OtherUtils.isListEmpty(contacts)) {
							// Each entry gets a sort key before sorting: "#" when pinyin is empty,
							// otherwise the key ContactUtil derives from the pinyin, so the
							// comparator never sees an unassigned key from this path.
							for (ContactsInfo info : contacts) {
								if (TextUtils.isEmpty(info.pinyin)) {
									info.key = "#";
								} else {
									info.key = ContactUtil.getSortKey(info.pinyin);
								}
							}
							// 根据a-z进行排序源数据
							Collections.sort(contacts, ContactsFrg.this);
							// The cache and the adapter now share one list object, so later
							// selection toggles show up in both.
							contacts_export = contacts;
							mAdapter.setList(contacts);
							list.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
						} else {
							// 服务器没有数据
							layout.setVisibility(View.GONE);
							findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
						}
					}
				}).execute();
	}

	/**
	 * Sets isSelect on every row the adapter currently shows, which is only the matches while a
	 * search is active. The type parameter hides the field, so the caller chooses which cache is
	 * written back, and only when no search key is set.
	 */
	public void refreshAdapter(String type, boolean isSelect) {
		for (int i = 0; i < mAdapter.getCount(); i++) {
			ContactsInfo contact = mAdapter.getItem(i);
			contact.isSelect = isSelect;
		}
		mAdapter.notifyDataSetChanged();
		if (TextUtils.isEmpty(etkey)) {
			if ("1".equals(type)) {
				contacts_import = mAdapter.getList();
			} else if ("2".equals(type)) {
				contacts_export = mAdapter.getList();
			}
		}
	}

	/**
	 * Returns the adapter's current list, filtered or full, without regard to selection flags.
	 */
	public ArrayList<ContactsInfo> getSelectList(String type) {
		return mAdapter.getList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// No header view is added to this list, so the click position is used directly as the
		// adapter index.
		ContactsInfo info = mAdapter.getItem(position);
		info.isSelect = !info.isSelect;
		mAdapter.notifyDataSetChanged();
		if (TextUtils.isEmpty(etkey)) {// 如果搜索内容为空，则更新联系人选择效果
			if ("1".equals(type)) {
				contacts_import = mAdapter.getList();
			} else if ("2".equals(type)) {
				contacts_export = mAdapter.getList();
			}
		}
		// The selection is counted from the adapter, so during a search only the selected entries
		// among the matches are reported.
		ArrayList<ContactsInfo> contacts = new ArrayList<ContactsInfo>();// 页面左侧，已选择的人数集合
		for (int i = 0; i < mAdapter.getCount(); i++) {
			ContactsInfo contact = mAdapter.getItem(i);
			if (contact.isSelect) {
				contacts.add(contact);
			}
		}
		if (callBack != null) {
			callBack.onSelect(type, contacts);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// etkey is updated on every change, and refreshAdapter and onItemClick read it to decide
		// whether the adapter holds the full cache.
		etkey = s.toString();
		if (!TextUtils.isEmpty(etkey)) {
			// 如果有关键字，先过滤所有联系人
			ArrayList<ContactsInfo> contacts = new ArrayList<ContactsInfo>();
			int size = 0;
			if ("1".equals(type)) {
				size = OtherUtils.listSize(contacts_import);
				for (int i = 0; i < size; i++) {
					ContactsInfo info = contacts_import.get(i);
					// Device contacts match when the key is a substring of the name, of Cn2Spell's
					// first-spell string for the name, or of the phone. Each test is
					// case-sensitive.
					if (TextUtils.indexOf(info.name, etkey) != -1
							|| Cn2Spell.getFirstSpell(info.name).contains(etkey)
							|| info.phone.contains(etkey)) {
						contacts.add(info);
					}
				}
			} else if ("2".equals(type)) {
				size = OtherUtils.listSize(contacts_export);
				for (int i = 0; i < size; i++) {
					ContactsInfo info = contacts_export.get(i);
					// A contact without pinyin (key "#") is matched by name and phone only.
					if (info.pinyin != null && TextUtils.indexOf(info.pinyin.toUpperCase(Locale.getDefault()),
							etkey.toUpperCase(Locale.getDefault())) != -1
							|| TextUtils.indexOf(info.name, etkey) != -1
							|| info.phone.contains(etkey)) {
						contacts.add(info);
					}
				}
			} 
			// 回调页面的左侧，更新已选择人数
			ArrayList<ContactsInfo> infos = new ArrayList<ContactsInfo>();
			for (ContactsInfo info : contacts) {
				if(info.isSelect){
					infos.add(info);
				}
			}
			if(callBack!=null){
				callBack.onSelect(type, infos);
			}
			
			// No matches hides the list frame and replaces the empty-state text with a "not found"
			// message.
			if (OtherUtils.isListEmpty(contacts)) {
				layout.setVisibility(View.GONE);
				((TextView) findViewById(R.id.no_content_tv)).setText("未搜索到联系人");
				findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);

			} else {
				layout.setVisibility(View.VISIBLE);
				findViewById(R.id.no_content_layout).setVisibility(View.GONE);
				mAdapter.setList(contacts);
				mAdapter.notifyDataSetChanged();

			}
		} else {// 如果输入内容为空，恢复到原始缓存
			((TextView) findViewById(R.id.no_content_tv)).setText("暂无数据");
			if ("1".equals(type)) {
				// With an empty cache only the empty view is shown; the list frame's visibility is
				// left as it was.
				if (OtherUtils.listSize(contacts_import) > 0) {
					layout.setVisibility(View.VISIBLE);
					findViewById(R.id.no_content_layout).setVisibility(View.GONE);
					mAdapter.setList(contacts_import);
					mAdapter.notifyDataSetChanged();
				} else {
					findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
				}
			} else if ("2".equals(type)) {
				if (OtherUtils.listSize(contacts_export) > 0) {
					layout.setVisibility(View.VISIBLE);
					findViewById(R.id.no_content_layout).setVisibility(View.GONE);
					mAdapter.setList(contacts_export);
					mAdapter.notifyDataSetChanged();
				} else {
					findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
				}
			}
			
			// 回调页面的左侧，更新已选择人数
			ArrayList<ContactsInfo> contacts = new ArrayList<ContactsInfo>();
			// After a search is cleared, every selected entry in the full cache is reported,
			// including ones selected during the search, since those are the same objects.
			if ("1".equals(type)) {
				int size = OtherUtils.listSize(contacts_import);
				for (int i = 0; i < size; i++) {
					ContactsInfo info = contacts_import.get(i);
					if (info.isSelect) {
						contacts.add(info);
					}
				}
			} else if ("2".equals(type)) {
				int size = OtherUtils.listSize(contacts_export);
				for (int i = 0; i < size; i++) {
					ContactsInfo info = contacts_export.get(i);
					if (info.isSelect) {
						contacts.add(info);
					}
				}
			}
			if(callBack!=null){
				callBack.onSelect(type, contacts);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Entries keyed "#" sort before all others, and the rest are ordered by String.compareTo on
	 * their keys. For example, keys "B", "#", "A" come out as "#", "A", "B". Because compareTo is
	 * case-sensitive, uppercase keys sort before lowercase ones.
	 */
	@Override
	public int compare(ContactsInfo lhs, ContactsInfo rhs) {
		if(lhs.key.equals("#")&&rhs.key.equals("#")){
			return 0;
		}else if(lhs.key.equals("#")){
			return -1;
		}else if(rhs.key.equals("#")){
			return 1;
		}else{
			return lhs.key.compareTo(rhs.key);
		}
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		// 该字母首次出现的位置
		int position = mAdapter.getPositionForSection(s);
		if (position != -1) {
			list.setSelection(position);
		}
	}

	/**
	 * Reads device contacts through AsyncDialog's loading/completed pair: onTaskLoading runs the
	 * read and onTaskCompleted fills the UI.
	 */
	private class GetContactsTask extends AsyncDialog<Void, Void, ArrayList<ContactsInfo>> {
		public GetContactsTask(Context context) {
			super(context);
		}
		@Override
		protected ArrayList<ContactsInfo> onTaskLoading(Void... params) {
			ArrayList<ContactsInfo> contacts = new ArrayList<ContactsInfo>();
			// If reading fails, the empty list created above is returned, so completion shows the
			// empty view rather than failing.
			try {
				contacts = ContactUtil.getContacts(mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return contacts;
		}

		@Override
		protected void onTaskCompleted(ArrayList<ContactsInfo> result) {
			if (OtherUtils.isListEmpty(result)) {
				layout.setVisibility(View.GONE);
				findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
			} else {
				// 根据a-z进行排序源数据
				Collections.sort(result, ContactsFrg.this);
				contacts_import = result;
				mAdapter.setList(result);
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every finger-up on a registered view closes the soft keyboard. The event is consumed
		// only for a view whose id is R.id.layout, so list scrolls and clicks still go through.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			OtherUtils.closeSoftKey(getActivity());
			if (v.getId() == R.id.layout) {
				return true;
			}
		}
		return false;
	}

}
