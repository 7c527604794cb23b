/*
 * Lets the user pick one day on a CalendarView and returns it to the calling activity as a
 * ConditionsResult. Its key is the compact year-month-day digits and its value is the 年月日 text.
 * The arguments supply the pick mode, a limit date and a date already chosen. The limit check runs
 * only when the title bar's confirm button is pressed. Tapping a day selects it and tapping the
 * selected day again clears it, so result follows the highlighted day.
 */
package com.lorrilio.view.frg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrilio.bean.ConditionsResult;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.view.R;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.widget.CalendarView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**  
* 日期选择  
*/
public class DateSelectFrg extends BaseFrg implements CalendarView.OnCalendarItemClickListener, CalendarView.OnCalendarMonthChangedListener{

	@Override
	protected int contentView() {
	return R.layout.frg_date_select;
	}
	@Override
	protected boolean titleBarVisible() {
	return true;
	}
    //1：选择开始时间（不能晚于limit_time）  2：选择结束时间（不能早于limit_time）
	private int type;
	private String limit_time;
	@Override
	protected void initView(Bundle savedInstanceState) {
		if(getArguments()!=null){
		type=getArguments().getInt("type");
		limit_time=getArguments().getString("limit_time");
		String curTime=getArguments().getString("cur_time");
		initTitleBar(true, "选择时间","选择");
		today=(TextView) findViewById(R.id.today);
		calendar = (CalendarView) findViewById(R.id.calendar);
		calendar.setOnCalendarMonthChangedListener(this);
		calendar.setOnCalendarItemClickListener(this);
		result=new ConditionsResult();
		// The header starts at the current month and is then kept in step by
		// onCalendarMonthChanged.
		long time=System.currentTimeMillis();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy年 - MM月", Locale.getDefault());
		today.setText(sdf.format(new Date(time)));

		// cur_time must have at least eight characters: four for the year, then two for the month
		// and two for the day. It is highlighted in hyphenated form and also preloaded as the
		// result.
		if(!TextUtils.isEmpty(curTime)){
			String year=curTime.substring(0,4);
			String month=curTime.substring(4,6);
			String day=curTime.substring(6,8);
			calendar.setCalendarDayBgColor(year+"-"+month+"-"+day,R.drawable.bg_day_selected);
			// 已选日期同时作为结果，不点日子直接确定时原样带回
			result.key=year+month+day;
			result.value=year+"年"+month+"月"+day+"日";
		}
		}
	}
	private CalendarView calendar;
	private TextView today;
	private ConditionsResult result;
	@Override
	public void onCalendarItemClick(int row, int col, String dateFormat) {
		//再次点击已选中的日期则取消选择
		if (calendar.hasColored(dateFormat)) {
			calendar.clearAll();
			result.key="";
			result.value="";
		} else {
			calendar.clearAll();
			calendar.setCalendarDayBgColor(dateFormat,R.drawable.bg_day_selected);
			// dateFormat is split on hyphens into year, month and day; if it does not give exactly
			// three parts, result keeps its previous values.
			String date[]=dateFormat.split("-");
			if(date.length==3){
				result.key=date[0]+date[1]+date[2];
				result.value=date[0]+"年"+date[1]+"月"+date[2]+"日";
			}
		}
	 }
	@Override
	public void onCalendarMonthChanged(int year, int month) {
		// Year and month are shown as the listener passes them, with no zero padding.
		today.setText(year+"年 - "+month+"月");
	}
	 @Override
	  public void onClick(View v) {
	 	 switch (v.getId()) {
	 	 case R.id.right_tv:
		 	// A half-filled result is reset so that "no date" always goes back as two empty
		 	// strings.
		 	if(TextUtils.isEmpty(result.key)||TextUtils.isEmpty(result.value)){
		 		result.key="";
		 		result.value="";
		 	}
		 	// The digit strings are compared as numbers; the digits run from year to day, so a
		 	// larger number is a later day. An equal day passes, and the check is skipped when
		 	// there is no limit or no pick.
		 	if(type==1){
		 		if(!TextUtils.isEmpty(limit_time)&&!TextUtils.isEmpty(result.key)){
		 			double limit=OtherUtils.strTodouble(limit_time);
		 			double chosen=OtherUtils.strTodouble(result.key);
		 			if(chosen>limit){
		 				ExceptionHandler.toastException(mContext, "请选择结束时间前的日期");
		 				return;
		 			}
		 		}
		 	}else if(type==2){
		 		if(!TextUtils.isEmpty(limit_time)&&!TextUtils.isEmpty(result.key)){
		 			double limit=OtherUtils.strTodouble(limit_time);
		 			double chosen=OtherUtils.strTodouble(result.key);
		 			if(chosen<limit){
		 				ExceptionHandler.toastException(mContext, "请选择开始时间后的日期");
		 				return;
		 			}
		 		}
		 	}
		 	 // The chosen result, which may be empty, goes back under "result" and the hosting
		 	 // activity closes.
		 	 Intent intent=new Intent();
		 	 intent.putExtra("result", result);
			 getActivity().setResult(Activity.RESULT_OK, intent);
			 getActivity().finish();
		 	break;
		 }
		   super.onClick(v);
	  }
}
