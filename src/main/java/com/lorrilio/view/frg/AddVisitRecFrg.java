/*
 * Saves a note on a customer, as typed text, a voice recording or both, either as a visit record
 * or as a follow-up record. The arguments give the visit type, the customer id and the visit
 * number. RecordButton callbacks set or clear voiceName, the path of the local recording. Saving
 * posts the text directly, or first uploads the recording and then posts the returned url through
 * saveRemark. After a successful save the local file is deleted and the activity finishes with
 * RESULT_OK.
 */
package com.lorrilio.view.frg;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.bean.UpFileResult;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.Command;
import com.lorrilio.view.Cfg;
import com.lorrilio.view.R;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.utils.PlayRadio;
import com.lorrilio.view.utils.SoundPlayer;
import com.lorrilio.view.widget.RecordButton;

import java.io.File;
import java.util.HashMap;

public class AddVisitRecFrg extends BaseFrg implements RecordButton.RecordCallBack {

    /**
     * Multipart field name under which upFile sends the recording.
     */
    private static final String UPFILE = "upfile[]";

    /**
     * Chooses both the title and the server target; only DAO_FANG and GEN_JIN are handled.
     */
    private int visitType;

    private String user_id;

    /**
     * Holds the text from the save click, because saveRemark may run later from the upload
     * callback and reads it then.
     */
    private String msg;

    private ScrollView scrollView;

    private EditText msg_et;

    private View visit_no_layout;

    private TextView visit_no_tv;


    private View voice_layout;

    private View voice_v;

    private ImageView voice_iv;

    private ImageView delete_iv;

    private RecordButton record_btn;

    /**
     * Stays null until something is recorded, and becomes "" after delete, cancel or a successful
     * save. TextUtils.isEmpty treats both null and "" as no recording.
     */
    private String voiceName;

    /**
     * NO is shown only for DAO_FANG visits.
     */
    public static Bundle buildBundle(int visitType, String user_id, int NO) {
        Bundle bundle = new Bundle();
        bundle.putInt("visitType", visitType);
        bundle.putString("user_id", user_id);
        bundle.putInt("no", NO);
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
        Bundle bundle = getArguments();
        // Every view, including the record button and its callback, is bound only inside this
        // branch.
        if (bundle != null) {
            visit_no_layout = findViewById(R.id.visit_no_layout);
            visit_no_tv = (TextView) findViewById(R.id.visit_no_tv);

            scrollView = (ScrollView) findViewById(R.id.scrollview);
            msg_et = (EditText) findViewById(R.id.msg_et);

            visitType = bundle.getInt("visitType");
            user_id = bundle.getString("user_id");

            if (visitType == Cfg.VisitType.DAO_FANG) {
                int no = bundle.getInt("no");
                visit_no_layout.setVisibility(View.VISIBLE);
                // For example, no = 3 shows "第3次到访".
                visit_no_tv.setText("第" + no + "次到访");
                initTitleBar(true, "添加到访记录", "保存");

            } else if (visitType == Cfg.VisitType.GEN_JIN) {
                initTitleBar(true, "添加跟进记录", "保存");
            }

            voice_layout = findViewById(R.id.voice_layout);
            voice_v = findViewById(R.id.voice_v);
            voice_iv = (ImageView) findViewById(R.id.voice_img);
            delete_iv = (ImageView) findViewById(R.id.delete_iv);
            delete_iv.setOnClickListener(this);

            voice_v.setOnClickListener(this);

            record_btn = (RecordButton) findViewById(R.id.record_btn);

            record_btn.setVisibility(View.VISIBLE);
            record_btn.initOverlay(findViewById(R.id.tip_view), scrollView);
            record_btn.setRecordCallBack(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // right_tv is the title bar action labelled "保存" by initTitleBar.
        if (id == R.id.right_tv) {
            msg = msg_et.getText().toString();
            if (TextUtils.isEmpty(msg)) {
                msg = "";
            }

            // A save needs at least some text or a recording.
            if (TextUtils.isEmpty(msg) && TextUtils.isEmpty(voiceName)) {
                ExceptionHandler.toastException(mContext, "请设置备注信息");
                return;
            }

            // A text-only save sends an empty url. With a recording, the upload runs first and
            // saveRemark is called from its callback.
            if (TextUtils.isEmpty(voiceName)) {
                saveRemark("");
            } else {
                upFile();
            }

        } else if (id == R.id.delete_iv) {
            // Discards the recording, so the next save is text-only unless a new clip is recorded.
            File file = new File(voiceName);
            if (file.exists()) {
                file.delete();
            }
            voiceName = "";
            voice_layout.setVisibility(View.GONE);

        } else if (id == R.id.voice_v) {
            PlayRadio.getInstance().play(voiceName, voice_iv);

        }
        super.onClick(v);
    }

    private void saveRemark(String url) {
        // The text goes under the "context" key, and url is empty when there is no recording.
        HashMap<String, String> update = new HashMap<>();
        update.put("user_id", user_id);
        update.put("context", msg);
        update.put("url", url);

        // Stays null for any visit type other than the two handled below.
        NetConst.URL_TARGET target = null;
        if (visitType == Cfg.VisitType.DAO_FANG) {
            target = NetConst.URL_TARGET.ADD_DAOFANG_REC;

        } else if (visitType == Cfg.VisitType.GEN_JIN) {
            target = NetConst.URL_TARGET.ADD_GENJIN_REC;

        }

        NetDataTask task = new NetDataTask(mContext,
                NetBuilder.getInstance().getNetData(target, update), new Command() {
            @Override
            public void requestCallback(NetData netData, Exception e) {
                if (e != null) {
                    ExceptionHandler.toastException(mContext, e);

                } else {
                    ExceptionHandler.toastException(mContext, netData.headInfo.msg);
                    // Only an explicit success closes the screen with RESULT_OK; any other reply
                    // just shows its message and keeps the recording for another try.
                    if (netData.headInfo.isSuccess()) {
                        // The uploaded recording is removed only once the record is saved.
                        if (!TextUtils.isEmpty(voiceName)) {
                            File file = new File(voiceName);
                            if (file.exists()) {
                                file.delete();
                            }
                            voiceName = "";
                        }
                        if (getActivity() == null) return;
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                }
            }
        });
        task.execute();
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

    private void upFile() {
        File file = new File(voiceName);
        // If the recording file no longer exists, no request is made and no message is shown.
        if (file.exists()) {
            HashMap<String, File> upFile = new HashMap<>();
            upFile.put(UPFILE, file);

            NetDataTask task = new NetDataTask(mContext, mContext.getString(R.string.upfile_message),
                    NetBuilder.getInstance().getNetData(upFile), new Command() {
                @Override
                public void requestCallback(NetData netData, Exception e) {
                    if (e != null) {
                        ExceptionHandler.toastException(mContext, e);

                    } else if (netData.headInfo.isFailed()) {
                        ExceptionHandler.toastException(mContext, netData.headInfo.msg);

                    } else {
                        // Only the first entry's url is used. An empty info list ends the save
                        // without a message, and the recording is kept.
                        UpFileResult result = (UpFileResult) netData.getExtraObject();
                        if (!OtherUtils.isListEmpty(result.info)) {
                            String url = result.info.get(0).url;
                            // The local file is removed by saveRemark once the save succeeds.
                            saveRemark(url);
                        }
                    }
                }
            });
            task.execute();
        }
    }

    @Override
    public void cancelRecordCallBack() {
        // Acts only while a recording is on show, and then discards it.
        if (voice_layout.getVisibility() == View.VISIBLE) {
            voice_layout.setVisibility(View.GONE);

            File file = new File(voiceName);
            if (file.exists()) {
                file.delete();
            }
            // As with delete, the next save is text-only.
            voiceName = "";
        }

    }

    @Override
    public void finishRecordCallBack(String path) {
        // The path is kept until delete, cancel or a successful save clears it.
        voiceName = path;
        voice_layout.setVisibility(View.VISIBLE);
    }
}
