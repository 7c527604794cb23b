/*
 * Records microphone audio to an AMR-NB file with MediaRecorder and reports its loudness. start
 * builds and starts a recorder only when external storage is mounted and none is active; stop
 * stops and releases it, and pause and resume act on the live one. getAmplitude, updateMicStatus
 * and getAmplitudeEMA each call getMaxAmplitude, which returns the peak since its previous call,
 * so calling several of them in one tick splits the peak between them. Failures are kept in
 * startException and stopException instead of being thrown.
 */
package com.lorrilio.view.utils;

import android.media.MediaRecorder;
import android.os.Environment;

import com.lorrilio.view.R;

import java.io.IOException;

public class SoundMeter {

	public static final int MAX_VOICE_DUATION = 600;
	/**
	 * Scales the 0..1 amplitude to a level from 0 to 6 in getAmplitude.
	 */
	private static final int MAX_VU_SIZE = 7;
	private MediaRecorder mRecorder = null;
	//平滑滤波
	private static final double EMA_FILTER = 0.6;
	/**
	 * Smoothed level from getAmplitudeEMA, reset to 0 on each successful start.
	 */
	private double mEMA = 0.0;
	/**
	 * Both hold the last failure and are cleared to null on success, so callers check them after
	 * start or stop.
	 */
	private Exception startException;
	private Exception stopException;
	private int BASE = 600;

	public Exception getStartException() {
		return startException;
	}

	public Exception getStopException() {
		return stopException;
	}

	/**
	 * 开始录制音频
	 *
	 * @param name 文件路径
	 */
	public void start(String name) {
		// When storage is not mounted this returns without touching startException, so the value
		// from an earlier start remains.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return; 
		}
		// A start while a recorder exists is ignored, including its file name.
		if (mRecorder == null) {  
			mRecorder = new MediaRecorder();
			// MediaRecorder requires source, format, encoder and output file to be set in this
			// order before prepare.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(name);
			try {
				mRecorder.prepare();
				mRecorder.start();
				mEMA = 0.0f;
				startException = null;
			} catch (IllegalStateException e) {
				startException = e;
				e.printStackTrace();
				// A recorder that failed to start is released, so the next start(name) builds a
				// new one.
				mRecorder.release();
				mRecorder = null;
			} catch (IOException e) {
				startException = e;
				e.printStackTrace();
				mRecorder.release();
				mRecorder = null;
			}
		}
	}

	/**
	 * 录音完成
	 */
	public void stop() {
		// The finally block releases the recorder even when stop throws, so the next start always
		// builds a new one.
		if (mRecorder != null) {
			try {
				// stop和release顺序不要乱
				mRecorder.stop();
				stopException = null;
			} catch (Exception e) {
				stopException = e;
				e.printStackTrace();
			} finally {
				mRecorder.release();
				mRecorder = null;
			}
		}
	}
	/**
	 * 暂停录音
	 */
	public void pause() {
		if (mRecorder != null) {
			mRecorder.pause();
		}
	}

	/**
	 * 重新启动录音
	 */
	public void resume() {
		if (mRecorder != null) {
			mRecorder.resume();
		}
	}
	//声音强度
	public int getAmplitude() {
		int maxVu = 0;
		if (mRecorder != null) {
			// Each getMaxAmplitude call returns the peak since the previous call, so it is read once
			// and the log line shows the same value. 16384 gives 7 * 0.5 = 3; the top is 6.
			int amp = mRecorder.getMaxAmplitude();
			Log.e("getMaxAmplitude", amp + " ---" + amp * 1.0 / 32768);
			float vu = amp / 32768f;
			maxVu = (int) (MAX_VU_SIZE * vu);
		} else {
			maxVu = 0;
		}
		return maxVu;
	}

	/**
	 * 计算音量，并且切换灰度图片显示
	 */
	public int updateMicStatus() {
		//根据传来的音量大小信息，设置麦克风灰度图片
		int micResId = R.drawable.ms;
		if (mRecorder != null) {
			// Integer division truncates. For example, amplitude 3000 gives ratio 5, so db is
			// (int) 13.98 = 13 and 13 / 4 = 3, which selects mu. A ratio of 0 or 1 leaves db at 0.
			int ratio = mRecorder.getMaxAmplitude() / BASE;
			int db = 0;// 分贝
			if (ratio > 1) {
				db = (int) (20 * Math.log10(ratio));
			}
			Log.e("分贝值：", db + "     " + Math.log10(ratio));
			// Each bucket is 4 dB wide: below 8 dB keeps ms, and 28 dB or more falls to the
			// default. The largest amplitude, 32767, gives ratio 54 and db 34, which is bucket 8.
			switch (db / 4) {
				case 0:
				case 1:
					//表示无声音
					break;
				case 2:
					//低
					micResId = R.drawable.mt;
					break;
				case 3:
					//中灰度图片
					micResId = R.drawable.mu;
					break;
				case 4:
					//中灰度图片
					micResId = R.drawable.mv;
					break;
				case 5:
					//中强度图片
					micResId = R.drawable.mw;
					break;
				case 6:
					//中高灰度图片
					micResId = R.drawable.mx;
					break;
				default:
					//最大音量灰度图片
					micResId = R.drawable.my;
					break;
			}
		}
		return micResId;
	}

	public double getAmplitudeEMA() {

		double amp = getAmplitude();
		// Weights the new reading by 0.6. From mEMA 0, two readings of 5 give 3.0, then 0.6 * 5 +
		// 0.4 * 3.0 = 4.2.
		mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
		return mEMA;
	}
}
