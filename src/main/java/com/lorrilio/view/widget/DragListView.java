/*
 * ListView with optional drag-to-reorder for an IntentHouseListAdapter. onInterceptTouchEvent
 * claims a gesture that starts on a row's visible drag handle. The following events then go to
 * onTouchEvent, which moves the item into whichever row the finger is over. dragPosition, in list
 * positions including headers, follows the item. On release, the listener is told only if
 * something moved.
 */
package com.lorrilio.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorrilio.bean.IntentHouseList;
import com.lorrilio.view.R;
import com.lorrilio.view.adapter.IntentHouseListAdapter;

/**
 * 可拖动排序的列表：可拖动时按住行内的拖动把手(R.id.icon_drag)上下拖，经过别的行就把该项移过去
 * (IntentHouseListAdapter 的 remove + insert)，松手后若顺序变了回调 PositionChanged()。
 * 不可拖动时就是普通 ListView。
 */
public class DragListView extends ListView {
	private boolean dragEnable;
	/**
	 * INVALID_POSITION here means no drag is active, and onTouchEvent then falls back to normal
	 * list behaviour.
	 */
	private int dragPosition = INVALID_POSITION;
	private boolean moved;
	private IPositionChange positionChange;

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragListView(Context context) {
		super(context);
	}

	public void setOnpositionChangeListener(IPositionChange positionChange) {
		this.positionChange = positionChange;
	}

	public void setDragEnable(boolean dragEnable) {
		this.dragEnable = dragEnable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting the DOWN sends every later event of the gesture to this view's
		// onTouchEvent.
		if (dragEnable && ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION && onDragHandle(position, x, y)) {
				dragPosition = position;
				moved = false;
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	/** 按下点是否在该行可见的拖动把手上 */
	private boolean onDragHandle(int position, int x, int y) {
		// getChildAt counts only visible rows, so the list position is converted to a child index.
		View row = getChildAt(position - getFirstVisiblePosition());
		View handle = row == null ? null : row.findViewById(R.id.icon_drag);
		if (handle == null || handle.getVisibility() != View.VISIBLE) {
			return false;
		}
		Rect r = new Rect();
		handle.getDrawingRect(r);
		// The handle's local rect is shifted into list coordinates so it can be compared with the
		// touch point.
		offsetDescendantRectToMyCoords(handle, r);
		return r.contains(x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int target = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (target != INVALID_POSITION && target != dragPosition) {
				// Each MOVE over a different row moves the item one step toward it, and
				// dragPosition is updated so the next MOVE starts from there.
				moveItem(dragPosition, target);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragPosition = INVALID_POSITION;
			if (moved && positionChange != null) {
				positionChange.PositionChanged();
			}
			moved = false;
			break;
		}
		return true;
	}

	private void moveItem(int from, int to) {
		ListAdapter a = getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			// With header or footer views the adapter is wrapped, so the inner adapter is used for
			// the move.
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		if (!(a instanceof IntentHouseListAdapter)) {
			return;
		}
		IntentHouseListAdapter adapter = (IntentHouseListAdapter) a;
		int headers = getHeaderViewsCount();
		// Header count is subtracted because the adapter's indices do not include headers. Header
		// and footer positions fail the range check and are skipped.
		int fromIndex = from - headers;
		int toIndex = to - headers;
		if (fromIndex < 0 || toIndex < 0 || fromIndex >= adapter.getCount() || toIndex >= adapter.getCount()) {
			return;
		}
		IntentHouseList item = adapter.getItem(fromIndex);
		adapter.remove(item);
		adapter.insert(item, toIndex);
		adapter.notifyDataSetChanged();
		// Storing the new position keeps the dragged item under the finger for the next MOVE.
		dragPosition = to;
		moved = true;
	}

	public interface IPositionChange {
		void PositionChanged();
	}
}
