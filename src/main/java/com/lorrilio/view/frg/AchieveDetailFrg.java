/*
 * Shows customer counts for one period (today, this week or this month) in three categories for
 * the current project code, and opens a list screen when a category is tapped. initView looks up
 * the views, and initViewData must then be called to fill them and attach click listeners. The
 * stored type is turned into the time code sent with each list request, and the stored time
 * supplies the per-source breakdown for registered users.
 */
package com.lorrilio.view.frg;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrilio.bean.LoginResult;
import com.lorrilio.bean.YeJiUserAdd;
import com.lorrilio.bean.YeJiUserRequest;
import com.lorrilio.view.App;
import com.lorrilio.view.R;
import com.lorrilio.view.act.FragmentSingleAct;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.utils.OtherUtils;

import java.util.ArrayList;

public class AchieveDetailFrg extends BaseFrg {
    /**
     * Period codes accepted by initViewData; they pick the heading text and, through getTimeType,
     * the time code.
     */
    public static final int DAY = 1;
    public static final int WEEK = 2;
    public static final int MONTH = 3;

    private TextView achievement_title_tv;
    private View reg_user_layout;
    private View new_user_layout;
    private View old_user_layout;
    private TextView reg_user_tv;
    private TextView new_user_tv;
    private TextView old_user_tv;
    private int type;
    private LoginResult.AchieveTime time;

    @Override
    protected int contentView() {
	return R.layout.frg_achieve_detail;
    }

    @Override
    protected boolean titleBarVisible() {
	return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
	achievement_title_tv = (TextView) findViewById(R.id.achievement_title_tv);
	new_user_layout = findViewById(R.id.new_user_layout);
	new_user_tv = (TextView) findViewById(R.id.new_user_tv);
	old_user_layout = findViewById(R.id.old_user_layout);
	old_user_tv = (TextView) findViewById(R.id.old_user_tv);
	reg_user_layout = findViewById(R.id.reg_user_layout);
	reg_user_tv = (TextView) findViewById(R.id.reg_user_tv);
    }

    /**
     * Requires initView to have run first. If time is null nothing changes and the three layouts
     * get no listeners, so taps on them do nothing.
     */
    public void initViewData(int type, LoginResult.AchieveTime time) {
	this.type = type;
	this.time = time;
	if (time != null) {
	    // A type outside DAY, WEEK and MONTH leaves the heading untouched, but the counts are
	    // still filled in.
	    if (type == DAY) {
		achievement_title_tv.setText("今日数据");
	    } else if (type == WEEK) {
		achievement_title_tv.setText("本周数据");
	    } else if (type == MONTH) {
		achievement_title_tv.setText("本月数据");
	    }
	    reg_user_tv.setText(getCount(time.rec_user));
	    new_user_tv.setText(getCount(time.new_user));
	    old_user_tv.setText(getCount(time.old_user));

	    reg_user_layout.setOnClickListener(this);
	    new_user_layout.setOnClickListener(this);
	    old_user_layout.setOnClickListener(this);
	}
    }

    /**
     * Returns "0" when info is null, its data map is empty, or it has no entry for the current
     * project code. Otherwise it returns that entry's cnt as text, so an entry with cnt 5 gives
     * "5".
     */
    public String getCount(LoginResult.AchieveInfo info) {
	String count = "0";
	if (info == null) {
	    count = "0";
	} else {
	    if (!OtherUtils.isMapEmpty(info.data)) {
		String proCode = App.getInstance().getProCode();
		LoginResult.ProAchieve proAchieve = info.data.get(proCode);
		if (proAchieve != null) {
		    return proAchieve.cnt + "";
		}
	    }
	}
	return count;
    }

    @Override
    public void onClick(View v) {
	int id = v.getId();
	// The new and old customer screens only need the search type and time code, so they open
	// without looking at time.
	if (id == R.id.new_user_layout) {
	    YeJiUserRequest request = new YeJiUserRequest();
	    request.title = "新客户";
	    request.seach_type = "new";
	    request.time_type = getTimeType();
	    FragmentSingleAct.LaunchAct(mContext, YeJiUserFrg.class,
		    YeJiUserFrg.buildBundle(request));
	} else if (id == R.id.old_user_layout) {
	    YeJiUserRequest request = new YeJiUserRequest();
	    request.title = "老客户";
	    request.seach_type = "old";
	    request.time_type = getTimeType();
	    FragmentSingleAct.LaunchAct(mContext, YeJiUserFrg.class,
		    YeJiUserFrg.buildBundle(request));
	} else if (id == R.id.reg_user_layout) {
	    // Registered users need the per-source data in time. When the project has no entry, the
	    // list screen still opens, but with an empty list.
	    if (time == null) {
		return;
	    }
	    ArrayList<YeJiUserAdd> adds = new ArrayList<YeJiUserAdd>();
	    String time_type = getTimeType();
	    if (time.rec_user == null || OtherUtils.isMapEmpty(time.rec_user.data)) {
		FragmentSingleAct.LaunchAct(mContext, YeJiUserAddFrg.class,
			YeJiUserAddFrg.buildBundle(time_type, adds));
	    } else {
		String proCode = App.getInstance().getProCode();
		LoginResult.ProAchieve proAchieve = time.rec_user.data.get(proCode);
		if (proAchieve != null) {
		    // One list entry is made per add-source key, in whatever order proAchieve.data's key
		    // set yields.
		    Object[] keys = proAchieve.data.keySet().toArray();
		    for (int i = 0; i < keys.length; i++) {
			String key = (String) keys[i];
			LoginResult.AddsAchieve achieve = proAchieve.data.get(key);
			YeJiUserAdd add = new YeJiUserAdd();
			add.addsource = key;
			add.adds_name = achieve.name;
			add.count = achieve.cnt;
			adds.add(add);
		    }
		    FragmentSingleAct.LaunchAct(mContext,
			    YeJiUserAddFrg.class,
			    YeJiUserAddFrg.buildBundle(time_type, adds));
		} else {
		    FragmentSingleAct.LaunchAct(mContext,
			    YeJiUserAddFrg.class,
			    YeJiUserAddFrg.buildBundle(time_type, adds));
		}
	    }
	}
	// Every click, handled here or not, is also passed on to BaseFrg.onClick.
	super.onClick(v);
    }

    /**
     * Any type other than the three known codes, including the unset value 0, falls back to "d".
     */
    private String getTimeType() {
	if (type == DAY) {
	    return "d";
	} else if (type == WEEK) {
	    return "w";
	} else if (type == MONTH) {
	    return "m";
	}
	return "d";
    }
}
