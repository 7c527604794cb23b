/*
 * Hold-to-talk button that records a voice note while pressed. Touch down starts SoundMeter
 * recording into a timestamped .amr file and starts a 100 ms Timer. Each tick either refreshes the
 * overlay's volume icon or, past 600 ticks, stops the recording; both go through a Handler on the
 * thread that created the view. Lifting or cancelling the touch calls stop, which reports the file
 * path through RecordCallBack, or deletes the file and reports a cancel for dragged-away,
 * too-short or failed takes.
 */
package com.lorrilio.view.widget;

import android.content.Context;
import android.graphics.PointF;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.almeros.android.multitouch.gesturedetectors.MoveGestureDetector;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.view.R;
import com.lorrilio.view.utils.PicUtil;
import com.lorrilio.view.utils.ScreenUtils;
import com.lorrilio.view.utils.SoundMeter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class RecordButton extends Button {
	private View overlay;
	private ImageView sound_volume_iv;
	private TextView warning_tv;

	private ScrollView scroll_view;
	/**
	 * Set by MoveListener while dragging and by stop for failures or short takes. When stop finds
	 * neither, this alone decides between finishing and cancelling.
	 */
	private boolean isCancel = false;
	/**
	 * Count of 100 ms ticks since start, so 10 means one second.
	 */
	private int voice_time;
	/**
	 * Set by start and cleared by stop, which returns early when it is null.
	 */
	private Timer timer;
	private String voiceName;
	private SoundMeter soundMeter;
	private RecordCallBack callBack;

	private MoveGestureDetector mMoveDetector;

	public RecordButton(Context context) {
		super(context);
		initView(context);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public void setRecordCallBack(RecordCallBack callBack) {
		this.callBack = callBack;
	}

	private void initView(Context context) {
		setSelected(false);
		soundMeter = new SoundMeter();
		mMoveDetector = new MoveGestureDetector(getContext(), new MoveListener());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture detector sees every event first, so drag distance can change isCancel before
		// the up event reaches stop.
		mMoveDetector.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			this.scroll_view.requestDisallowInterceptTouchEvent(false);
			setSelected(false);
			stop();
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// While the finger is down, the ScrollView is told not to intercept, so drags reach
			// this button instead of scrolling the page. Release restores interception.
			scroll_view.requestDisallowInterceptTouchEvent(true);
			setSelected(true);
			start();
		} else {
			this.scroll_view.requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	/**
	 * Bound to the looper of the thread that creates the button, so Timer-thread ticks are handed
	 * over for UI work: what 0 refreshes the volume icon from the meter, and what 1 stops on
	 * timeout.
	 */
	class MainHander extends android.os.Handler {
		public MainHander() {
		}

		public MainHander(android.os.Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				sound_volume_iv.setImageResource(soundMeter.updateMicStatus());
				break;
			case 1:
				stop();
				break;

			}
		};
	};

	private Handler handler = new MainHander();

	public void start() {
		isCancel = false;


		// A timer left from an earlier press is cancelled so that two tick streams never run at
		// once.
		if (timer != null) {
			timer.cancel();
		}
		voice_time = 0;
		voiceName = getVoiceName();
		soundMeter.start(voiceName);

		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				voice_time = voice_time + 1;

				// 600 ticks of 100 ms is about 60 seconds.
				if (voice_time > 600) {
					// 时间到了
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		}, 100, 100);

		// When SoundMeter reports a start failure, the timer and meter are shut down and a toast
		// is shown, and the overlay stays hidden.
		if (soundMeter.getStartException() != null) {
			if (timer != null) {
				timer.cancel();
			}
			soundMeter.stop();
			ExceptionHandler.toastException(getContext(), "Android录音设备打开异常");
		} else {
			overlay.setVisibility(View.VISIBLE);
		}
	}

	public void stop() {
		// 已经停过（到时自动停止后又松手，或多排的到时消息）：不再重复回调
		if (timer == null) {
			return;
		}
		timer.cancel();
		timer = null;
		// Start or stop failures, zero ticks (released within 100 ms) and fewer than 10 ticks
		// (under one second, with a toast) all cancel. Otherwise isCancel keeps whatever the drag
		// gesture left.
		if (soundMeter.getStartException() != null || soundMeter.getStopException() != null) {
			isCancel = true;
		} else {
			if (voice_time == 0) {
				isCancel = true;
			} else if (voice_time < 10 && voice_time > 0) {
				isCancel = true;
				ExceptionHandler.toastException(getContext(), "时间太短");
			}
		}
		soundMeter.stop();
		setText("按下说话  语音备注");
		overlay.setVisibility(View.GONE);
		if (!isCancel) {
			if (callBack != null) {
				callBack.finishRecordCallBack(voiceName);
			}
		} else {
			// A cancelled take's file is deleted before the cancel callback runs.
			File file = new File(voiceName);
			if (file.exists()) {
				file.delete();
			}
			if (callBack != null) {
				callBack.cancelRecordCallBack();
			}
		}
	}

	private String getVoiceName() {// 以时间戳对语音文件命名
		// The timestamp has one-second resolution, so two presses within the same second produce
		// the same path.
		String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		return PicUtil.getFileFloder(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/" + "Voice_" + timestamp + ".amr";
	}

	private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
		@Override
		public boolean onMove(MoveGestureDetector detector) {
			PointF d = detector.getFocusDelta();
			// Moving the focus point past the pxTodip(100) threshold on either axis marks the take
			// for cancellation. Coming back inside it clears the mark and restores the normal
			// prompts.
			if (Math.abs(d.y) > ScreenUtils.pxTodip(getContext(), 100) || Math.abs(d.x) > ScreenUtils.pxTodip(getContext(), 100)) {
				setText("松开手指,取消录音");
				warning_tv.setText("松开手指,取消录音");
				isCancel = true;
			} else {
				setText("松开 结束");
				warning_tv.setText("手指滑动,取消录音");
				isCancel = false;
			}
			return false;
		}
	}

	public interface RecordCallBack {
		public void finishRecordCallBack(String url);

		public void cancelRecordCallBack();
	}

	/**
	 * Must be called before the first touch, because onTouchEvent, start and MoveListener use
	 * these views without null checks. Any exception is caught and printed, and the overlay starts
	 * hidden.
	 */
	public void initOverlay(View view, ScrollView scroll_sv) {
		try {
			this.overlay = view;
			this.scroll_view = scroll_sv;
			sound_volume_iv = (ImageView) overlay.findViewById(R.id.sound_volume_iv);
			warning_tv = (TextView) overlay.findViewById(R.id.warning_tv);
			overlay.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
