/*
 * Shows a calendar on which one follow-up day can be marked or unmarked for a user, and sends that
 * user's id and the chosen day to the server when the title-bar save button is pressed.
 * buildBundle supplies the user id and a starting day in yyyyMMdd form, and initView reads them
 * and marks that day. Each calendar click rewrites yuyue_date, and onClick later posts it. On a
 * successful reply the host activity gets RESULT_OK and finishes.
 */
package com.lorrilio.view.frg;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.Command;
import com.lorrilio.view.R;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.widget.CalendarView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 日期选择界面
 * 
 */
public class ChooseDataFrg extends BaseFrg implements CalendarView.OnCalendarMonthChangedListener,CalendarView.OnCalendarItemClickListener{
	
	/**
	 * These keys must match the ones initView reads back.
	 */
	public static Bundle buildBundle(String user_id,String yuyue_date){
		Bundle bundle = new Bundle();
		bundle.putString("user_id", user_id);
		bundle.putString("yuyue_date", yuyue_date);
		return bundle;
	}
	
	/**
	 * 今天
	 */
	private TextView today;
	/**
	 * 日历控件
	 */
	private CalendarView calendar;
	/**
	 * 用户ID
	 */
	private String user_id;
	/**
	 * 预约日期
	 */
	private String yuyue_date;
	
	
	@Override
	protected int contentView() {
		return R.layout.frg_date_select;
	}

	@Override
	protected boolean titleBarVisible() {
		return true;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// Views, listeners and the header are only set up when arguments exist.
		if(bundle!=null){
			user_id = bundle.getString("user_id");
			yuyue_date = bundle.getString("yuyue_date");
			
			
			initTitleBar(true, "添加回访提醒", "保存");
			
			today = (TextView) findViewById(R.id.today);
			calendar = (CalendarView) findViewById(R.id.calendar);
			calendar.setOnCalendarItemClickListener(this);
			calendar.setOnCalendarMonthChangedListener(this);
			
			long time = System.currentTimeMillis(); 
			// Sets the header to the current month at start; onCalendarMonthChanged rewrites it as
			// the user pages months.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年 - MM月",Locale.getDefault());
			today.setText(sdf.format(new Date(time)));
			
			// Only an eight-character value is turned into the calendar's dashed key, so
			// "20240305" becomes "2024-03-05"; any other length, such as "0", leaves the calendar
			// unmarked.
			if(yuyue_date.length()==8){
				String y = yuyue_date.substring(0, 4);
				String m = yuyue_date.substring(4, 6);
				String d = yuyue_date.substring(6, 8);
				calendar.setCalendarDayBgColor(y+"-"+m+"-"+d, R.drawable.bg_day_selected);
			}
		}
	}

	@Override
	public void onCalendarMonthChanged(int year, int month) {
		today.setText(year+"年 - "+month+"月");
	}

	@Override
	public void onCalendarItemClick(int row, int col, String dateFormat) {
		// A second click on the marked day unmarks it and stores "0" as the date to save.
		if(calendar.hasColored(dateFormat)){
			calendar.clearAll();
			yuyue_date = "0";
		}else{
			// Clearing first keeps at most one day marked; the stored value drops the dashes, so
			// "2024-03-05" becomes "20240305".
			calendar.clearAll();
			calendar.setCalendarDayBgColor(dateFormat, R.drawable.bg_day_selected);
			String[] data = dateFormat.split("-");
			yuyue_date = data[0]+data[1]+data[2];
		}
		
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.right_tv){//保存
			HashMap<String, String> update = new HashMap<String, String>();
			update.put("user_id", user_id);
			update.put("yuyue_date", yuyue_date);
			
			// Posts user_id and yuyue_date as they stand, which may be "0" after an unmark; errors
			// and the server's message are shown as toasts.
			new NetDataTask(mContext,NetBuilder.getInstance().getNetData(NetConst.URL_TARGET.SET_YUYUE_DATA, update),new Command() {
				@Override
				public void requestCallback(NetData netData, Exception e) {
					if(e!=null){
						ExceptionHandler.toastException(mContext, e);
					}else{
						ExceptionHandler.toastException(mContext, netData.headInfo.msg);
						if(netData.headInfo.isSuccess()){//添加成功
							// The reply can arrive after the fragment has left its activity, so
							// there may be no activity to finish.
							if (getActivity() == null) return;
							getActivity().setResult(Activity.RESULT_OK);
							getActivity().finish();
						}
					}
				}
			}).execute();
			
		}
		// Every click, save included, also reaches the base class handler.
		super.onClick(v);
	}

}
