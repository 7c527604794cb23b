/*
 * Lets the user pick contacts on two tabs, import and export, each backed by a ContactsFrg, and
 * then act on the selection. On the import tab, the selected entries are serialized to JSON and
 * handed to ImportContactsFrg inside FragmentSingleAct. On the export tab, the list is written to
 * the device contacts by a background task that reports how many were added. Selections arrive
 * from the fragments through onSelect or from the select-all button, and are kept per tab in
 * select_import and select_export. refreshView redraws the counter and button labels for the
 * current tab.
 */
package com.lorrilio.view.act;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrilio.asyncTask.AsyncDialog;
import com.lorrilio.bean.Contacts;
import com.lorrilio.bean.ContactsInfo;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.view.R;
import com.lorrilio.view.base.BaseFragAct;
import com.lorrilio.view.frg.ContactsFrg;
import com.lorrilio.view.frg.ContactsFrg.OnSelectCallBack;
import com.lorrilio.view.frg.ImportContactsFrg;
import com.lorrilio.view.utils.ContactUtil;
import com.lorrilio.view.utils.OtherUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactsAct extends BaseFragAct implements OnSelectCallBack
{
	/**
	 * These serve both as tab tags and as the type argument for ContactsFrg, onSelect and
	 * refreshAdapter. FragmentTabHost tags each fragment with its tab tag, which is how currentFrg
	 * finds them in mfragment.
	 */
	public final static String IMPORT = "1";
	public final static String EXPORT = "2";
	private LinearLayout bar_layout;
	private FragmentTabHost mTabHost;
	private ImageView left_iv;
	private TextView right_tv;
	private TextView select;
	private TextView finish;
	/**
	 * Only the right_tv button toggles this. It drives that button's label: "全不选" while true and
	 * "全选" while false.
	 */
	private boolean is_all_select_import;
	private boolean is_all_select_export;
	/**
	 * Filled in onAttachFragment and keyed by fragment tag. The first fragment for each tag is
	 * kept and later ones with the same tag are ignored.
	 */
	private HashMap<String,Fragment> mfragment=new HashMap<String, Fragment>();

	@Override
    public void onAttachFragment(Fragment fragment) {
		if(!mfragment.containsKey(fragment.getTag()))
		{
			mfragment.put(fragment.getTag(), fragment);
		}
	    super.onAttachFragment(fragment);
    }
	
	private ArrayList<ContactsInfo> select_import = new ArrayList<ContactsInfo>();
	private ArrayList<ContactsInfo> select_export = new ArrayList<ContactsInfo>();

	@Override
	protected int contentView()
	{
		return R.layout.act_contacts;
	}

	@Override
	protected boolean titleBarVisible()
	{
		return false;
	}

	@Override
	protected void initView(Bundle savedInstanceState)
	{
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		left_iv = (ImageView) findViewById(R.id.back_btn);
		left_iv.setOnClickListener(this);

		right_tv = (TextView) findViewById(R.id.right_tv);
		right_tv.setOnClickListener(this);

		select = (TextView) findViewById(R.id.select_tv);

		finish = (TextView) findViewById(R.id.finish);
		finish.setOnClickListener(this);

		initView();
		refreshView();
	}

	private void initView()
	{
		bar_layout = (LinearLayout) findViewById(R.id.bar_layout);
		int count = bar_layout.getChildCount();
		// Each bar child stores its index as its tag, matching the order of the tabs added below,
		// so the click handler can switch tabs by index. Only the first child starts selected.
		for (int i = 0; i < count; i++)
		{
			View v = bar_layout.getChildAt(i);
			v.setTag(i);
			v.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					int position = (Integer) v.getTag();
					// Tapping the tab that is already shown does nothing.
					if (mTabHost.getCurrentTab() != position)
					{
						barTabClick(position);
					}
				}
			});
			if (i == 0)
			{
				((TextView) v).setSelected(true);
			}
		}

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// Tab 0 is import and tab 1 is export; refreshView, onClick and currentFrg all depend on
		// this order.
		mTabHost.addTab(mTabHost.newTabSpec(IMPORT).setIndicator(IMPORT),
				ContactsFrg.class, ContactsFrg.buildBundle(IMPORT));
		mTabHost.addTab(mTabHost.newTabSpec(EXPORT).setIndicator(EXPORT),
				ContactsFrg.class, ContactsFrg.buildBundle(EXPORT));
	}

	private void refreshView()
	{
		if (mTabHost.getCurrentTab() == 0)
		{
			// Shows the selected count for the current tab; for example, 3 entries gives
			// "已选3个联系人".
			select.setText("已选" + OtherUtils.listSize(select_import)
					+ "个联系人");
			finish.setText("立即导入");
			if (is_all_select_import)
			{
				right_tv.setText("全不选");
			}else{
				right_tv.setText("全选");
			}
		}
		else if (mTabHost.getCurrentTab() == 1)
		{
			select.setText("已选" + OtherUtils.listSize(select_export)
					+ "个联系人");
			finish.setText("立即导出");
			if (is_all_select_export)
			{
				right_tv.setText("全不选");
			}else{
				right_tv.setText("全选");
			}
		}
	}

	private void barTabClick(int position)
	{
		mTabHost.setCurrentTab(position);
		// This must run after setCurrentTab so the highlight and labels follow the new tab.
		textViewStateChange();
		refreshView();
	}

	private void textViewStateChange()
	{
		TextView daoru = (TextView) bar_layout.findViewById(R.id.daoru);
		TextView daochu = (TextView) bar_layout.findViewById(R.id.daochu);
		if (mTabHost.getCurrentTab() == 0)
		{
			daoru.setSelected(true);
			daochu.setSelected(false);
		}
		else
		{
			daoru.setSelected(false);
			daochu.setSelected(true);
		}
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.back_btn)
		{
			this.finish();
		}
		else if (id == R.id.right_tv)
		{// 全选 / 全不选
			if (mTabHost.getCurrentTab() == 0)
			{
				is_all_select_import = !is_all_select_import;
				
				// The fragment is first told to mark all or none. When selecting all, its
				// selection list becomes the new import selection; otherwise an empty list
				// replaces it.
				currentFrg().refreshAdapter(IMPORT, is_all_select_import);
				if(is_all_select_import)
				{
					select_import=currentFrg().getSelectList(IMPORT);
				}else{
					select_import=new ArrayList<ContactsInfo>();
				}
				select.setText("已选" + OtherUtils.listSize(select_import)
						+ "个联系人");
			}
			else if (mTabHost.getCurrentTab() == 1)
			{
				is_all_select_export = !is_all_select_export;

				currentFrg().refreshAdapter(EXPORT, is_all_select_export);
				if(is_all_select_export)
				{
					select_export=currentFrg().getSelectList(EXPORT);
				}else{
					select_export=new ArrayList<ContactsInfo>();
				}
				select.setText("已选" + OtherUtils.listSize(select_export)
						+ "个联系人");
			}
			refreshView();
		}
		else if (id == R.id.finish)
		{
			ArrayList<ContactsInfo> contacts = new ArrayList<ContactsInfo>();
			if (mTabHost.getCurrentTab() == 0)
			{
				contacts = select_import;
			}
			else if (mTabHost.getCurrentTab() == 1)
			{
				contacts = select_export;
			}

			ArrayList<Contacts> users = new ArrayList<Contacts>();
			// Only entries with isSelect set are sent, with all whitespace removed from name and
			// phone, so "Ann Lee" becomes "AnnLee".
			for (ContactsInfo contact : contacts)
			{
				if (contact.isSelect)
				{
					Contacts c = new Contacts();
					c.name = contact.name.replaceAll("\\s*", "");
					c.phone = contact.phone.replaceAll("\\s*", "");
					users.add(c);
				}
			}
			// An empty result shows a prompt for the current tab and returns early, which skips
			// super.onClick.
			if (OtherUtils.isListEmpty(users))
			{
				String str = "";
				if (mTabHost.getCurrentTab() == 0)
				{
					str = "请选择联系人";
				}
				else if (mTabHost.getCurrentTab() == 1)
				{
					str = "请选择客户";
				}
				ExceptionHandler.toastException(mContext, str);
				return;
			}

			if (mTabHost.getCurrentTab() == 0)
			{
				String user_json = new Gson().toJson(users);
				FragmentSingleAct.LaunchAct(mContext,
						ImportContactsFrg.class,
						ImportContactsFrg.buildBundle(user_json));
			}
			else if (mTabHost.getCurrentTab() == 1)
			{
				// The task receives the whole select_export list, not the filtered users list
				// built above.
				new SaveToContactsTask(this, select_export)
						.execute();
			}
		}
		super.onClick(v);
	}

	private ContactsFrg currentFrg()
	{
		// Returns null when no fragment has attached yet. Otherwise tab 1 maps to the EXPORT
		// fragment and any other index to the IMPORT fragment.
		return OtherUtils.isMapEmpty(mfragment) ? null
				: (mTabHost.getCurrentTab()==0? (ContactsFrg)mfragment.get(IMPORT):(mTabHost.getCurrentTab()==1? (ContactsFrg)mfragment.get(EXPORT):(ContactsFrg)mfragment.get(IMPORT)));
	}

	@Override
	public void onSelect(String type, ArrayList<ContactsInfo> contacts)
	{
		if (TextUtils.equals(type, IMPORT))
		{
			select_import = contacts;
		}
		else if (TextUtils.equals(type, EXPORT))
		{
			select_export = contacts;
		}
		// The counter is updated even when the callback's type is not the tab currently shown.
		select.setText("已选" + OtherUtils.listSize(contacts) + "个联系人");
	}

	private class SaveToContactsTask extends AsyncDialog<Void, Void, Integer>
	{
		ArrayList<ContactsInfo> contacts;

		public SaveToContactsTask(Context context,
				ArrayList<ContactsInfo> contacts)
		{
			super(context);
			this.contacts = contacts;
		}

		@Override
		protected Integer onTaskLoading(Void... params)
		{
			// If an exception stops the loop, the count reached so far is still returned.
			int count = 0;
			try
			{
				int size = OtherUtils.listSize(contacts);
				for (int i = 0; i < size; i++)
				{
					ContactsInfo info = contacts.get(i);
					// The device contacts are read again for every entry. A contact is added and
					// counted only when phoneNumNotIn returns true.
					if (ContactUtil.phoneNumNotIn(
							ContactUtil.getContacts(mContext), info.name,
							info.phone))
					{
						ContactUtil.addContacts(mContext, info.name, info.phone);
						count++;
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return count;
		}

		@Override
		protected void onTaskCompleted(Integer result)
		{
			// Failures are the list size minus the number added. For 5 entries with 3 added, the
			// message is "3个客户添加成功,2个客户添加失败".
			int size = OtherUtils.listSize(contacts) - result;
			ExceptionHandler.toastException(mContext, result
					+ "个客户添加成功," + size + "个客户添加失败");
		}
	}
}
