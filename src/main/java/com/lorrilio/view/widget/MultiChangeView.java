/*
 * Inflates a container and fills it with one child per adapter item, each given an equal share of
 * the width through weight 1. Each child gets a click handler that reports its index. setAdapter
 * must run before any items show, and each call replaces all children.
 */
package com.lorrilio.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.lorrilio.view.R;

/**
 * 横向等宽排列 adapter 的各项并回报点击。每次 setAdapter 都按 getView 重建全部子项。
 */
public class MultiChangeView extends LinearLayout {
	private MultiViewOnClickListener multiViewOnClickListener;
	private LinearLayout content_layout;

	public MultiChangeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MultiChangeView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// Inflating with this as root attaches the layout directly, so content_layout can be found
		// right after.
		inflate(context, R.layout.view_multi_change, this);
		content_layout = (LinearLayout) findViewById(R.id.content_layout);
	}

	public void setMultiViewOnClickListener(MultiViewOnClickListener l) {
		this.multiViewOnClickListener = l;
	}

	public void setAdapter(BaseAdapter adapter) {
		content_layout.removeAllViews();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			// convertView is null, so no views are recycled and getView builds every item fresh.
			View v = adapter.getView(i, null, this);
			// Zero width with weight 1 splits the width evenly. For example, 4 items each get a
			// quarter.
			v.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0F));
			final int position = i;
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so it can be set before or after
					// setAdapter.
					if (multiViewOnClickListener != null) {
						multiViewOnClickListener.onMultiViewClick(v, position);
					}
				}
			});
			content_layout.addView(v);
		}
	}

	public interface MultiViewOnClickListener {
		void onMultiViewClick(View v, int position);
	}
}
