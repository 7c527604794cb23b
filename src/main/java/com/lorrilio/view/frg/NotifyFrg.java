/*
 * Shows system notification messages in a pull-to-refresh list, loaded page by page from the
 * server. Pulling the header resets the offset to 0 so the reply replaces the list; pulling the
 * footer sets the offset to the row count so the reply is appended. Both paths go through
 * requestData, whose callback reads the shared start field to decide between replacing and
 * appending. The adapter reports image and voice taps back here: images open a photo browser, and
 * voice clips play from a local cache or are downloaded first. Sound playback is paused in onPause
 * and stopped in onDestroy.
 */
package com.lorrilio.view.frg;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.backgroudTask.DownFile;
import com.lorrilio.bean.SysMessage;
import com.lorrilio.bean.SysMessageResult;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.ActionVoiceListener;
import com.lorrilio.imp.Command;
import com.lorrilio.imp.OnNotifyTouchCallBack;
import com.lorrilio.prefs.Preferences;
import com.lorrilio.view.App;
import com.lorrilio.view.Cfg;
import com.lorrilio.view.R;
import com.lorrilio.view.act.FragmentSingleAct;
import com.lorrilio.view.adapter.NotifyAdapter;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.utils.PlayRadio;
import com.lorrilio.view.utils.SoundPlayer;
import com.lorrilio.view.utils.TimeUtil;
import com.lorrilio.view.widget.PullToRefreshView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 通知(消息)
 */
public class NotifyFrg extends BaseFrg implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener, OnNotifyTouchCallBack{

    private NotifyAdapter mAdapter;
    private PullToRefreshView pull_to_refresh;
    private ListView list_lv;
    /**
     * Offset of the first row to request. At 0 the reply replaces the list; otherwise it is
     * appended.
     */
    private int start = 0;
    /**
     * Page size sent to the server. A reply shorter than this turns footer loading off.
     */
    private int count = Cfg.NORMAL_NUM;

    @Override
    protected int contentView() {
        return R.layout.frg_list_pull;
    }

    @Override
    protected boolean titleBarVisible() {
        return true;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar(true, "通知\u05aa");
        pull_to_refresh = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pull_to_refresh.setOnHeaderRefreshListener(this);
        pull_to_refresh.setOnFooterRefreshListener(this);
        list_lv = (ListView) findViewById(R.id.list_lv);
        mAdapter = new NotifyAdapter(mContext,this);
        list_lv.setAdapter(mAdapter);
        // Only this first load shows a progress dialog; pull refreshes pass false.
        requestData(true);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Resetting the offset before the request makes the callback treat the reply as a fresh
        // first page.
        start = 0;
        requestData(false);
    }

    /**
     * The callback reads the field start when the reply arrives, not a copy taken here.
     */
    private void requestData(boolean isShowDialog) {
        HashMap<String, String> update = new HashMap<String, String>();
        update.put("start", String.valueOf(start));
        update.put("count", String.valueOf(count));

        new NetDataTask(mContext, isShowDialog,
                NetBuilder.getInstance().getNetData(NetConst.URL_TARGET.REFERSH_SYS_NOTIF, update), new Command() {
            @Override
            public void requestCallback(NetData netData, Exception e) {
                // Both pull indicators are stopped first, whatever the outcome.
                finishReflush();

                if (e != null) {
                    ExceptionHandler.toastException(mContext, e);
                } else {
                    if (netData.headInfo.isFailed()) {
                        // The server's failure message and the empty panel appear only when no
                        // rows are shown. Otherwise the existing rows stay and only footer loading
                        // is turned off.
                        if(mAdapter.getCount() == 0){
                            ExceptionHandler.toastException(mContext,netData.headInfo.msg);
                            findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
                        }
                        pull_to_refresh.setRefreshFooterState(false);
                    } else {
                        // The extra object is cast to SysMessageResult for this URL target.
                        SysMessageResult result  = (SysMessageResult) netData.getExtraObject();

                        if(OtherUtils.isListEmpty(result.info)){
                            // Offset 0 with nothing left clears the rows listed before.
                            if(start == 0){
                                mAdapter.setList(new ArrayList<SysMessage>());
                                mAdapter.notifyDataSetChanged();
                            }
                            if(mAdapter.getCount() == 0){
                                findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
                            }
                            pull_to_refresh.setRefreshFooterState(false);
                        }else{
                            if(start == 0){
                                mAdapter.setList(result.info);
                                // The header shows the refresh time as hours and minutes.
                                pull_to_refresh.onHeaderRefreshComplete(TimeUtil.getCurrentTime("HH:mm"));
                                String pro_code = App.getInstance().getProCode();
                                // The id of the first row is saved under a key per project code.
                                // For example, code "A1" gives the key "im_A1".
                                String id = mAdapter.getItem(0).id;
                                Preferences.savaString(mContext,"im_"+pro_code,id);
                            }else{
                                mAdapter.addList(result.info);
                            }
                            findViewById(R.id.no_content_layout).setVisibility(View.GONE);
                            mAdapter.notifyDataSetChanged();

                            // With a page size of 20, a 7-row reply turns the footer off, while a
                            // 20-row reply keeps it on. If a full page happens to be the last one,
                            // the next footer pull gets an empty reply and the empty branch turns
                            // the footer off.
                            if(OtherUtils.listSize(result.info) < count){
                                pull_to_refresh.setRefreshFooterState(false);
                            }else{
                                pull_to_refresh.setRefreshFooterState(true);
                            }
                        }
                    }
                }
            }

        }).execute();
    }
    @Override
    public void onPause() {
        SoundPlayer player = SoundPlayer.newInstace();
        player.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        SoundPlayer player = SoundPlayer.newInstace();
        player.stop();
        super.onDestroy();
    }

    @Override
    public void onImageClick(int position) {
        // The pic field holds comma-separated image addresses. For example, "a,b" gives two
        // entries, and the browser always opens at index 0, not at the tapped image.
        SysMessage info = mAdapter.getItem(position);
        String pic = info.pic;
        if(!TextUtils.isEmpty(pic)){
            String[] pics = pic.split(",");
            int count_pic = pics.length;
            ArrayList<String> picList = new ArrayList<String>();
            for(int index=0; index<count_pic; index++){
                picList.add(pics[index]);
            }
            // The size check matters because split drops trailing empty strings. A value of "," is
            // not empty yet gives no entries, so no browser opens.
            if(OtherUtils.listSize(picList) > 0){
                Bundle bundle = new Bundle();
                bundle.putInt("position", 0);
                bundle.putStringArrayList("picList",picList);
                FragmentSingleAct.LaunchAct(mContext, PhotoBrowserFrg.class, bundle);
            }
        }
    }

    @Override
    public void onVoiceClick(int position,final ImageView image) {
        SysMessage info = mAdapter.getItem(position);
        String voice = info.voice;
        if(!TextUtils.isEmpty(voice)){
            // voicePathCache maps a voice address to a local file path. A cached path is used only
            // if that file still exists; otherwise the clip is downloaded and played when a
            // non-empty path comes back. The same ImageView goes to the player both ways.
            String voicefile = DownFile.getInstance().voicePathCache.get(voice);
            if(!TextUtils.isEmpty(voicefile) && new File(voicefile).exists()){
                PlayRadio.getInstance().play(voicefile, image);
            }else{
                DownFile.getInstance().down(mContext,voice, new ActionVoiceListener() {
                    @Override
                    public void action(final String path) {
                        if(!TextUtils.isEmpty(path)){
                            PlayRadio.getInstance().play(path,image);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The next page starts after the rows already shown. For example, with 20 rows shown the
        // request asks for start 20.
        start = mAdapter.getCount();
        requestData(false);
    }

    private void finishReflush(){
        pull_to_refresh.onHeaderRefreshComplete();
        pull_to_refresh.onFooterRefreshComplete();
    }
}
