/*
 * ListView that lowers fling speed by overwriting AbsListView's private mMaximumVelocity field
 * through reflection in each constructor, capping the velocity used for flings at 6000. Move
 * events go through the normal ListView handling, with the field's value logged before and after.
 * The OnScrollListener methods only log and are not registered by this class.
 */
package com.lorrilio.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import java.lang.reflect.Field;

public class SlowListView extends ListView implements AbsListView.OnScrollListener {

	public SlowListView(Context context) {
		super(context);
		try {
			// Reflection failures, such as a platform without that field, are printed, and the
			// list keeps its default velocity.
			changedMaximumVelocity();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public SlowListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			changedMaximumVelocity();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public SlowListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		try {
			changedMaximumVelocity();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}


	private void changedMaximumVelocity() throws NoSuchFieldException, IllegalAccessException {
		Field mMaximumVelocityField = AbsListView.class.getDeclaredField("mMaximumVelocity");
		mMaximumVelocityField.setAccessible(true);
		Object maximumVelocity = mMaximumVelocityField.get(this);
		Log.e("SlowListView", "changedMaximumVelocity    mMaximumVelocity:" + maximumVelocity.toString());

		// Field.set unboxes the Integer 6000 into the int field. Fling velocity is clamped to this
		// value, so a larger number allows faster flings.
		mMaximumVelocityField.set(this, 6000);
		// Resets the accessible flag on this Field object only; each lookup fetches a fresh Field.
		mMaximumVelocityField.setAccessible(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled;

		// For ACTION_MOVE, every exception and error is swallowed. If super.onTouchEvent throws,
		// handled stays false.
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			handled = false;
			try {
				Field mMaximumVelocityField = AbsListView.class.getDeclaredField("mMaximumVelocity");
				mMaximumVelocityField.setAccessible(true);
				Object velocity = mMaximumVelocityField.get(this);
				Log.e("SlowListView", "onTouchEvent2 " + ev.getAction() + "   mMaximumVelocity:" + velocity.toString());
				mMaximumVelocityField.setAccessible(false);
			} catch (Exception e) {
			} catch (Throwable e) {
			}
			try {
				handled = super.onTouchEvent(ev);

				Field mMaximumVelocityField = AbsListView.class.getDeclaredField("mMaximumVelocity");
				mMaximumVelocityField.setAccessible(true);
				Object velocity = mMaximumVelocityField.get(this);
				Log.e("SlowListView", "onTouchEvent2 " + ev.getAction() + "   mMaximumVelocity:" + velocity.toString());
				mMaximumVelocityField.setAccessible(false);
			} catch (Exception e) {
			} catch (Throwable e) {
			}

		} else {
			handled = super.onTouchEvent(ev);
		}

		return handled;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.e("SlowListView", "onScrollStateChanged scrollState:" + scrollState);
	}

}
