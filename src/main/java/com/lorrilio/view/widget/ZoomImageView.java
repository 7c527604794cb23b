/*
 * An ImageView that takes over a matrix of its own once zooming starts. Pinch and double-tap go
 * through zoom, which keeps the total scale within 1–4 and re-centres the image; drags pan only
 * while zoomed. scale tracks zoom relative to the fitted image shown before matrix mode, and
 * setting any non-matrix scale type returns to that fit and resets scale. Every touch feeds both
 * detectors, and the parent is asked not to intercept while zoomed or multi-touch.
 */
package com.lorrilio.view.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 可双指缩放(1–4 倍)、放大后可拖动、双击放大/还原的图片；单击回调 OnViewTapListener。
 * 未缩放时按自身 scaleType(如 FIT_CENTER)显示，开始缩放时接着当前显示矩阵改用 MATRIX。
 */
public class ZoomImageView extends ImageView {
	private static final float MAX_SCALE = 4f;

	private Matrix matrix = new Matrix();
	/**
	 * Zoom relative to the pre-zoom display, kept in [1, MAX_SCALE]. It returns to 1 whenever a
	 * non-matrix scale type is set.
	 */
	private float scale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private OnViewTapListener onViewTapListener;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ZoomImageView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (onViewTapListener != null) {
					onViewTapListener.onViewTap(ZoomImageView.this, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Double-tap toggles. When zoomed, going back to FIT_CENTER resets scale through
				// the override; otherwise the image doubles around the tap point.
				if (scale > 1f) {
					setScaleType(ScaleType.FIT_CENTER);
				} else {
					zoom(2f, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Panning requires matrix mode. The distances are the finger's last position minus
				// its current one, so negating them makes the image follow the finger.
				if (scale > 1f && getScaleType() == ScaleType.MATRIX) {
					matrix.postTranslate(-distanceX, -distanceY);
					keepInView();
					setImageMatrix(matrix);
				}
				return true;
			}
		});
	}

	public void setOnViewTapListener(OnViewTapListener onViewTapListener) {
		this.onViewTapListener = onViewTapListener;
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		super.setScaleType(scaleType);
		// 换回非矩阵模式即还原缩放
		if (scaleType != ScaleType.MATRIX) {
			scale = 1f;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event, so pinches and taps within one gesture are both
		// recognised. Returning true keeps the whole gesture in this view.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// 放大时不让 ViewPager 抢走拖动
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
		}
		return true;
	}

	private void zoom(float factor, float focusX, float focusY) {
		if (getDrawable() == null) {
			return;
		}
		// On the first zoom, the matrix produced by the current scale type is copied so the image
		// does not jump when the mode switches to MATRIX.
		if (getScaleType() != ScaleType.MATRIX) {
			matrix.set(getImageMatrix());
			super.setScaleType(ScaleType.MATRIX);
			scale = 1f;
		}
		// The applied factor is recomputed from the clamped scale: at scale 3, a pinch factor of 2
		// would give 6, which is clamped to 4 and applied as 4/3.
		float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		factor = newScale / scale;
		scale = newScale;
		matrix.postScale(factor, factor, focusX, focusY);
		keepInView();
		setImageMatrix(matrix);
	}

	/** 图比控件小就居中，大就不留空边 */
	private void keepInView() {
		Drawable d = getDrawable();
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		float w = getWidth();
		float h = getHeight();
		float dx = 0;
		float dy = 0;
		// Each axis is handled separately. If the mapped image fits, it is centred; otherwise any
		// gap at the leading or trailing edge is closed. For example, with a view 1000 wide and
		// the image mapped from left 100 to right 1300, the image is wider and left > 0, so dx =
		// -100.
		if (r.width() <= w) {
			dx = (w - r.width()) / 2 - r.left;
		} else if (r.left > 0) {
			dx = -r.left;
		} else if (r.right < w) {
			dx = w - r.right;
		}
		if (r.height() <= h) {
			dy = (h - r.height()) / 2 - r.top;
		} else if (r.top > 0) {
			dy = -r.top;
		} else if (r.bottom < h) {
			dy = h - r.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}
}
