/*
 * Row of page indicator dots. initView rebuilds one ImageView per page, and setCurrentPage gives
 * the current page's dot a different drawable. The previously marked dot, remembered in lastCache,
 * is then set back to the plain drawable.
 */
package com.lorrilio.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrilio.view.Cfg;
import com.lorrilio.view.R;

public class AutoScrollViewPagerDot extends LinearLayout {

	private ImageView lastCache;

	public AutoScrollViewPagerDot(Context context) {
		super(context);
		init();
	}

	public AutoScrollViewPagerDot(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setGravity(Gravity.CENTER);
	}

	public void initView(int pageNumber) {
		// Clearing first lets this be called again when the page count changes, without stacking
		// extra dots.
		this.removeAllViews();
		for (int i = 0; i < pageNumber; i++) {

			ImageView imageView = new ImageView(this.getContext());
			imageView.setImageResource(R.drawable.dot_pale_bg);

			imageView.setAdjustViewBounds(true);
			LinearLayout.LayoutParams p;
			// Dot size in pixels steps with Cfg.scrrenWidth: below 480 gives 5x5, 480 to 539 gives
			// 10x10, and wider gives 20x20. Each dot keeps a 10px right margin.
			if (Cfg.scrrenWidth < 480) {
				p = new LinearLayout.LayoutParams(5, 5);
			} else if (Cfg.scrrenWidth < 540) {
				p = new LinearLayout.LayoutParams(10, 10);
			} else {
				p = new LinearLayout.LayoutParams(20, 20);
			}

			p.setMargins(0, 0, 10, 0);
			imageView.setLayoutParams(p);
			this.addView(imageView);
		}
	}

	public void setCurrentPage(int currentPage) {
		int total = this.getChildCount();
		if (total == 0) {
			return;
		}
		int dotIndex = 0;
		// Page indexes past the last dot wrap around, e.g. page 7 with 5 dots marks dot 2.
		if (currentPage + 1 > total) {
			dotIndex = currentPage % total;
		} else {
			dotIndex = currentPage;
		}
		ImageView child = (ImageView) this.getChildAt(dotIndex);
		if (null != child) {
			child.setImageResource(R.drawable.do_pale_bg);
			if (lastCache != null) {
				lastCache.setImageResource(R.drawable.dot_pale_bg);
			}
			lastCache = child;
		}
	}

}
