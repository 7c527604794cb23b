/*
 * Edits the text remark and voice note of one Comm record passed in through buildBundle. It saves
 * through the EDIT_COMM_REMARK endpoint and hands the updated record back to the caller under
 * "comm". Two voice sources are tracked: comm.url holds the saved voice and voiceName holds a new
 * recording from RecordButton. When a new recording exists it is uploaded first and the first
 * returned url goes to requestResult; otherwise the saved url is sent unchanged. The voice row,
 * the delete icon and playback switch between the two sources as recordings are made, cancelled or
 * deleted.
 */
package com.lorrilio.view.frg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.backgroudTask.DownFile;
import com.lorrilio.bean.Comm;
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

//修改拜访记录
public class EditVisitRecFrg extends BaseFrg implements RecordButton.RecordCallBack{

	@Override
	protected int contentView() {
	return R.layout.frg_customer_remark;
	}
	@Override
	protected boolean titleBarVisible() {
	return true;
	}
	private EditText msg_et;
	private String msg;
	private RecordButton record_btn;
	private ImageView voice_iv;
	private View voice_layout;
	private View voice_v;
	private ImageView delete_iv;
	private ScrollView scrollView;
	@Override
	protected void initView(Bundle savedInstanceState) {
		if(getArguments()!=null){
		initTitleBar(true, "修改备注","保存");	
		msg_et=(EditText) findViewById(R.id.msg_et);
		comm=(Comm) getArguments().getSerializable("comm");
		// An empty saved remark shows a blank editor, and the cursor is then placed at the end of
		// the text.
		if(TextUtils.isEmpty(comm.context)){
		msg_et.setText("");	
		}else{
		msg_et.setText(comm.context);
		}
		msg_et.setSelection(msg_et.getText().length());
		scrollView=(ScrollView) findViewById(R.id.scrollview);
		voice_layout=findViewById(R.id.voice_layout);
		voice_v=findViewById(R.id.voice_v);
		voice_iv=(ImageView) findViewById(R.id.voice_img);
		delete_iv=(ImageView) findViewById(R.id.delete_iv);
		delete_iv.setOnClickListener(this);
		voice_v.setOnClickListener(this);
	    record_btn=(RecordButton) findViewById(R.id.record_btn);
	    record_btn.setVisibility(View.VISIBLE);
		record_btn.initOverlay(findViewById(R.id.tip_view),scrollView);	
		record_btn.setRecordCallBack(this);
		// The voice row starts visible only when a saved voice exists. The delete icon belongs to
		// an unsaved recording, so it starts hidden.
		if(TextUtils.isEmpty(comm.url)){
		voice_layout.setVisibility(View.GONE);	
		}else{
		voice_layout.setVisibility(View.VISIBLE);
		}
		if(TextUtils.isEmpty(voiceName)){
		delete_iv.setVisibility(View.GONE);
		}else{
		delete_iv.setVisibility(View.VISIBLE);	
		}
	}
	}
	public static Bundle buildBundle(Comm comm){
		Bundle bundle=new Bundle();
		bundle.putSerializable("comm", comm);
		return bundle;
	}
	private Comm comm;
	/**
	 * Path of a new local recording that has not been saved yet; empty or null means none.
	 * comm.url holds the voice already saved.
	 */
	private String voiceName;
	 @Override
	  public void onClick(View v) {
	 	 switch (v.getId()) {
	 	 case R.id.right_tv:
		 msg=msg_et.getText().toString();
		 // Saving needs either non-empty text or a new recording; an empty remark with only the
		 // saved voice is refused.
		 if(TextUtils.isEmpty(msg)){
			msg=""; 
		 }
		 if(TextUtils.isEmpty(msg)&&TextUtils.isEmpty(voiceName)){
		 ExceptionHandler.toastException(mContext, "请设置备注信息");
	     return;
		 }
		 // With no new recording the saved url is sent back as it is, so the voice stays
		 // unchanged.
		 if(TextUtils.isEmpty(voiceName)){
		 requestResult(comm.url);	
		 }else{
		 upFile();	
		 }
	 	 break;
		 case R.id.delete_iv:
		 // Deleting removes only the local recording. If a saved voice exists its row stays
		 // visible and only the delete icon is hidden.
		 File file = new File(voiceName);
		 if (file.exists()) {
			file.delete();	
		 }
		 voiceName="";
		 if(TextUtils.isEmpty(comm.url)){
		 voice_layout.setVisibility(View.GONE);	
		 }else{
		 delete_iv.setVisibility(View.GONE);	
		 }
		 break;
		 case R.id.voice_v:
		 // Playback prefers the new recording. Otherwise it uses the saved url and downloads it
		 // when there is no cached file.
		 if(TextUtils.isEmpty(voiceName)){
		 if(TextUtils.isEmpty(comm.url)){
			 return;
		 }	
		 String voicePath=DownFile.getInstance().voicePathCache.get(comm.url);
		 if(TextUtils.isEmpty(voicePath)||!new File(voicePath).exists()){
		  DownFile.getInstance().down(mContext, comm.url, new ActionVoiceListener() {
			@Override
			public void action(String voicePath) {
			if(!TextUtils.isEmpty(voicePath))
			PlayRadio.getInstance().play(voicePath,voice_iv);	
			}
		});
		}else{
		PlayRadio.getInstance().play(voicePath,voice_iv);	
		}
		 }else{
		PlayRadio.getInstance().play(voiceName,voice_iv);
		 }
		 break;
		}
		 super.onClick(v);
	  }
	 
	 /**
	  * Form field name under which the recording is uploaded.
	  */
	 private static final String UPFILE="upfile[]";
	 private void upFile(){
		File file=new File(voiceName);
		// If the recording file no longer exists, nothing is sent and no message is shown.
		if(file.exists()){
		 HashMap<String, File> upFile=new HashMap<String, File>();
		 upFile.put(UPFILE, file);
		 NetDataTask task=new NetDataTask(mContext,mContext.getString(R.string.upfile_message),NetBuilder.getInstance().getNetData(upFile),
				 new Command() {
					@Override
					public void requestCallback(NetData netData, Exception exception) {
						if(exception!=null){
						  ExceptionHandler.toastException(mContext, exception);
						}else{
						  if(netData.headInfo.isFailed()){
							ExceptionHandler.toastException(mContext, netData.headInfo.msg);  
						  }else{
							UpFileResult result=(UpFileResult) netData.getExtraObject();
							// Only the first uploaded entry's url is used. The local file is
							// deleted once the save succeeds, so a failed save can be retried.
							if(!OtherUtils.isListEmpty(result.info)){
							final String url=result.info.get(0).url;
							
							requestResult(url);
							}
						  }
						}
					}
				});
		task.execute();	
		}
	}
	private void requestResult(final String url){
	 HashMap<String, String> update=new HashMap<String, String>();
	 // Sends the project code, the record id, the remark text and the voice url, which is either
	 // new or unchanged.
	 String pro_code=App.getInstance().getProCode();
	 update.put("pro_code", pro_code);
	 update.put("comm_id", OtherUtils.strToStr(comm.id));
	 update.put("remark", msg);
	 update.put("url", url);
	 NetDataTask task=new NetDataTask(mContext,NetBuilder.getInstance().getNetData(NetConst.URL_TARGET.EDIT_COMM_REMARK, update),  new Command() {
		@Override
		public void requestCallback(NetData netData, Exception exception) {
		if(exception!=null){
		ExceptionHandler.toastException(mContext, exception);
		}else{
		// The server's message is shown whether the save failed or succeeded.
		ExceptionHandler.toastException(mContext, netData.headInfo.msg);	
		// The new local recording is deleted and the edited record updated only after the server
		// accepts it, and the record goes back under "comm" for the list to replace its row.
		if(!netData.headInfo.isFailed()){
		if(!TextUtils.isEmpty(voiceName)){
		File file = new File(voiceName);
		if (file.exists()) {
		file.delete();	
		}
		voiceName="";
		}
		comm.context=msg;	
		comm.url=url;
		Intent i=new Intent();
		i.putExtra("comm", comm);
		// The response can arrive after the fragment has left its activity, when getActivity()
		// returns null, so returning the result is skipped then.
		if (getActivity() == null) return;
		getActivity().setResult(Activity.RESULT_OK, i);
		getActivity().finish();
		}
		}
		 }
	  });
	 task.execute();	
	}
	@Override
	public void cancelRecordCallBack() {
	// Cancelling acts only while the voice row is shown: it hides the row or the delete icon in
	// the same way as deleting and removes any unsaved recording file.
	if(voice_layout.getVisibility()==View.VISIBLE){
	 if(TextUtils.isEmpty(comm.url)){
 	 voice_layout.setVisibility(View.GONE);	
 	 }else{
 	 delete_iv.setVisibility(View.GONE);	
 	 }
	 if(!TextUtils.isEmpty(voiceName)){
	  File file = new File(voiceName);
	  if (file.exists()) {
	  file.delete();	
	  }
	}
	 voiceName="";
	 }
  }
	@Override
    public void finishRecordCallBack(String path) {
	 // Keeps the new recording's path, which marks it as unsaved, and shows the voice row with its
	 // delete icon.
	 voiceName=path;
	 voice_layout.setVisibility(View.VISIBLE);
	 delete_iv.setVisibility(View.VISIBLE);
	}
	  @Override
	  public void onPause() {
		// Pauses playback when the screen is left and stops it when the fragment is destroyed.
		SoundPlayer.newInstace().pause();
		super.onPause();
	  }
	  @Override
	  public void onDestroy() {
		SoundPlayer.newInstace().stop();
		super.onDestroy();
	  }
	  }
