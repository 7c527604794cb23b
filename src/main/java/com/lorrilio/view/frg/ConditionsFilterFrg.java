/*
 * Builds an advanced customer filter from five pick rows and two completeness-percentage fields,
 * then opens ConditionFilterResultFrg with it. Clicking a pick row or percentage control launches
 * a chooser for a result. clickView remembers the clicked row and is_m_wsd remembers which field
 * asked, so onActivityResult knows where to write the answer. In each pick row, the second child
 * TextView holds the chosen key as its tag and the label as its text. On search, these keys are
 * gathered into a map under each row's own tag name, along with pro_code and both percentage
 * bounds.
 */
package com.lorrilio.view.frg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrilio.bean.ConditionsResult;
import com.lorrilio.bean.UserDetail;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.view.App;
import com.lorrilio.view.R;
import com.lorrilio.view.act.ChooseConditionsAct;
import com.lorrilio.view.act.FragmentSingleAct;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.utils.CustomerUtil;
import com.lorrilio.view.utils.OtherUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 筛选条件
 * 
 */
public class ConditionsFilterFrg extends BaseFrg{
	/**
	 * Value choosers and the date screen share the first code, so both results go through
	 * updateValue on clickView; the second code is only for completeness presets.
	 */
	private static final int CHOOSE_CONDITIONS_REQUESTCODE = 88;
	private static final int CHOOSE_WSD_REQUESTCODE = 77;
	
	/**
	 * Order matters: onClick reads index 3 as the start-time row and index 4 as the end-time row.
	 */
	private ArrayList<View> value_layouts = new ArrayList<View>();
	
	/**
	 * 资料完成度常用提示
	 */
	private ArrayList<String> wsd = new ArrayList<String>();
	private TextView m_wsd_tv,s_wsd_tv;
	private EditText m_wsd_et,s_wsd_et;
	private ImageView m_wsd_iv,s_wsd_iv;
	/**
	 * True when the last completeness chooser was opened from the m_ field, so its result is
	 * written there; otherwise it goes to the s_ field.
	 */
	private boolean is_m_wsd = false;
	/**
	 * 选择的条目
	 */
	private View clickView;

	@Override
	protected int contentView() {
		return R.layout.frg_condition_filter;
	}

	@Override
	protected boolean titleBarVisible() {
		return true;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		// Pan mode moves the window to keep the focused field visible instead of resizing the
		// layout.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		initTitleBar(true, "高级筛选");
		
		value_layouts.add(findViewById(R.id.m_13_layout));
		value_layouts.add(findViewById(R.id.addsource_layout));
		value_layouts.add(findViewById(R.id.house_str_layout));
		value_layouts.add(findViewById(R.id.start_time_layout));
		value_layouts.add(findViewById(R.id.end_time_layout));
		
		for(int i=0;i<value_layouts.size();i++){
			value_layouts.get(i).setOnClickListener(this);
		}
		
		findViewById(R.id.filter_btn).setOnClickListener(this);
		
		// Preset percentages are kept as bare numbers; the chooser shows them with "%" appended.
		wsd = OtherUtils.strblockToList(mContext.getResources().getStringArray(R.array.wsd_precent));
		m_wsd_tv = (TextView) findViewById(R.id.m_wsd_tv);
		m_wsd_tv.setOnClickListener(this);
		m_wsd_et = (EditText) findViewById(R.id.m_wsd_et);
		m_wsd_iv = (ImageView) findViewById(R.id.m_wsd_iv);
		m_wsd_iv.setOnClickListener(this);
		
		s_wsd_tv = (TextView) findViewById(R.id.s_wsd_tv);
		s_wsd_tv.setOnClickListener(this);
		s_wsd_et = (EditText) findViewById(R.id.s_wsd_et);
		s_wsd_iv = (ImageView) findViewById(R.id.s_wsd_iv);
		s_wsd_iv.setOnClickListener(this);
		
		// Clamps typed text to 0..100, so "150" becomes "100". The watcher is removed while the
		// text is replaced so that setText does not call it again, and the cursor is then moved to
		// the end.
		m_wsd_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!TextUtils.isEmpty(s.toString())){
					int m_wsd = OtherUtils.strToInt(s.toString());
					if(m_wsd<0){
						m_wsd = 0;
					}else if(m_wsd>100){
						m_wsd = 100;
					}
					m_wsd_et.removeTextChangedListener(this);
					m_wsd_et.setText(String.valueOf(m_wsd));
					m_wsd_et.addTextChangedListener(this);
					m_wsd_et.setSelection(String.valueOf(m_wsd).length());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// Same clamping as the m_ field.
		s_wsd_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!TextUtils.isEmpty(s.toString())){
					int s_wsd = OtherUtils.strToInt(s.toString());
					if(s_wsd<0){
						s_wsd = 0;
					}else if(s_wsd>100){
						s_wsd = 100;
					}
					s_wsd_et.removeTextChangedListener(this);
					s_wsd_et.setText(String.valueOf(s_wsd));
					s_wsd_et.addTextChangedListener(this);
					s_wsd_et.setSelection(String.valueOf(s_wsd).length());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Stored on every click so that a chooser's result can be written back to the row that
		// launched it.
		clickView = v;
		int id = v.getId();
		if(id==R.id.m_13_layout
				||id==R.id.addsource_layout
				||id==R.id.house_str_layout){
			popForValue(v);
		}else if(id==R.id.start_time_layout
				||id==R.id.end_time_layout){//日期选择
			// The date screen gets this row's current key as cur_time, the opposite bound's key as
			// limit_time, and type 1 for start or 2 for end.
			LinearLayout ll = (LinearLayout) v;
			TextView cur_value = (TextView) ll.getChildAt(1);
			Bundle bundle = new Bundle();
			String current = getViewTag(cur_value);
			bundle.putString("cur_time", current);
			
			if(id==R.id.start_time_layout){
				LinearLayout limit_layout = (LinearLayout) value_layouts.get(4);
				TextView limit_time = (TextView) limit_layout.getChildAt(1);
				String limit = getViewTag(limit_time);
				bundle.putString("limit_time", limit);
				bundle.putInt("type", 1);//开始时间
				
			}else if(id==R.id.end_time_layout){
				LinearLayout limit_layout = (LinearLayout) value_layouts.get(3);
				TextView limit_time = (TextView) limit_layout.getChildAt(1);
				String limit = getViewTag(limit_time);
				bundle.putString("limit_time", limit);
				bundle.putInt("type", 2);//结束时间
			}
			
			FragmentSingleAct.LaunchActFroResult(this, CHOOSE_CONDITIONS_REQUESTCODE, DateSelectFrg.class, bundle);
		}else if(id==R.id.m_wsd_tv
				||id==R.id.m_wsd_iv
				||id==R.id.s_wsd_tv
				||id==R.id.s_wsd_iv){//资料完成度
			String value = null;
			if(id==R.id.m_wsd_tv
					||id==R.id.m_wsd_iv){
				is_m_wsd = true;
				value = m_wsd_et.getText().toString();
			}else if(id==R.id.s_wsd_tv
					||id==R.id.s_wsd_iv){
				is_m_wsd = false;
				value = s_wsd_et.getText().toString();
			}
			// Without presets no chooser opens.
			int count = OtherUtils.listSize(wsd);
			if(count==0){
				return;
			}
			ArrayList<String> values = new ArrayList<String>();
			for(int i=0;i<count;i++){
				values.add(wsd.get(i)+"%");
			}
			// The field's value is matched against the bare preset numbers, so "60" finds its
			// index; an empty value or a non-preset value passes -1.
			int index = -1;
			if(!TextUtils.isEmpty(value)){
				index = wsd.indexOf(value);
			}
			
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("values", values);
			bundle.putStringArrayList("keys", wsd);
			bundle.putInt("curPosition", index);
			
			ChooseConditionsAct.LaunchActFroResult(this, CHOOSE_WSD_REQUESTCODE, bundle);
			
		}else if(id==R.id.filter_btn){//搜索用户
			
			String m_wsd = m_wsd_et.getText().toString();
			String s_wsd = s_wsd_et.getText().toString();
			// The bounds are compared only when both are filled: m 80 with s 50 shows a toast and
			// stops, so m is the lower bound and s the upper.
			if(!(TextUtils.isEmpty(m_wsd)||TextUtils.isEmpty(s_wsd))){
				int mWsd = OtherUtils.strToInt(m_wsd);
				int sWsd = OtherUtils.strToInt(s_wsd);
				if(mWsd>sWsd){
					ExceptionHandler.toastException(mContext, "请设置合理的资料完成度区间");
					return;
				}
			}
			
			HashMap<String, String> update = new HashMap<String, String>();
			
			String pro_code = App.getInstance().getProCode();
			update.put("pro_code", pro_code);
			// Empty fields are sent as empty strings rather than left out.
			update.put("m_wsd", TextUtils.isEmpty(m_wsd)?"":m_wsd);
			update.put("s_wsd", TextUtils.isEmpty(s_wsd)?"":s_wsd);
			
			// Each row's layout tag is the parameter name and its value child's tag is the
			// selected key; a row never picked sends "".
			for(int i=0;i<value_layouts.size();i++){
				LinearLayout view = (LinearLayout) value_layouts.get(i);
				update.put(view.getTag().toString(), getViewTag(view.getChildAt(1)));
			}
			
			UserDetail detail = new UserDetail();
			detail.info = update;
			FragmentSingleAct.LaunchAct(mContext, ConditionFilterResultFrg.class, ConditionFilterResultFrg.buildBundle(detail));
			
		}
		
		super.onClick(v);
	}
	
	/**
	 * Returns "" for a missing or empty tag; any tag present must be a String or the cast fails.
	 */
	private String getViewTag(View v){
		String tag = (String) v.getTag();
		if(TextUtils.isEmpty(tag)){
			tag = "";
		}
		return tag;
	}
	
	/**
	 * CustomerUtil fills labels and keys as parallel lists for the row's tag; with no labels
	 * nothing opens.
	 */
	private void popForValue(View v){
		
		String tag = (String) v.getTag();
		ArrayList<String> values = new ArrayList<String>();
		ArrayList<String> keys = new ArrayList<String>();
		CustomerUtil.getSysValueAll(mContext, values, keys,tag);
		
		if(!OtherUtils.isListEmpty(values)){
			//从文本框中获取
			LinearLayout ll = (LinearLayout) v;
			TextView cur_value = (TextView) ll.getChildAt(1);
			String value = cur_value.getText().toString();
			// The current selection is found by comparing the shown text with the labels, so a
			// label not in the list passes -1.
			int index = -1;
			if(!TextUtils.isEmpty(value)){
				index = values.indexOf(value);
			}
			
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("values", values);
			bundle.putStringArrayList("keys", keys);
			bundle.putInt("curPosition", index);
			
			ChooseConditionsAct.LaunchActFroResult(this, CHOOSE_CONDITIONS_REQUESTCODE, bundle);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==Activity.RESULT_OK&&data!=null){
			// A screen rebuilt meanwhile (e.g. on rotation) has no clicked view, and the result is
			// dropped.
			if(requestCode==CHOOSE_CONDITIONS_REQUESTCODE&&clickView!=null){
				ConditionsResult result = (ConditionsResult) data.getSerializableExtra("result");
				updateValue(clickView, result.key, result.value);
			}else if(requestCode==CHOOSE_WSD_REQUESTCODE){//回调资料完成度
				// Writes the preset's key into the chosen field, which runs that field's clamping
				// watcher.
				ConditionsResult result = (ConditionsResult) data.getSerializableExtra("result");
				if(is_m_wsd){
					m_wsd_et.setText(result.key);
				}else{
					s_wsd_et.setText(result.key);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 更新控件的值
	 * @param v
	 * @param key
	 * @param value
	 */
	private void updateValue(View v,String key,String value){
		// The key is stored as the tag before the label check, so the tag changes even when the
		// shown label is the same.
		String tag = v.getTag().toString();
		LinearLayout ll = (LinearLayout) v;
		TextView cur_value = (TextView) ll.getChildAt(1);
		cur_value.setTag(key);
		
		String oldValue = cur_value.getText().toString();
		if(!TextUtils.equals(oldValue, value)){
			// An empty key resets the row to the "请选择" placeholder with an empty tag; only the
			// m_13 row also switches between the highlighted color and border when set and the
			// plain style when cleared.
			if(TextUtils.isEmpty(key)){//没有选择
				cur_value.setTag("");
				cur_value.setText("请选择");
				if(TextUtils.equals(tag, "m_13")){
					cur_value.setTextColor(getResources().getColor(R.color.color_3b3b3b));
					cur_value.setBackgroundResource(0);
				}
				
			}else{
				cur_value.setText(value);
				if(TextUtils.equals(tag, "m_13")){
					cur_value.setTextColor(getResources().getColor(R.color.color_dd5555));
					cur_value.setBackgroundResource(R.drawable.solid_t_stroke_dd5555_bg);
				}
			}
		}
	}
	
}
