/*
 * Wraps one list or scroll view between a header that is pulled down to refresh and a footer that
 * is pulled up to load more. All movement comes from changing the header's top margin: it rests at
 * minus the header height, reaches 0 when the header is fully shown, and goes down to minus
 * (header + footer) when the footer is fully in view. onInterceptTouchEvent uses the content's
 * scroll edge to decide whether a drag belongs here and records the direction in mPullState.
 * onTouchEvent then moves the margin, and on release either starts refreshing and calls a listener
 * or snaps back.
 */
package com.lorrilio.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrilio.view.R;

/**
 * 下拉刷新 / 上拉加载。竖直 LinearLayout：头部(负的 topMargin 藏在上方)、包着的 ListView 或 ScrollView、尾部。
 * 拉动时改头部的 topMargin，整体跟着上下移动。
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * The header and footer states reuse these values. PULL_TO_REFRESH equals PULL_UP numerically,
	 * but the two groups live in different fields and are never compared with each other.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private View mHeaderView;
	private View mFooterView;
	private TextView mHeaderTextView;
	private TextView mHeaderUpdateTextView;
	private ImageView mHeaderImageView;
	private ProgressBar mHeaderProgressBar;
	private TextView mFooterTextView;
	private ProgressBar mFooterProgressBar;
	/**
	 * Measured once with an unspecified spec and never re-measured; every margin threshold below
	 * is built from these two heights.
	 */
	private int mHeaderViewHeight;
	private int mFooterViewHeight;

	/**
	 * At most one of these is set, from the first AdapterView or ScrollView found between header
	 * and footer. If neither is found, no drag is ever claimed.
	 */
	private AdapterView<?> mAdapterView;
	private ScrollView mScrollView;

	/**
	 * Raw screen Y of the last event used for a delta. It is reset on each ACTION_DOWN and
	 * advanced after each accepted move.
	 */
	private int mLastMotionY;
	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	private int mPullState = PULL_NONE;
	private boolean headerEnable = true;
	private boolean footerEnable = true;
	/**
	 * Moves shorter than the system touch slop are never claimed, so taps and small jitters reach
	 * the content.
	 */
	private int mTouchSlop;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		mHeaderView = inflate(getContext(), R.layout.xlistview_header, null);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderUpdateTextView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderViewHeight = measureHeight(mHeaderView);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		// A negative top margin equal to the header's height hides the header above the top edge;
		// resetHeader and resetFooter restore this resting value.
		lp.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, 0, lp);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 尾部加在 XML 里的内容之后
		mFooterView = inflate(getContext(), R.layout.xlistview_footer, null);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterViewHeight = measureHeight(mFooterView);
		// The footer is added last so it sits below the XML content. The loop below therefore
		// scans only indexes 1 to count-2, skipping the header at 0 and the footer at the end.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
		// footerEnable may already be false if setRefreshFooterState ran before inflation
		// finished; that is why the setter checks mFooterView for null.
		mFooterView.setVisibility(footerEnable ? VISIBLE : GONE);
		for (int i = 1; i < getChildCount() - 1; i++) {
			View v = getChildAt(i);
			if (v instanceof AdapterView) {
				mAdapterView = (AdapterView<?>) v;
				break;
			} else if (v instanceof ScrollView) {
				mScrollView = (ScrollView) v;
				break;
			}
		}
	}

	private int measureHeight(View v) {
		// UNSPECIFIED lets the layout report its natural height without a parent or a layout pass.
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		v.measure(spec, spec);
		return v.getMeasuredHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new gesture clears the direction, so a previous pull cannot carry over.
			mLastMotionY = y;
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// mLastMotionY is not advanced while a drag is unclaimed, so the delta is measured
			// from the DOWN point. A slow drag is claimed once its total passes the slop: for
			// example, moves of 3 px with a slop of 8 px are claimed on the third move, at 9 px.
			if (isRefreshViewScroll(y - mLastMotionY)) {
				// Returning true takes the rest of the gesture from the content, and later moves
				// come to onTouchEvent.
				mLastMotionY = y;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			// 内容没接住 DOWN 时(如空列表)事件直接到这里，先判断方向
			if (mPullState == PULL_NONE && !isRefreshViewScroll(deltaY)) {
				break;
			}
			// Only the step since the previous handled move is applied, because mLastMotionY is
			// advanced after every accepted move.
			if (mPullState == PULL_DOWN) {
				headerPrepareToRefresh(deltaY);
			} else if (mPullState == PULL_UP) {
				footerPrepareToRefresh(deltaY);
			}
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release is decided by where the margin ended. For a pull down, 0 or more means the
			// header was fully shown. For a pull up, a margin at or beyond minus (header + footer)
			// means the footer was fully shown: with a header of 60, a footer of 50 and a margin
			// of -115, 115 ≥ 110, so loading starts.
			int topMargin = getHeaderTopMargin();
			if (mPullState == PULL_DOWN) {
				if (topMargin >= 0) {
					headerRefreshing();
				} else {
					resetHeader();
				}
			} else if (mPullState == PULL_UP) {
				if (Math.abs(topMargin) >= mHeaderViewHeight + mFooterViewHeight) {
					footerRefreshing();
				} else {
					resetFooter();
				}
			}
			// Cleared so that the next gesture must be claimed again. Returning true below keeps
			// this view receiving the rest of any gesture it gets, including gestures that start
			// on empty space.
			mPullState = PULL_NONE;
			break;
		}
		return true;
	}

	/** 是否该由本控件处理这次滑动(并记下方向) */
	private boolean isRefreshViewScroll(int deltaY) {
		// No new pull starts through touch while either end is refreshing.
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING || Math.abs(deltaY) < mTouchSlop) {
			return false;
		}
		if (mAdapterView != null) {
			// A pull down is claimed when the list has no child views, or when its first item is
			// position 0 and not scrolled above the top padding.
			View first = mAdapterView.getChildAt(0);
			if (deltaY > 0 && headerEnable) {
				if (first == null || (mAdapterView.getFirstVisiblePosition() == 0
						&& first.getTop() >= mAdapterView.getPaddingTop())) {
					mPullState = PULL_DOWN;
					return true;
				}
			} else if (deltaY < 0 && footerEnable && first != null) {
				View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
				if (mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
						&& last.getBottom() <= mAdapterView.getHeight()) {
					mPullState = PULL_UP;
					return true;
				}
			}
		} else if (mScrollView != null) {
			View child = mScrollView.getChildAt(0);
			// For a ScrollView, the top edge is scrollY 0. The bottom edge is reached when the
			// child's height is no more than the visible height plus scrollY: a child of 1000, a
			// view of 600 and a scrollY of 400 qualifies.
			if (deltaY > 0 && headerEnable && mScrollView.getScrollY() == 0) {
				mPullState = PULL_DOWN;
				return true;
			} else if (deltaY < 0 && footerEnable && child != null
					&& child.getMeasuredHeight() <= mScrollView.getHeight() + mScrollView.getScrollY()) {
				mPullState = PULL_UP;
				return true;
			}
		}
		return false;
	}

	private void headerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		// The state and label change only when the margin crosses 0, so they are not set again on
		// every move. The arrow is rotated 180 degrees while releasing would start a refresh.
		if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
			mHeaderTextView.setText(R.string.pull_to_refresh_release_label);
			mHeaderImageView.setRotation(180);
			mHeaderState = RELEASE_TO_REFRESH;
		} else if (newTopMargin < 0 && mHeaderState != PULL_TO_REFRESH) {
			mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
			mHeaderImageView.setRotation(0);
			mHeaderState = PULL_TO_REFRESH;
		}
	}

	private void footerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		// The footer text switches to "release" at the same threshold onTouchEvent uses on
		// release: a margin at or beyond minus (header + footer).
		if (Math.abs(newTopMargin) >= mHeaderViewHeight + mFooterViewHeight) {
			if (mFooterState != RELEASE_TO_REFRESH) {
				mFooterTextView.setText(R.string.pull_to_refresh_footer_release_label);
				mFooterState = RELEASE_TO_REFRESH;
			}
		} else if (mFooterState != PULL_TO_REFRESH) {
			mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
			mFooterState = PULL_TO_REFRESH;
		}
	}

	/** 按手指位移的 0.3 倍改头部 topMargin，不越过收起的位置 */
	private int changingHeaderViewTopMargin(int deltaY) {
		int top = getHeaderTopMargin();
		// Finger movement is damped to 0.3, so 100 px of drag moves the margin 30 px.
		int newTop = (int) (top + deltaY * 0.3f);
		// The clamp keeps a pull up from raising the margin above its resting value and a pull
		// down from lowering it below that value. Reversing direction mid-gesture therefore stops
		// at rest instead of crossing into the other mode.
		if (mPullState == PULL_UP && newTop > -mHeaderViewHeight) {
			newTop = -mHeaderViewHeight;
		} else if (mPullState == PULL_DOWN && newTop < -mHeaderViewHeight) {
			newTop = -mHeaderViewHeight;
		}
		setHeaderTopMargin(newTop);
		return newTop;
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		// setLayoutParams is called after editing the same object so that the change triggers a
		// new layout.
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		lp.topMargin = topMargin;
		mHeaderView.setLayoutParams(lp);
	}

	/** 头部进入刷新状态并回调 onHeaderRefresh */
	public void headerRefreshing() {
		// Public, so hosts and AppCase.pull can start a refresh without a drag. It does not check
		// the current state, so each call invokes the listener again.
		mHeaderState = REFRESHING;
		setHeaderTopMargin(0);
		mHeaderImageView.setVisibility(View.GONE);
		mHeaderImageView.setRotation(0);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText(R.string.pull_to_refresh_refreshing_label);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		// Holds the margin at minus (header + footer) so the footer stays fully visible while
		// loading.
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void resetHeader() {
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderImageView.setVisibility(View.VISIBLE);
		mHeaderImageView.setRotation(0);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
		mHeaderState = PULL_TO_REFRESH;
	}

	private void resetFooter() {
		// This resets the header margin as well, because the footer is revealed by moving the
		// header up rather than by a margin of its own.
		setHeaderTopMargin(-mHeaderViewHeight);
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
		mFooterState = PULL_TO_REFRESH;
	}

	/** 没在刷新时什么也不做 */
	public void onHeaderRefreshComplete() {
		// The guard keeps a late or repeated completion call from disturbing a pull that is in
		// progress.
		if (mHeaderState == REFRESHING) {
			resetHeader();
		}
	}

	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		// A null text keeps the previously shown update time.
		if (lastUpdated != null) {
			mHeaderUpdateTextView.setText(lastUpdated);
		}
		onHeaderRefreshComplete();
	}

	/** 没在加载时什么也不做 */
	public void onFooterRefreshComplete() {
		if (mFooterState == REFRESHING) {
			resetFooter();
		}
	}

	public void setRefreshHeaderState(boolean enable) {
		// This only blocks new pulls down; a refresh already in progress and the header view
		// itself are unaffected.
		headerEnable = enable;
	}

	/** false 时关掉上拉加载并隐藏尾部 */
	public void setRefreshFooterState(boolean enable) {
		footerEnable = enable;
		if (mFooterView != null) {
			mFooterView.setVisibility(enable ? VISIBLE : GONE);
		}
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		mOnHeaderRefreshListener = l;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
		mOnFooterRefreshListener = l;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
