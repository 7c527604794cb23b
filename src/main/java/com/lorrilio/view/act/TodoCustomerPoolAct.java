package com.lorrilio.view.act;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrilio.bean.ConditionsResult;
import com.lorrilio.bean.LoginResult;
import com.lorrilio.bean.LoginResult.ProInfo;
import com.lorrilio.bean.LoginResult.ProTiXing;
import com.lorrilio.bean.LoginResult.SortTiXing;
import com.lorrilio.bean.LoginResult.TodoInfo;
import com.lorrilio.view.App;
import com.lorrilio.view.R;
import com.lorrilio.view.base.BaseFragAct;
import com.lorrilio.view.frg.TodoCustomerPoolFrg;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.widget.PopupView;
import com.lorrilio.view.widget.TabChangeView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 待办 客户池
 *
 */
public class TodoCustomerPoolAct extends BaseFragAct implements
		PopupWindow.OnDismissListener, PopupView.OnPopupShowLintener,
		TabChangeView.OnTabClickListener {

	//标题
	private View v_title;
	private TextView tv_title;
	private ImageView iv_title;
	private PopupView popupView;
	private PopupWindow popupWindow;
	private TabChangeView tab_cv;

	private ImageView btn_left;
	
	private FragmentTabHost mTabHost;
	
	private LoginResult.TodoInfo todo;
	/**
	 * Maps tab tag to fragment; it is filled as fragments attach and read by onItemClick to reach
	 * the fragment of the selected tab.
	 */
	private HashMap<String,Fragment> frgs;

	@Override
	public void onAttachFragment(Fragment fragment) {
		if(frgs == null){
			frgs = new HashMap<String,Fragment>();
		}
		// Keeps the first fragment seen for a tag, so a later fragment with the same tag does not
		// replace it.
		if(!frgs.containsKey(fragment.getTag())){
			frgs.put(fragment.getTag(), fragment);
		}
		super.onAttachFragment(fragment);
	}
	
	@Override
	protected int contentView() {
		return R.layout.act_todo_customer_pool;
	}

	@Override
	protected boolean titleBarVisible() {
		return true;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		
		Intent i = getIntent();
		// With no intent nothing is set up, and the views and the tab host stay null.
		if(i != null){
			todo = (TodoInfo) i.getSerializableExtra("todo");
			v_title = findViewById(R.id.v_title);
			tv_title = (TextView) findViewById(R.id.tv_title);
			iv_title = (ImageView) findViewById(R.id.iv_title);
			iv_title.setImageResource(R.drawable.icon_r_down);
			iv_title.setVisibility(View.VISIBLE);
			v_title.setOnClickListener(this);
			
			btn_left = (ImageView) findViewById(R.id.btn_left);
			btn_left.setVisibility(View.VISIBLE);
			btn_left.setOnClickListener(this);
			
			mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
			// Must run before addTab in initView, since tabs can only be added after setup.
			mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
			
			tab_cv = (TabChangeView) findViewById(R.id.tab_cv);
			tab_cv.setOnTabClickListener(this);
			
			// Runs after tv_title and tab_cv are assigned, because it writes to both.
			refreshTitle();
			
			initPopupWindow();
			
			initView();
			
		}
	}
	
	private void initView(){
		// Tab index 0 holds tag "10" and index 1 holds "9"; onItemClick and updateTab map indices
		// to tags by this order.
		mTabHost.addTab(mTabHost.newTabSpec("10").setIndicator("10"), TodoCustomerPoolFrg.class, TodoCustomerPoolFrg.buildBundle("10"));
		mTabHost.addTab(mTabHost.newTabSpec("9").setIndicator("9"), TodoCustomerPoolFrg.class, TodoCustomerPoolFrg.buildBundle("9"));
	}
	
	/**
	 * 刷新标题项目和tab条件的数量
	 */
	private void refreshTitle(){
		if(todo == null){
			todo = App.getInstance().getTodoInfo();
		}
		String pro_code = App.getInstance().getProCode();
		// If the current project code has no entry, the title keeps whatever text it had.
		ProInfo pro = todo.pro_list.get(pro_code);
		if(pro != null){
			tv_title.setText(pro.name);
		}
		ArrayList<ConditionsResult> items = new ArrayList<ConditionsResult>();
		SortTiXing sort;
		ConditionsResult res;
		// Count stays 0 unless the category holds an entry for the current project; for example,
		// data {code → cnt 3} gives 3.
		res= new ConditionsResult();
		res.key = "";
		res.value = "待跟进";
		res.count = 0;
		sort = todo.tixing.dai_gen_jin;
		if(sort != null){
			res.count = 0;
			if(!OtherUtils.isMapEmpty(sort.data)){
				ProTiXing t = sort.data.get(pro_code);
				if(t != null){
					res.count = t.cnt;
				}
			}
		}
		// Items are added in tab order, "待跟进" first and "抢客" second, so strip positions match tab
		// indices.
		items.add(res);
		res= new ConditionsResult();
		res.key = "";
		res.value = "抢客";
		res.count = 0;
		sort = todo.tixing.ke_hu_chi;
		if(sort != null){
			res.count = 0;
			if(!OtherUtils.isMapEmpty(sort.data)){
				ProTiXing t = sort.data.get(pro_code);
				if(t != null){
					res.count = t.cnt;
				}
			}
		}
		items.add(res);
		
		tab_cv.setList(items);
	}
	
	/**
	 * 初始化popupWindow
	 */
	private void initPopupWindow(){
		popupView = new PopupView(mContext, this);
		// Full screen and focusable; with the background drawable set below, a touch outside the
		// popup or the back key can close it.
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // ARGB colour: alpha 0x55 over black, a dim overlay behind the popup content.
        ColorDrawable dw = new ColorDrawable(0x55000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOnDismissListener(this);
    }

	@Override
	public void onFrameClick() {
		if(popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
	}

	@Override
	public void onItemClick() {
		if(popupWindow != null){
			if(popupWindow.isShowing()){
				popupWindow.dismiss();
			}
			
			refreshTitle();
			Fragment fragment = null;
			// Chooses the fragment by tab index, using the tag order from initView.
			if(mTabHost.getCurrentTab() == 0){
				fragment = frgs.get("10");
			}else if(mTabHost.getCurrentTab() == 1){
				fragment = frgs.get("9");
			}
			if(fragment != null){
				// 换了项目：从第一行重新取
				((TodoCustomerPoolFrg)fragment).start = 0;
				((TodoCustomerPoolFrg)fragment).requestData(true);
			}
		}
	}

	@Override
	public void onDismiss() {
		popupWindow.dismiss();
		// Turns the title arrow back from 180° to 0°, undoing the turn made in showPopupWindow.
		iv_title.startAnimation(OtherUtils.anim(-180.0f, 0.0f));
	}
	
	@Override
	public void onTabClick(int position,String key) {
		// The position from TabChangeView is used directly as the tab index, so both must list
		// tabs in the same order.
		mTabHost.setCurrentTab(position);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btn_left){
			finish();
		}else if(id == R.id.v_title){
			// A title tap while the popup is showing does nothing.
			if (popupWindow != null && popupWindow.isShowing()) {
				return;
			}
			showPopupWindow();
		}
		// Runs for every click, after the local handling.
		super.onClick(v);
	}
	
	/**
	 * 弹出titlebar list
	 */
	private void showPopupWindow(){
		if(popupWindow != null){
			if(popupWindow.isShowing()){
				popupWindow.dismiss();
			}else{
				if(popupView != null && todo != null){
					popupView.initView(todo);
					popupWindow.showAsDropDown(v_title);
					iv_title.startAnimation(OtherUtils.anim(0.0f, 180.0f));
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public static final int REFSH_LIST = 99;
	
	/**
	 * Lowers by one both the category total and the current project's count for the current tab's
	 * category, then redraws the strip; for example, a project cnt of 5 shows 4 afterwards.
	 */
	public void updateTab() {
		if(mTabHost.getCurrentTab() == 0){
			SortTiXing sort = todo.tixing.dai_gen_jin;
			sort.cnt -- ;
			String pro_code = App.getInstance().getProCode();
			if(!OtherUtils.isMapEmpty(sort.data)){
				ProTiXing t = sort.data.get(pro_code);
				if(t != null){
					t.cnt -- ;
					// The objects were already changed in place, so the put and the reassignment
					// store the same references again.
					sort.data.put(pro_code, t);
					todo.tixing.dai_gen_jin = sort;
				}
			}
		}else if(mTabHost.getCurrentTab() == 1){
			SortTiXing sort = todo.tixing.ke_hu_chi;
			sort.cnt -- ;
			String pro_code = App.getInstance().getProCode();
			if(!OtherUtils.isMapEmpty(sort.data)){
				ProTiXing t = sort.data.get(pro_code);
				if(t != null){
					t.cnt -- ;
					sort.data.put(pro_code, t);
					todo.tixing.ke_hu_chi = sort;
				}
			}
		}
		refreshTitle();
	}
}
