/*
 * Drives one shared MediaPlayer that plays, toggles or resumes a clip by url and reports to a
 * PlayListener. play first completes the previous listener. If the player is playing, it pauses,
 * and stops there when the url is the same. If it is paused on the same url, it resumes. Otherwise
 * it resets and prepares the url asynchronously, starting in onPrepared. pre_url and pre_listener
 * track the current clip; natural completion clears both, while pause, stop and release clear
 * pre_url so the next play reloads.
 */
package com.lorrilio.view.utils;

import android.media.MediaPlayer;

import java.io.IOException;

public class SoundPlayer {
    /**
     * Created lazily by newInstace without locking, and set back to null by release.
     */
    public static SoundPlayer soundPlayer;
    private MediaPlayer mediaPlayer;
    private String pre_url;
    PlayListener pre_listener;

    private SoundPlayer(){
        mediaPlayer= new MediaPlayer();
    }

    public static SoundPlayer newInstace(){
        if (soundPlayer==null){
            soundPlayer=new SoundPlayer();
        }
        return soundPlayer;
    }

    public void play(final String url, final PlayListener listener) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException{
        // The previous listener is told onCompletion before the new one replaces it, so its
        // animation ends even when switching clips.
        if(pre_listener!=null){
            pre_listener.onCompletion();
        }
        pre_listener=listener;
        if(mediaPlayer.isPlaying()){
            mediaPlayer.pause();
            Log.e("play_stop", "play_stop");
            if(pre_url!=null&&url.equals(pre_url)){
                listener.onCompletion();
                return;
            }
        }else{
            // Paused on the same url: playback resumes from the pause position without reloading.
            if(pre_url!=null&&url.equals(pre_url)){
                Log.e("play_start", "play_start");
                listener.onStart();
                mediaPlayer.start();
                return;
            }
        }
        listener.onStart();
        // reset returns the player to the idle state from any state, which setDataSource requires.
        mediaPlayer.reset();
        mediaPlayer.setDataSource(url);
        mediaPlayer.prepareAsync();
        Log.e("init_paly", "init_paly");

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {//缓冲完成,在这里播放音乐
                mediaPlayer.start();
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                pre_url=null;
                pre_listener=null;
                if(listener!=null){
                    listener.onCompletion();
                }
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {//设置错误监听

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if(listener!=null){
                    listener.onError();
                }
                // Returning false makes MediaPlayer also call the OnCompletionListener, so pre_url
                // and pre_listener are cleared and the listener gets onCompletion after onError.
                return false;
            }
        });
        // pre_url is recorded only once the new source is set and preparing; if setDataSource
        // throws, the old value stays.
        pre_url=url;
        Log.e("pre_url",pre_url);
    }

    public void pause(){
        // Clearing pre_url means a later play of the same url reloads it from the start instead of
        // resuming.
        pre_url=null;
        if(pre_listener!=null){
            pre_listener.onCompletion();
        }
        mediaPlayer.pause();
    }

    public void stop(){
        if(pre_listener!=null){
            pre_listener.onCompletion();
        }
        // A stopped player cannot start again, so the next play of this url loads it again.
        pre_url=null;
        mediaPlayer.stop();
    }

    public void release(){
        pre_url=null;
        mediaPlayer.release();
        // A released player cannot be used again, so the next newInstace builds a new one.
        soundPlayer=null;
    }

    public void isPlaying(){
        mediaPlayer.isPlaying();
    }


    //播放监听
    public interface PlayListener{
        public void onStart();
        public void onCompletion();
        public void onError();
    }
}
