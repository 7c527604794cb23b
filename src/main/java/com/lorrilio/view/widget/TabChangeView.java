/*
 * Horizontal tab bar built from a list of ConditionsResult items, with a highlight strip under the
 * selected tab. setList inflates one equal-width tab per item and colours the one at curPosition.
 * Tapping a different tab notifies OnTabClickListener, recolours the old and new labels and slides
 * the strip, and only then updates curPosition. The strip's width and travel both come from
 * Cfg.scrrenWidth divided by the item count, so the bar is assumed to span the full screen width.
 */
package com.lorrilio.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrilio.bean.ConditionsResult;
import com.lorrilio.view.Cfg;
import com.lorrilio.view.R;
import com.lorrilio.view.utils.OtherUtils;

import java.util.ArrayList;

public class TabChangeView extends LinearLayout {
	private int curPosition;


	private LinearLayout bar_layout;
	private View topSelect;

	private OnTabClickListener onTabClickListener;

	private ArrayList<ConditionsResult> items;

	public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
		this.onTabClickListener = onTabClickListener;
	}

	public void setList(ArrayList<ConditionsResult> items) {
		this.items = items;
		initView();
	}

	/**
	 * Only stores the index and redraws nothing; call it before setList so it sets the initial
	 * highlight.
	 */
	public void setCurPosition(int curPosition) {
		this.curPosition = curPosition;
	}


	public int getCurPosition() {
		return curPosition;
	}

	/**
	 * Needs setList to have supplied an item at curPosition.
	 */
	public String getCurrentKey(){
		return	items.get(curPosition).key;
	}

	public String getCurrentValue(){
		return items.get(curPosition).value;
	}

	public TabChangeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TabChangeView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		inflate(context, R.layout.view_tab_change, this);
		bar_layout = (LinearLayout) findViewById(R.id.bar_layout);
		topSelect = findViewById(R.id.pager_tab_top_select);
	}

	private void initView() {
		// A null or empty list leaves the previous tabs in place.
		if (OtherUtils.isListEmpty(items)) return;
		bar_layout.removeAllViews();
		int count = OtherUtils.listSize(items);

		for (int i = 0; i < count; i++) {
			// Inflated without a parent; the layout params set below, width 0 and weight 1, split
			// the bar evenly.
			View v = inflate(getContext(), R.layout.item_view_tab, null);

			TextView tv = (TextView) v.findViewById(R.id.value_tv);
			if (i == curPosition) {
				tv.setTextColor(getResources().getColor(R.color.color_dd5555));
			}
			ConditionsResult result = items.get(i);
			if (result.count > 0) {
				// A positive count is shown in brackets, e.g. value "Open" with count 3 gives
				// "Open(3)".
				tv.setText(result.value + "(" + result.count + ")");
			} else {
				tv.setText(result.value);
			}
			// The key is kept on the label's tag and the index on the tab's tag, and the click
			// listener reads both back.
			tv.setTag(result.key);
			LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0F);
			v.setLayoutParams(lp);
			v.setTag(i);
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					TextView tv = (TextView) v.findViewById(R.id.value_tv);
					String key = (String) tv.getTag();
					// curPosition must still hold the old index while barTabClick runs, because
					// moveTopSelect and textViewStateChange use it as the tab being left.
					if ( TabChangeView.this.curPosition != position) {
						barTabClick(position, key);
						 TabChangeView.this.curPosition = position;
					}
				}
			});
			bar_layout.addView(v);
		}

		float tabFraction = 1.0F / count;
		// The strip width is an even share of the screen width, e.g. 1080px with 4 tabs gives
		// 270px.
		topSelect.getLayoutParams().width = (int) (Cfg.scrrenWidth * tabFraction);
		// Starting and ending at the same offset puts the strip under the current tab without
		// visible movement.
		moveTopSelect(curPosition);
	}


	protected void barTabClick(int position, String key) {
		if (onTabClickListener != null) {
			onTabClickListener.onTabClick(position, key);
		}
		moveTopSelect(position);
	}


	public void moveTopSelect(int selectIndex){
		textViewStateChange( selectIndex);
		if(topSelect!=null) {
			// Offsets are whole tab widths from the left, e.g. with 1080px and 4 tabs, moving from
			// tab 1 to tab 3 animates from 270 to 810. setFillAfter keeps the strip at the end
			// after the 200 ms animation.
			int startLeft = curPosition * (int) (Cfg.scrrenWidth / (items.size() * 1.0f));
			int endLeft = startLeft + (selectIndex - curPosition) * (int) (Cfg.scrrenWidth / (items.size() * 1.0f));
			TranslateAnimation animation = new TranslateAnimation(startLeft, endLeft, 0, 0);
			animation.setDuration(200);
			animation.setFillAfter(true);
			topSelect.bringToFront();
			topSelect.startAnimation(animation);
		}
	}


	private void textViewStateChange(int selectIndex){
		// Expects each tab's root to be a LinearLayout whose first child is the label. The old
		// label is reset before the new one is coloured, so when both indexes match, the tab still
		// ends up highlighted.
		LinearLayout oldTab=(LinearLayout)bar_layout.getChildAt(curPosition);
		TextView olderView=(TextView)oldTab.getChildAt(0);
		olderView.setTextColor(getResources().getColor(R.color.color_3b3b3b));

		LinearLayout newTab=(LinearLayout)bar_layout.getChildAt(selectIndex);
		TextView newView=(TextView)newTab.getChildAt(0);
		newView.setTextColor(getResources().getColor(R.color.color_dd5555));

	}

	public interface OnTabClickListener {
		void onTabClick(int postion, String key);
	}
}
