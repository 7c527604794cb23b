/*
 * Edits one customer's remark as text plus an optional voice clip and saves it to the server.
 * Arguments supply the customer id, the existing text and any remote voice URL. RecordButton
 * callbacks set or clear voiceName, the path of a new local recording. Saving with a new recording
 * first uploads the file through upFile and then calls requestResult with the returned URL;
 * without one, requestResult sends the existing URL. A successful save deletes the local recording
 * and closes the activity with RESULT_OK.
 */
package com.lorrilio.view.frg;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.backgroudTask.DownFile;
import com.lorrilio.bean.UpFileResult;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.ActionVoiceListener;
import com.lorrilio.imp.Command;
import com.lorrilio.view.App;
import com.lorrilio.view.R;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.utils.PlayRadio;
import com.lorrilio.view.utils.SoundPlayer;
import com.lorrilio.view.widget.RecordButton;

import java.io.File;
import java.util.HashMap;

public class CustomerReamrkFrg extends BaseFrg implements RecordButton.RecordCallBack {

    /**
     * Form field name under which the recording file is uploaded.
     */
    private final static String UPFILE = "upfile[]";

    private EditText msg_et;
    /**
     * id is the customer being edited. remark_url is the voice URL already stored. msg is the text
     * that will be sent. voiceName is empty or null when there is no new recording.
     */
    private String id;
    private String remark_url;
    private String msg;
    private View voice_layout;
    private View voice_v;
    private ImageView voice_iv;
    private ImageView delete_iv;
    private String voiceName;
    private RecordButton record_btn;
    private ScrollView scrollView;

    /**
     * The keys written here are the ones initView reads back.
     */
    public static Bundle buildBundle(String user_id, String remark, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", user_id);
        bundle.putString("remark", remark);
        bundle.putString("url", url);
        return bundle;
    }

    @Override
    protected int contentView() {
        return R.layout.frg_customer_remark;
    }

    @Override
    protected boolean titleBarVisible() {
        return true;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Pan mode keeps the text box in view when the keyboard opens, without resizing the
        // layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Views are bound only when arguments exist; without them the fields stay null.
        if (getArguments() != null) {
            initTitleBar(true, "添加备注", "保存");
            msg_et = (EditText) findViewById(R.id.msg_et);
            id = getArguments().getString("user_id");
            remark_url = getArguments().getString("url");
            String remark = getArguments().getString("remark");
            if (!TextUtils.isEmpty(remark)) {
                msg_et.setText(remark);
                msg_et.setSelection(msg_et.getText().length());
            }
            scrollView = (ScrollView) findViewById(R.id.scrollview);
            voice_layout = findViewById(R.id.voice_layout);
            voice_v = findViewById(R.id.voice_v);
            voice_iv = (ImageView) findViewById(R.id.voice_img);
            delete_iv = (ImageView) findViewById(R.id.delete_iv);
            delete_iv.setOnClickListener(this);
            voice_v.setOnClickListener(this);
            record_btn = (RecordButton) findViewById(R.id.record_btn);
            // Gives the record button its tip overlay and the scroll view.
            record_btn.initOverlay(findViewById(R.id.tip_view), scrollView);
            record_btn.setVisibility(View.VISIBLE);
            record_btn.setRecordCallBack(this);
            if (TextUtils.isEmpty(remark_url)) {
                voice_layout.setVisibility(View.GONE);
            } else {
                voice_layout.setVisibility(View.VISIBLE);
            }
            // The delete icon applies only to a new local recording. On a first start voiceName is
            // still null, so the icon is hidden.
            if (TextUtils.isEmpty(voiceName)) {
                delete_iv.setVisibility(View.GONE);
            } else {
                delete_iv.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.right_tv) {
            msg = msg_et.getText().toString();
            if (TextUtils.isEmpty(msg)) {
                msg = "";
            }
            // Rejects a save when there is no text, no stored voice and no new recording.
            if (TextUtils.isEmpty(msg) && TextUtils.isEmpty(remark_url) && TextUtils.isEmpty(voiceName)) {
                ExceptionHandler.toastException(mContext, "请设置客户备注");
                return;
            }
            // Without a new recording, text is required even when a remote voice exists. For
            // example, a blank text box with only remark_url set shows the prompt and sends
            // nothing.
            if (TextUtils.isEmpty(voiceName)) {
                if (TextUtils.isEmpty(msg)) {
                    ExceptionHandler.toastException(mContext, "请设置客户备注");
                    return;
                }
                requestResult(remark_url);
            } else {
                upFile();
            }
        } else if (id == R.id.delete_iv) {
            // Stops playback before deleting the file it may be playing. With no remote voice the
            // whole voice row is hidden; otherwise only the delete icon goes, and the stored clip
            // stays playable.
            SoundPlayer player = SoundPlayer.newInstace();
            player.stop();
            File file = new File(voiceName);
            if (file.exists()) {
                file.delete();
            }
            voiceName = "";
            if (TextUtils.isEmpty(remark_url)) {
                voice_layout.setVisibility(View.GONE);
            } else {
                delete_iv.setVisibility(View.GONE);
            }
        } else if (id == R.id.voice_v) {
            // Plays the new recording if there is one. Otherwise it plays the stored URL, from the
            // download cache when the cached file still exists, or else after downloading it.
            if (TextUtils.isEmpty(voiceName)) {
                if (TextUtils.isEmpty(remark_url)) return;
                String path = DownFile.getInstance().voicePathCache.get(remark_url);
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    PlayRadio.getInstance().play(path, voice_iv);
                } else {
                    DownFile.getInstance().down(mContext, remark_url, new ActionVoiceListener() {
                        @Override
                        public void action(String result) {
                            // The download callback may deliver an empty result, in which case
                            // nothing plays.
                            if (!TextUtils.isEmpty(result))
                                PlayRadio.getInstance().play(result, voice_iv);
                        }
                    });
                }
            } else {
                PlayRadio.getInstance().play(voiceName, voice_iv);
            }
        }
        super.onClick(v);
    }

    /**
     * Does nothing when the recording file no longer exists. A success response with an empty info
     * list also ends without saving. Only the first returned URL is used.
     */
    private void upFile() {
        File file = new File(voiceName);
        if (file.exists()) {
            HashMap<String, File> upFile = new HashMap<String, File>();
            upFile.put(UPFILE, file);
            new NetDataTask(mContext, mContext.getString(R.string.upfile_message), NetBuilder.getInstance().getNetData(upFile),
                    new Command() {
                        @Override
                        public void requestCallback(NetData netData, Exception e) {
                            if (e != null) {
                                ExceptionHandler.toastException(mContext, e);
                            } else {
                                if (netData.headInfo.isFailed()) {
                                    ExceptionHandler.toastException(mContext, netData.headInfo.msg);
                                } else {
                                    UpFileResult result = (UpFileResult) netData.getExtraObject();
                                    if (!OtherUtils.isListEmpty(result.info)) {
                                        String url = result.info.get(0).url;
                                        // requestResult deletes the local recording once the save
                                        // succeeds; a failed save keeps it for another try.
                                        requestResult(url);
                                    }
                                }
                            }
                        }
                    }
            ).execute();
        }
    }

    /**
     * Sends the current text with the given URL. That URL is either the uploaded one or
     * remark_url, which may be null when no voice exists.
     */
    private void requestResult(String url) {
        HashMap<String, String> update = new HashMap<String, String>();
        String pro_code = App.getInstance().getProCode();
        update.put("pro_code", pro_code);
        update.put("user_id", id);
        update.put("remark", msg);
        update.put("remark_url", url);
        new NetDataTask(mContext, NetBuilder.getInstance().getNetData(NetConst.URL_TARGET.EDIT_USER_INFO, update),
                new Command() {
                    @Override
                    public void requestCallback(NetData netData,
                                                Exception e) {
                        if (e != null) {
                            ExceptionHandler.toastException(mContext, e);
                        } else {
                            ExceptionHandler.toastException(mContext, netData.headInfo.msg);
                            if (!netData.headInfo.isFailed()) {
                                // The local recording is deleted and voiceName cleared once it
                                // is saved, so it is not uploaded again.
                                if (!TextUtils.isEmpty(voiceName)) {
                                    File file = new File(voiceName);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    voiceName = "";
                                }
                                // The fragment may be detached by the time the response arrives,
                                // so the activity is checked before finishing it.
                                if (getActivity() == null) return;
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }
                        }
                    }
                }
        ).execute();
    }

    @Override
    public void onPause() {
        // Pauses any playing clip while the screen is in the background.
        SoundPlayer player = SoundPlayer.newInstace();
        player.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops playback so it does not continue after the screen is gone.
        SoundPlayer player = SoundPlayer.newInstace();
        player.stop();
        super.onDestroy();
    }

    /**
     * Acts only while the voice row is visible. It hides the row or the delete icon on the same
     * rule as delete, removes any local recording file and clears voiceName.
     */
    @Override
    public void cancelRecordCallBack() {
        if (voice_layout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(remark_url)) {
                voice_layout.setVisibility(View.GONE);
            } else {
                delete_iv.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(voiceName)) {
                File file = new File(voiceName);
                if (file.exists()) {
                    file.delete();
                }
            }
            voiceName = "";
        }
    }

    /**
     * Keeps the path of the finished recording; it replaces the stored clip for playback and
     * saving until it is deleted.
     */
    @Override
    public void finishRecordCallBack(String path) {
        voiceName = path;
        voice_layout.setVisibility(View.VISIBLE);
        delete_iv.setVisibility(View.VISIBLE);
    }
}
