package com.lorrilio.view.frg;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.bean.AccountInfo;
import com.lorrilio.bean.LoginResult;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.Command;
import com.lorrilio.prefs.Preferences;
import com.lorrilio.view.App;
import com.lorrilio.view.Cfg;
import com.lorrilio.view.R;
import com.lorrilio.view.act.FragmentSingleAct;
import com.lorrilio.view.act.MainActivity;
import com.lorrilio.view.act.TodoCustomerPoolAct;
import com.lorrilio.view.adapter.AchievementPageAdapter;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.utils.TimeUtil;
import com.lorrilio.view.widget.AutoScrollViewPagerDot;
import com.lorrilio.view.widget.PopupView;
import com.lorrilio.view.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;

public class TodoFrg extends BaseFrg implements PullToRefreshView.OnHeaderRefreshListener, ViewPager.OnPageChangeListener, 
		PopupWindow.OnDismissListener, PopupView.OnPopupShowLintener, Command{
	
	private MainActivity parent;
	private PullToRefreshView pull_refresh_view;
	private ViewPager page_v;
	private AutoScrollViewPagerDot autoScrollViewDot;
	private View dai_gen_jin_layout, yu_qi_layout, ding_shi_layout, v_title;
	private TextView dai_gen_jin_tv, yu_qi_tv, ding_shi_tv, tv_title;
	private PopupView popupView;
	private PopupWindow popupWindow;
	private ImageView iv_title;

	public static Bundle buildBUndle(LoginResult.TodoInfo todo) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("todo", todo);
		return bundle;
	}

	@Override
	public void onResume() {
		// Every resume starts a network request, so the counters refresh after returning from any
		// screen.
		requestData(); 
		super.onResume();
	}
	
	@Override
	protected int contentView() {
		return R.layout.frg_todo;
	}

	@Override
	protected boolean titleBarVisible() {
		return true;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		parent = (MainActivity) getActivity();
		if (bundle!=null) {
			setTitleBarBg(getResources().getColor(R.color.color_dd5555));
			tv_title = (TextView) findViewById(R.id.tv_title);
			tv_title.setTextColor(getResources().getColor(android.R.color.white)); 
			initTitleBar(false, "案场管家", R.drawable.icon_addcustomer);
			pull_refresh_view = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
			pull_refresh_view.setOnHeaderRefreshListener(this);
			pull_refresh_view.setRefreshHeaderState(true);
			pull_refresh_view.setRefreshFooterState(false);
			page_v = (ViewPager) findViewById(R.id.page_v);
			page_v.setOnPageChangeListener(this);
			page_v.setAdapter(new AchievementPageAdapter(getChildFragmentManager()));
			// Keeps all three achievement pages alive, so refershFragmentData can find them among
			// the child fragments.
			page_v.setOffscreenPageLimit(3); 
			autoScrollViewDot = (AutoScrollViewPagerDot) findViewById(R.id.autoScrollViewDot);
			// Three dots, one per achievement page.
			autoScrollViewDot.initView(3);
			autoScrollViewDot.setCurrentPage(0);
			dai_gen_jin_layout = findViewById(R.id.dai_gen_jin_layout);
			dai_gen_jin_tv = (TextView) findViewById(R.id.dai_gen_jin_tv);
			dai_gen_jin_layout.setOnClickListener(this);
			yu_qi_layout = findViewById(R.id.yu_qi_layout);
			yu_qi_tv = (TextView) findViewById(R.id.yu_qi_tv);
			yu_qi_layout.setOnClickListener(this);
			ding_shi_layout = findViewById(R.id.ding_shi_layout);
			ding_shi_tv = (TextView) findViewById(R.id.ding_shi_tv);
			ding_shi_layout.setOnClickListener(this);
			v_title = findViewById(R.id.v_title);
			tv_title = (TextView) findViewById(R.id.tv_title);
			iv_title = (ImageView) findViewById(R.id.iv_title);
			iv_title.setImageResource(R.drawable.icon_w_down);
			iv_title.setVisibility(View.VISIBLE);
			v_title.setOnClickListener(this);
			initPopupWindow(); 
			initRemindMessage(); 
			// Filling the pages waits 100 ms so the pager can add its child fragments; if none
			// exist yet, refershFragmentData returns and the pages stay empty until a reply
			// arrives.
			new Handler().postDelayed(new Runnable() {  
				@Override
				public void run() {
					refershFragmentData();
				}
			}, 100);  
			
		}
	}

	private void initPopupWindow() { 
		popupView = new PopupView(mContext, this); 
		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		// Translucent dark backdrop behind the full-screen popup.
		ColorDrawable dw = new ColorDrawable(0x55000000);  
		popupWindow.setBackgroundDrawable(dw); 
		popupWindow.setOnDismissListener(this); 
	}


	private void initRemindMessage() { 
		if(parent.todo==null) {
			getCacheTodoInfo();  
			if(parent.todo==null)   return; 
		}
		HashMap<String, LoginResult.ProInfo> pro_list = parent.todo.pro_list;
		if (OtherUtils.isMapEmpty(pro_list)) {
			return;
		}
		Object[] keySet = pro_list.keySet().toArray();
		AccountInfo account = App.getInstance().getAccount();
		String pro_code = account.pro_code;
		// If the saved project is not in the list, the first key of the HashMap is used (its
		// iteration order, not any sort) and saved to App and the cache so other screens use the
		// same project.
		if (!pro_list.containsKey(pro_code)) {
			pro_code = (String) keySet[0]; // 第一个案场
			account.pro_code = pro_code;
			App.getInstance().account = account;
			Preferences.saveObjectCache(mContext, "account", account);
		}
		LoginResult.ProInfo pInfo = pro_list.get(pro_code);
		tv_title.setText(pInfo.name);
		
		LoginResult.TiXing tixing = parent.todo.tixing;
		int dai_gen_jin_count = 0;
		if(tixing.dai_gen_jin!=null) {
			dai_gen_jin_count = tixing.dai_gen_jin.cnt;
		}
		int yu_qi_count = 0;
		if(tixing.yu_qi!=null) {
			yu_qi_count = tixing.yu_qi.cnt;
		}
		int ding_shi_count = 0;
		if(tixing.ding_shi!=null) {
			ding_shi_count = tixing.ding_shi.cnt;
		}
		int customer_pool = 0;
		if(tixing.ke_hu_chi!=null) {
			customer_pool = tixing.ke_hu_chi.cnt;
		}
		// The first badge adds the ke_hu_chi count to dai_gen_jin, e.g. 30 + 75 = 105, which shows
		// "99+".
		dai_gen_jin_count = dai_gen_jin_count + customer_pool;
		if (dai_gen_jin_count > 0) {
			dai_gen_jin_tv.setVisibility(View.VISIBLE);
			// Counts from 1 to 99 are shown as numbers and 100 or more as "99+"; 0 hides the badge
			// but keeps its space because it is INVISIBLE, not GONE.
			if(dai_gen_jin_count < 100)
				dai_gen_jin_tv.setText(dai_gen_jin_count + "");
			else
				dai_gen_jin_tv.setText("99+");
		} else {
			dai_gen_jin_tv.setVisibility(View.INVISIBLE);
		}
		if (yu_qi_count > 0) {
			yu_qi_tv.setVisibility(View.VISIBLE);
			if(yu_qi_count < 100)
				yu_qi_tv.setText(yu_qi_count + "");
			else
				yu_qi_tv.setText("99+");
		} else {
			yu_qi_tv.setVisibility(View.INVISIBLE);
		}
		if (ding_shi_count > 0) {
			ding_shi_tv.setVisibility(View.VISIBLE);
			if(ding_shi_count < 100)
				ding_shi_tv.setText(ding_shi_count + "");
			else
				ding_shi_tv.setText("99+");
		} else {
			ding_shi_tv.setVisibility(View.INVISIBLE);
		}
	}

	private void getCacheTodoInfo() {
		parent.todo = Preferences.getObjectCache(mContext, "todo", LoginResult.TodoInfo.class);
	}

	protected void refershFragmentData() {
		// Maps child fragments by index to day, week and month, stopping at the first null entry;
		// the casts require those children to be AchieveDetailFrg, and indices above 2 are
		// ignored.
		ArrayList<Fragment> frgs = (ArrayList<Fragment>) getChildFragmentManager().getFragments(); 
		if(OtherUtils.isListEmpty(frgs)) {
			return;
		}
		if(parent.todo==null) {
			return;
		}
		LoginResult.Achieve yeji = parent.todo.yeji;
		for (int i = 0; i < frgs.size(); i++) { 
			Fragment frg = frgs.get(i);
			if (frg == null) {
				return;
			} 
			if (i == 0) {
				((AchieveDetailFrg) frg).initViewData(AchieveDetailFrg.DAY, yeji.day);
			} else if (i == 1) {  
				((AchieveDetailFrg) frg).initViewData(AchieveDetailFrg.WEEK, yeji.week);
			} else if (i == 2) {
				((AchieveDetailFrg) frg).initViewData(AchieveDetailFrg.MONTH, yeji.month);
			}
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		requestData();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) { 
		autoScrollViewDot.setCurrentPage(position);
	}

	@Override
	public void onDismiss() { 
		// Rotates the title arrow back from 180 to 0 degrees after the popup closes.
		popupWindow.dismiss();
		iv_title.startAnimation(OtherUtils.anim(-180, 0));
	}

	@Override
	public void onFrameClick() { 
		if(popupWindow!=null&&popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onItemClick() {
		if(popupWindow!=null) { 
			if(popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			initRemindMessage(); 
			refershFragmentData();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.right_image ) {
			FragmentSingleAct.LaunchAct(mContext, AddCustomerFrg.class);
		} else if (id == R.id.v_title) {
			// The popup and the first two counters need loaded data and do nothing without it;
			// ding_shi_layout needs none because it passes only a constant type.
			if(parent.todo==null) return;
			showPopupWindow();
		} else if(id == R.id.dai_gen_jin_layout) { 
			if(parent.todo==null) return; 
			// 跳到待办客户池
			Intent i = new Intent(mContext, TodoCustomerPoolAct.class);
			i.putExtra("todo", parent.todo);
			startActivity(i);
		} else if(id == R.id.yu_qi_layout) { 
			if(parent.todo==null) return;
			FragmentSingleAct.LaunchAct(mContext, ToDoOverDateFrg.class, ToDoOverDateFrg.buildBundle(parent.todo.tixing.yu_qi));
		} else if(id == R.id.ding_shi_layout) { 
			FragmentSingleAct.LaunchAct(mContext, ToDoCustomerFrg.class, ToDoCustomerFrg.buildBundle(Cfg.TIXING.DING_SHI));
		}
		// super.onClick runs for every id, so BaseFrg still handles its own views.
		super.onClick(v);
	}

	private void showPopupWindow() {
		if(popupWindow==null||popupView==null) {
			return;
		}
		if(popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			popupView.initView(parent.todo);
			// Shows the popup below the title and turns the arrow to 180 degrees; onDismiss turns
			// it back.
			popupWindow.showAsDropDown(v_title);
			iv_title.startAnimation(OtherUtils.anim(0, 180));
		}
	}

	private void requestData() {
		if (App.getInstance().getAccount() == null) { 
			return;
		}
		String phone = App.getInstance().getAccount().phone;
		String pwd = App.getInstance().getAccount().pwd;
		// A new cached thread pool is made for each request, so overlapping refreshes can run at
		// the same time; the reply goes to requestCallback.
		new NetDataTask(mContext, false,
				NetBuilder.getInstance().loginBuilder(phone, pwd, NetConst.URL_TARGET.TODO_INFO),
				this)
				.executeOnExecutor(Executors.newCachedThreadPool());
	}

	@Override
	public void requestCallback(NetData netData, Exception e) {
		// The header is closed and stamped with the current time whatever the outcome.
		pull_refresh_view.onHeaderRefreshComplete(TimeUtil.getCurrentTime("HH:mm"));
		if (e != null) {
			ExceptionHandler.toastException(mContext, e);
		} else if (netData.headInfo.isFailed()) {
			ExceptionHandler.toastException(mContext, netData.headInfo.msg);
		} else {
			LoginResult result = (LoginResult) netData.getExtraObject();
			// A new AccountInfo replaces the stored one: phone and password are copied from the
			// old account, the profile fields come from the reply, and any field not set here
			// keeps its default.
			AccountInfo account = new AccountInfo();
			account.phone = App.getInstance().getAccount().phone; // 用户手机号不变
			account.pwd = App.getInstance().getAccount().pwd;
			account.sex = result.info.sales_info.sex;
			account.name = result.info.sales_info.name;
			account.user_id = result.info.sales_info.id;
			account.headpic = result.info.sales_info.headpic;

			Object[] keySet = OtherUtils.isMapEmpty(result.info.pro_list) ? new Object[] { "" }
					: result.info.pro_list.keySet().toArray(); // 所有案场
			String pro_code = App.getInstance().getAccount().pro_code;
			// Keeps the current project if the reply still lists it, otherwise takes the first
			// key, or "" when the reply lists none.
			if (result.info.pro_list == null || !result.info.pro_list.containsKey(pro_code)) {
				pro_code = (String) keySet[0]; // 第一个案场
			}
			account.pro_code = pro_code;
			App.getInstance().account = account;
			App.getInstance().todo = result.info;
			parent.todo = result.info; 

			Preferences.cleanObjectCache(mContext, "todo");
			Preferences.saveObjectCache(mContext, "account", account);
			Preferences.saveObjectCache(mContext, "todo", result.info);
			
			// Redraws the badges, title and pages from the data just stored.
			initRemindMessage();
			refershFragmentData();
		}
	}
}
