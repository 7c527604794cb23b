/*
 * Base fragment mirroring the activity base: it builds its view once, optionally wrapped in the
 * act_base title-bar frame, and keeps that view cached in rootView for later onCreateView calls. A
 * local findViewById searches that cached view, and the title-bar helpers use it just as the
 * activity version uses its own lookup. Subclass setup in initView(Bundle) runs only when the view
 * is first built, not when it is reused. Button taps go to onClick, and the back button finishes
 * the host activity.
 */
package com.lorrilio.view.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.lorrilio.view.R;

/**
 * Fragment基类
 */
public abstract class BaseFrg extends Fragment implements OnClickListener {
    /**
     * Taken from getActivity() in onCreate, so it is null before then.
     */
    protected Context mContext;
    /**
     * Cached view handed back by every onCreateView call; it is kept across view re-creation, so
     * state set on its children survives being shown again.
     */
    private View rootView;
    private LinearLayout title_bar;
    private LinearLayout base_layout;

    /**
     * Returns null until onCreateView has built rootView, so the title-bar helpers below must not
     * be called before that.
     */
    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call builds the view, and the tag set to true below marks it as built, so
        // later calls take the reuse branch.
        if (rootView == null || (Boolean) rootView.getTag() == false) {
            if (titleBarVisible()) {
                rootView = inflater.inflate(R.layout.act_base, container, false);
                initView(rootView);
            } else {
                // Without a title bar the subclass layout itself is the root, so title_bar and
                // base_layout stay null.
                rootView = inflater.inflate(contentView(), container, false);
            }
            rootView.setTag(true);
            // Called only in the build branch, so subclass setup does not run again when the
            // cached view is returned.
            initView(savedInstanceState);
            onDetach();
        } else {
            // 复用已创建的视图，先从原父布局移除
            ViewGroup parent = (ViewGroup) rootView.getParent();
            // A view can have only one parent, and adding it to a new container while still
            // attached throws IllegalStateException, so it is detached before being returned.
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }
    
    private void initView(View view) {
    	title_bar		= (LinearLayout) view.findViewById(R.id.title_bar);
    	// Reached only when titleBarVisible() is true, so the bar is always made VISIBLE.
    	title_bar.setVisibility(titleBarVisible() ? View.VISIBLE : View.GONE);
    	base_layout		= (LinearLayout) view.findViewById(R.id.base_layout);
    	// Inflated with no parent, with the activity as context, and then stretched to fill
    	// base_layout under the bar.
    	View rootLayout	= View.inflate(getActivity(), contentView(), null);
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
     * Receives taps from buttons set with setLeftImage, setLeftText, setRightImage and
     * setRightText; the default is empty, so subclasses override it and switch on view id.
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
        // title_bar is assigned only on the title-bar path, so this check keeps it from being used
        // while null.
        if (titleBarVisible()) {
            title_bar.setBackgroundColor(color);
        }
    }
    
    /**
     * 显示并设置tv_title_d标题
     */
	protected void initDTitleBar(String str) {
		// As with each initTitleBar variant here, nothing happens without a title bar; with one,
		// lookups go through the cached rootView.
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
    
    /** 左图标按钮，中标题 **/
    protected void initTitleBar(int leftImage, String title) {
    	if (titleBarVisible()) {
    		setLeftImage(leftImage);
    		setTitleText(title);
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
    
    /** 返回按钮 **/
    protected void setLeftBack() {
    	// Shares btn_left with setLeftImage, where the last listener set wins; this one finishes
    	// the whole host activity, not just this fragment.
    	ImageView btn_back		= (ImageView) findViewById(R.id.btn_left);
    	btn_back.setVisibility(View.VISIBLE);
    	btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
    }
    
    /** 左按钮·图标 **/
    protected void setLeftImage(int image) {
    	ImageView iv_left		= (ImageView) findViewById(R.id.btn_left);
    	iv_left.setVisibility(View.VISIBLE);
    	iv_left.setImageResource(image);
    	iv_left.setOnClickListener(this);
    }
    
    /** 左按钮·文字 **/
    protected void setLeftText(String text) {
    	TextView left_tv		= (TextView) findViewById(R.id.left_tv);
    	left_tv.setVisibility(View.VISIBLE);
    	left_tv.setText(text);
    	left_tv.setOnClickListener(this);
    }
    
    /** 标题 **/
    protected void setTitleText(String text) {
    	TextView tv_title		= (TextView) findViewById(R.id.tv_title);
    	tv_title.setText(text);
    }
    
    /** 右按钮·图标 **/
    protected void setRightImage(int image) {
    	ImageView iv_right		= (ImageView) findViewById(R.id.right_image);
    	iv_right.setVisibility(View.VISIBLE);
    	iv_right.setImageResource(image);
    	iv_right.setOnClickListener(this);
    }
    
    /** 右按钮·文字 **/
    protected void setRightText(String text) {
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

	/**
	 * 返回键处理，默认返回false
	 */
	public boolean onBackPressed() {
		// Fragment has no such callback of its own, so this runs only if the host activity calls
		// it.
		return false;
	}

	/**
	 * 返回键回调，默认空实现
	 */
	public void onFrgBackPressed(){}
}
