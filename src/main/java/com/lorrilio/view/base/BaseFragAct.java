/*
 * Base activity that shows a screen either inside a shared title-bar frame or on its own, lets
 * subclasses fill that bar through the initTitleBar overloads, and closes itself when the
 * all-finish broadcast arrives. onCreate picks the layout from titleBarVisible() and inserts the
 * layout from contentView(). It then hands off to the subclass initView(Bundle) and registers
 * mReceiver, which onDestroy unregisters. Title-bar buttons set up with text or images send taps
 * to this activity's onClick, which subclasses override, while the back button finishes the
 * activity instead. onResume and onPause pair the analytics and push SDK calls so each resume is
 * matched by a pause.
 */
package com.lorrilio.view.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lorrilio.view.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity基类
 */
public abstract class BaseFragAct extends FragmentActivity implements OnClickListener {
    /**
     * Set to this activity in onCreate, so it is null until then.
     */
    protected Context mContext;
    /**
     * Assigned only by initView() on the title-bar path and stays null when titleBarVisible()
     * returns false, which is why setTitleBarBg checks that flag first.
     */
    private LinearLayout	title_bar;
    /**
     * Container inside the act_base layout that receives the subclass layout; it is also null
     * without a title bar.
     */
    private LinearLayout	base_layout;
    /** 广播action：结束所有Activity **/
    public final static String ALL_FINISH_BROADCAST = "com.lorrilio.view.ALL_FINISH_BROADCAST";

    @Override
    protected void onResume() {
        // These SDK calls come before super, and their matching pause calls sit in onPause so each
        // resumed session is closed again.
        MobclickAgent.onResume(this); // 统计时长
        JPushInterface.onResume(this);	// jpush start
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this); // 统计时长
        JPushInterface.onPause(this);	// jpush stop
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this line has to stay ahead
        // of both branches below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
        mContext = this;
        // titleBarVisible() is read here and again by every title-bar helper, so a subclass should
        // return the same value each time; otherwise helpers may touch views that were never
        // inflated.
        if (titleBarVisible()) {
            setContentView(R.layout.act_base);
            initView();
        } else {
            // Without a title bar the subclass layout becomes the whole content view, and the
            // decor view gets an opaque background colour.
            setContentView(contentView());
            // 设置不透明背景
            getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));
        }
        // Runs after either layout is set, so the subclass can already look up its own views and
        // call the initTitleBar overloads.
        initView(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ALL_FINISH_BROADCAST);
        // Every instance of a subclass registers here, so one broadcast with ALL_FINISH_BROADCAST
        // finishes each one that has not yet been destroyed.
        registerReceiver(mReceiver, filter);
    }
    
    private void initView() {
    	title_bar		= (LinearLayout) findViewById(R.id.title_bar);
    	// This method is reached only when titleBarVisible() is true, so the bar always ends up
    	// VISIBLE here.
    	title_bar.setVisibility(titleBarVisible() ? View.VISIBLE : View.GONE);
    	base_layout		= (LinearLayout) findViewById(R.id.base_layout);
    	// The subclass layout is inflated with no parent and then added to base_layout with
    	// MATCH_PARENT in both directions, so it fills the space below the bar.
    	View rootLayout	= View.inflate(this, contentView(), null);
		LayoutParams layoutParams	= new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		base_layout.addView(rootLayout, layoutParams);
    }

    /**
     * 子类标题栏可用性
     */
    protected abstract boolean titleBarVisible();

    /** 界面布局 */
    protected abstract int contentView();

    /** 初始化界面参数 **/
    protected abstract void initView(Bundle savedInstanceState);

    /**
     * Taps on the buttons set by setLeftImage, setLeftText, setRightImage and setRightText arrive
     * here; the default does nothing, so a subclass must override it and tell the buttons apart by
     * view id.
     */
    @Override
	public void onClick(View v) {
        // 子类需重写此方法，并调用setOnClickListener方法
	}

    /*****************************************初始化titlebar ******************************/
    /**
     * 设置标题栏背景颜色
     */
    protected void setTitleBarBg(int color) {
        if (titleBarVisible()) {
            title_bar.setBackgroundColor(color);
        }
    }
    
    /**
     * 显示并设置tv_title_d标题
     */
	protected void initDTitleBar(String str) {
		// Like every initTitleBar variant, this does nothing on a screen without a title bar,
		// since these views exist only in act_base.
		if (titleBarVisible()) {
			TextView tv_title_d = (TextView) findViewById(R.id.tv_title_d);
			tv_title_d.setVisibility(View.VISIBLE);
			tv_title_d.setText(str);
		}
	}
    
    /** 无返回，无右按钮 **/
    protected void initTitleBar(String str) {
    	if (titleBarVisible()) {
    		setTitleText(str);
    	}
    }
    /** 无返回，无右按钮 **/
    protected void initTitleBar(int titleResId) {
    	if (titleBarVisible()) {
    		setTitleText(getResources().getString(titleResId));
    	}
    }
    /** 返回，无右按钮 **/
    protected void initTitleBar(boolean left, String title) {
    	if (titleBarVisible()) {
    		if (left) {
    			setLeftBack();
    		}
    		setTitleText(title);
    	}
	}
    /** 返回，无右按钮 **/
    protected void initTitleBar(boolean isLeftBack, int titleResId) {
    	if (titleBarVisible()) {
    		if (isLeftBack) {
    			setLeftBack();
    		}
    		setTitleText(getResources().getString(titleResId));
    	}
	}
    
    /** 返回，右图标按钮 **/
    protected void initTitleBar(boolean isLeftBack, String title, int image) {
    	if (titleBarVisible()) {
    		if (isLeftBack) {
    			setLeftBack();
    		}
    		setTitleText(title);
    		setRightImage(image);
    	}
    }
    
    /** 返回，右文字按钮 **/
    protected void initTitleBar(boolean isLeftBack, String title, String rightText) {
    	if (titleBarVisible()) {
    		if (isLeftBack) {
    			setLeftBack();
    		}
    		setTitleText(title);
			setRightText(rightText);
    	}
    }
    
    /** 左文字按钮，中标题，右文字按钮 **/
    protected void initTitleBar(String leftText, String title, String rightText) {
		if (titleBarVisible()) {
    		setLeftText(leftText);
    		setTitleText(title);
			setRightText(rightText);
    	}
    }
    
    /** 左图标按钮，中标题，右文字按钮 **/
    protected void initTitleBar(int leftImage, String title, String rightText) {
    	if (titleBarVisible()) {
    		setLeftImage(leftImage);
    		setTitleText(title);
			setRightText(rightText);
    	}
    }
    
    /** 左文字按钮，中标题 **/
    protected void initTitleBar(String leftText, String title) {
    	if (titleBarVisible()) {
    		setLeftText(leftText);
    		setTitleText(title);
    	}
    }
    
    /** 返回按钮 **/
    private void setLeftBack() {
    	// btn_left is shared with setLeftImage, and setOnClickListener replaces any earlier
    	// listener, so whichever of the two runs last decides whether a tap finishes the activity
    	// or goes to onClick.
    	ImageView btn_back		= (ImageView) findViewById(R.id.btn_left);
    	btn_back.setVisibility(View.VISIBLE);
    	btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
    
    /** 左按钮·图标 **/
    private void setLeftImage(int image) {
    	ImageView iv_left		= (ImageView) findViewById(R.id.btn_left);
    	iv_left.setVisibility(View.VISIBLE);
    	iv_left.setImageResource(image);
    	iv_left.setOnClickListener(this);
    }
    
    /** 左按钮·文字 **/
    private void setLeftText(String text) {
    	TextView left_tv		= (TextView) findViewById(R.id.left_tv);
    	left_tv.setVisibility(View.VISIBLE);
    	left_tv.setText(text);
    	left_tv.setOnClickListener(this);
    }
    
    /** 标题 **/
    private void setTitleText(String text) {
    	TextView tv_title		= (TextView) findViewById(R.id.tv_title);
    	tv_title.setText(text);
    }
    
    /** 右按钮·图标 **/
    private void setRightImage(int image) {
    	ImageView iv_right		= (ImageView) findViewById(R.id.right_image);
    	iv_right.setVisibility(View.VISIBLE);
    	iv_right.setImageResource(image);
    	iv_right.setOnClickListener(this);
    }
    
    /** 右按钮·文字 **/
    private void setRightText(String text) {
    	TextView right_tv		= (TextView) findViewById(R.id.right_tv);
    	right_tv.setVisibility(View.VISIBLE);
    	right_tv.setText(text);
    	right_tv.setOnClickListener(this);
    }
    
    /** 左按钮·图标 设置不显示 **/
    protected void setLeftImageGone() {
    	((ImageView) findViewById(R.id.btn_left)).setVisibility(View.GONE);
    }
    
    /** 左按钮·文字 设置不显示 **/
    protected void setLeftTextGone() {
    	((TextView) findViewById(R.id.left_tv)).setVisibility(View.GONE);
    }
    
    /** 右按钮·图标 设置不显示 **/
    protected void setRightImageGone() {
    	((ImageView) findViewById(R.id.right_image)).setVisibility(View.GONE);
    }
    
    /** 右按钮·文字 设置不显示 **/
    protected void setRightTextGone() {
    	((TextView) findViewById(R.id.right_tv)).setVisibility(View.GONE);
    }

	/** tv_title_d标题 设置不显示 **/
	protected void setDTitleGone() {
		((TextView) findViewById(R.id.tv_title_d)).setVisibility(View.GONE);
	}
    /*****************************************初始化titlebar ******************************/
    protected BroadcastReceiver mReceiver	= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only this action, so the check matches each delivery, and only
            // this activity is finished.
            if (intent.getAction().equals(ALL_FINISH_BROADCAST)) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The field is protected, so a subclass may have set it to null, in which case
        // unregistering is skipped; otherwise the registration from onCreate must be balanced here
        // or Android reports a leaked receiver.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

}
