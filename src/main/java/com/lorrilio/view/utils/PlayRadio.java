/*
 * Plays a voice clip through the shared SoundPlayer and animates an ImageView's drawable level
 * while it plays. play passes the path and a listener from getListener. The listener's onStart
 * posts a what-0 message to mHandler, which steps the level and reposts itself every 300 ms.
 * onCompletion cancels pending what-0 messages and posts what-1, which resets the level to 0.
 * getVoiceName builds a timestamped .amr path for a new recording.
 */
package com.lorrilio.view.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 语音播放
 */
public class PlayRadio {
    /**
     * Created eagerly at class load, so getInstance never returns null and its callers share one
     * mHandler.
     */
    private static PlayRadio instance = new PlayRadio();
    public static PlayRadio getInstance() {
        return instance;
    }

    /**
     * 开始播放
     * @param path 音频路径
     * @param image 播放动画的图片
     */
    public void play(final String path, final ImageView image) {
        // Any of the four exceptions from SoundPlayer.play is printed and swallowed, so the caller
        // gets no signal that playback failed.
        try {
            startPlay(image, path);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void startPlay(final ImageView iv, String path) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
        SoundPlayer.PlayListener listener = getListener(iv);
        SoundPlayer.newInstace().play(path, listener);
    }

    /**
     * The view is captured here and carried in each message's obj, so the handler knows which
     * drawable to step or reset.
     */
    private SoundPlayer.PlayListener getListener(final ImageView iv) {
        return new SoundPlayer.PlayListener() {
            @Override
            public void onStart() {
                Log.e("cur_anim", "cur_anim");
                Message msg = new Message();
                msg.what = 0;
                msg.obj = iv;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onCompletion() {
                Log.e("onCompletion", "onCompletion");
                // Pending frame messages are removed before the reset is posted, so a queued
                // what-0 frame cannot run after it and move the level off 0.
                mHandler.removeMessages(0);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = iv;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onError() {

            }
        };
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs it, which here is
     * the thread that first loads PlayRadio.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                        ImageView iv = (ImageView) msg.obj;
                        // The level cycles 0, 1, 2, 0: from 2 the increment gives 3, which wraps
                        // to 0.
                        int level = iv.getDrawable().getLevel();
                        level++;
                        if (level > 2) {
                            level = 0;
                        }
                        iv.getDrawable().setLevel(level);
                        // Removing queued frames before posting the next one keeps a single
                        // pending frame, so repeated onStart calls do not stack loops that speed
                        // up the animation.
                        removeMessages(0);
                        Message nextFrame = new Message();
                        nextFrame.what = 0;
                        nextFrame.obj=iv;
                        sendMessageDelayed(nextFrame, 300);
                    break;
                case 1:
                        ImageView stoppedView = (ImageView) msg.obj;
                        // Level 0 is the resting frame shown when playback ends.
                        stoppedView.getDrawable().setLevel(0);
                    break;
                default:
                    break;
            }

        }
    };
    public String getVoiceName() {
        // Locale.US keeps the digits ASCII whatever the device locale; two calls within the same
        // second return the same path.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        Date date = new Date();
        String timeStamp = format.format(date);
        return PicUtil.getFileFloder(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/Voice_" + timeStamp + ".amr";
    }
}
