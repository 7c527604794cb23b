/*
 * ExpandableListView with a pinned group header. The header is a view that is never added as a
 * child; it is measured in onMeasure, placed in onLayout, and drawn on top in dispatchDraw. After
 * each layout and scroll, configureHeaderView asks the adapter what state the first visible row is
 * in, then hides the header, pins it, or pushes it up. Touches on the visible header toggle the
 * current group and tell the adapter the new status. This works only with an adapter that
 * implements ExpListHeaderAdapter.
 */
package com.lorrilio.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 悬浮组头的 ExpandableListView：滚动时把当前组的组头钉在顶部，下一组到来时把它顶上去，点组头展开/收起该组。
 */
public class MyExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {
	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;
	private float mDownX;
	private float mDownY;

	public MyExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The list listens to its own scrolling so that configureHeaderView runs on every scroll.
		setOnScrollListener(this);
	}

	public MyExpandableListView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	/** 设置悬浮在顶部的组头 */
	public void setHeaderView(View header) {
		mHeaderView = header;
		if (header != null) {
			// The header is given layout params because measureChild needs them.
			header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is measured with the list's own specs, and the sizes are cached for
			// layout and hit testing.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			configureHeaderView();
		}
	}

	/** 按第一个可见项算出组头状态并摆放：0 隐藏，1 钉在顶部，2 被下一组往上推 */
	private void configureHeaderView() {
		ExpandableListAdapter a = getExpandableListAdapter();
		if (mHeaderView == null || !(a instanceof ExpListHeaderAdapter) || a.getGroupCount() == 0) {
			mHeaderViewVisible = false;
			return;
		}
		ExpListHeaderAdapter adapter = (ExpListHeaderAdapter) a;
		// The first visible flat position is converted to a packed group/child pair for the
		// adapter.
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		int groupPos = getPackedPositionGroup(packed);
		int childPos = getPackedPositionChild(packed);
		int state = adapter.getExpListViewHeaderState(groupPos, childPos);
		switch (state) {
		case 0:
			mHeaderViewVisible = false;
			break;
		case 1:
			adapter.configureExpListViewHeader(mHeaderView, groupPos, childPos, 255);
			if (mHeaderView.getTop() != 0) {
				// The header is re-laid out only if it is not already at the top, which avoids a
				// layout pass on every scroll.
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
			break;
		case 2:
			View first = getChildAt(0);
			int bottom = first != null ? first.getBottom() : mHeaderViewHeight;
			// For a 60px header with the first row's bottom at 40, y = -20 and alpha = 255*40/60 =
			// 170.
			int y = bottom < mHeaderViewHeight ? bottom - mHeaderViewHeight : 0;
			int alpha = mHeaderViewHeight > 0 ? 255 * (mHeaderViewHeight + y) / mHeaderViewHeight : 255;
			adapter.configureExpListViewHeader(mHeaderView, groupPos, childPos, alpha);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
			}
			mHeaderViewVisible = true;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			// The header is drawn after the children, so it covers the top rows.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mHeaderViewVisible) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				// A DOWN inside the header is consumed, so the list underneath does not start a
				// press on it.
				if (mDownX <= mHeaderViewWidth && mDownY <= mHeaderView.getBottom()) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				float x = ev.getX();
				float y = ev.getY();
				float offsetX = Math.abs(x - mDownX);
				float offsetY = Math.abs(y - mDownY);
				// 点在组头上：展开/收起当前组
				if (x <= mHeaderViewWidth && y <= mHeaderView.getBottom() && mDownY <= mHeaderView.getBottom()
						&& offsetX <= mHeaderViewWidth && offsetY <= mHeaderViewHeight) {
					headerViewClick();
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void headerViewClick() {
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		int groupPosition = getPackedPositionGroup(packed);
		// A negative group means the position did not resolve to a group, so nothing is toggled.
		if (groupPosition < 0) {
			return;
		}
		ExpListHeaderAdapter adapter = (ExpListHeaderAdapter) getExpandableListAdapter();
		if (isGroupExpanded(groupPosition)) {
			collapseGroup(groupPosition);
			// Status 0 is sent after collapsing and 1 after expanding.
			adapter.setGroupClickStatus(groupPosition, 0);
		} else {
			expandGroup(groupPosition);
			adapter.setGroupClickStatus(groupPosition, 1);
		}
		// setSelectedGroup scrolls the toggled group to the top.
		setSelectedGroup(groupPosition);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		configureHeaderView();
	}

	/**
	 * Adapter contract. The header state is 0 for hidden, 1 for pinned and 2 for pushed, and
	 * configureExpListViewHeader gets an alpha from 0 to 255.
	 */
	public interface ExpListHeaderAdapter {
		int getExpListViewHeaderState(int groupPosition, int childPosition);

		void configureExpListViewHeader(View header, int groupPosition, int childPosition, int alpha);

		void setGroupClickStatus(int groupPosition, int status);

		int getGroupClickStatus(int groupPosition);
	}
}
