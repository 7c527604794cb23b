/*
 * Shows one customer's arrival or follow-up records in a list, chosen by visitType, starting from
 * the records passed in through the Bundle that buildBundle creates. The title bar's add button
 * opens AddVisitRecFrg. When that screen returns OK, the whole list is fetched again from the user
 * detail endpoint, and its daofang_list or huifang_list entry is turned into Comm objects. Editing
 * a row's remark goes through editRemarkCallback, which saves the row index in position so the
 * returned Comm can replace that row. Rows with a voice url play through PlayRadio, and the file
 * is downloaded first when no cached copy exists.
 */
package com.lorrilio.view.frg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.backgroudTask.DownFile;
import com.lorrilio.bean.Comm;
import com.lorrilio.bean.UserDetailResult;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.ActionVoiceListener;
import com.lorrilio.imp.CheckViewActionListener;
import com.lorrilio.imp.Command;
import com.lorrilio.imp.EditCommRemarkCallBack;
import com.lorrilio.view.Cfg;
import com.lorrilio.view.R;
import com.lorrilio.view.act.FragmentSingleAct;
import com.lorrilio.view.adapter.VisitAdapter;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.utils.PlayRadio;
import com.lorrilio.view.utils.SoundPlayer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

//客户拜访记录
public class CustomerVisitFrg extends BaseFrg implements EditCommRemarkCallBack,CheckViewActionListener{

	/**
	 * Request codes that onActivityResult uses to tell a finished add apart from a finished remark
	 * edit.
	 */
	private static final int ADD_VISIT_REC_REQUEST=99;
	private static final int EDIT_VISIT_REC_REQUEST=88;
	@Override
	protected int contentView() {
		return R.layout.frg_list;
	}
	//1:表示跟进记录  2：表示到访记录
	private int visitType;
	@Override
	protected boolean titleBarVisible() {
	return true;
	}
	private VisitAdapter mAdapter;
    private ListView lv_only;
    private String user_id;
	@Override
	protected void initView(Bundle savedInstanceState) {
		// When there are no arguments nothing is set up, so the title bar, list and adapter stay
		// unset.
		Bundle bundle=getArguments();
		if(bundle!=null){
		user_id=bundle.getString("user_id");
		visitType=bundle.getInt("visitType");
		if(visitType==Cfg.VisitType.DAO_FANG){
		initTitleBar(true, "到访记录",R.drawable.icon_add_visit_rec);	
		}else if(visitType==Cfg.VisitType.GEN_JIN){
		initTitleBar(true, "跟进记录",R.drawable.icon_add_visit_rec);	
		}
		// The first rows come from the caller, not the network; an empty list leaves the count at
		// zero and shows the empty-state layout.
		ArrayList<Comm> comms=(ArrayList<Comm>) bundle.getSerializable("comms");
		lv_only=(ListView) findViewById(R.id.list_lv);
		mAdapter=new VisitAdapter(mContext, visitType, this,this);
		mAdapter.setList(comms);
		lv_only.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		if(mAdapter.getCount()==0){
			findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
		 }
	   }
	}
	/**
	 * Stores the three values that initView reads back under the same keys; comms is an ArrayList
	 * so it can be passed as Serializable.
	 */
	public static Bundle buildBundle(int visitType,ArrayList<Comm> comms,String user_id){
	   Bundle bundle=new Bundle();
	   bundle.putInt("visitType", visitType);
	   bundle.putSerializable("comms", comms);
	   bundle.putString("user_id", user_id);
	   return bundle;
	}
	@Override
	  public void onClick(View v) {
	 	 switch (v.getId()) {
	 	 case R.id.right_image:
		 // For arrival records the add screen gets the next sequence number, the current row count
		 // plus one (4 when three rows are shown); follow-up records pass -1.
		 if(visitType==Cfg.VisitType.DAO_FANG){
			FragmentSingleAct.LaunchActFroResult(this, ADD_VISIT_REC_REQUEST, AddVisitRecFrg.class, AddVisitRecFrg.buildBundle(visitType,user_id,mAdapter.getCount()+1));
		 }else{
			FragmentSingleAct.LaunchActFroResult(this, ADD_VISIT_REC_REQUEST, AddVisitRecFrg.class, AddVisitRecFrg.buildBundle(visitType,user_id,-1));
		 }
	 	 break;
		}
		 super.onClick(v);
	  }
	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result also marks the hosting activity OK, so the screen that opened this list
		// can tell that something changed.
		if(resultCode==Activity.RESULT_OK){
		 if(requestCode==ADD_VISIT_REC_REQUEST){
		  requestData();
		  getActivity().setResult(Activity.RESULT_OK);
		 }else if(requestCode==EDIT_VISIT_REC_REQUEST){
			 // position was set by editRemarkCallback before the edit screen opened; while it is
			 // still -1 the returned record is not written into the list.
			 Comm comm=(Comm) data.getSerializableExtra("comm");
			 if(comm!=null&&position!=-1){
			 ArrayList<Comm> comms=mAdapter.getList();
			 comms.set(position, comm);
			 mAdapter.setList(comms);
			 mAdapter.notifyDataSetChanged();
			 }
		 }
		 getActivity().setResult(Activity.RESULT_OK);
		}
		super.onActivityResult(requestCode, resultCode, data);
	  }
	  /**
	   * Rebuilds the list from the server by user_id rather than adding the new record locally.
	   */
	  private void requestData(){
			HashMap<String, String> update=new HashMap<String, String>();
		    update.put("user_id",user_id);
			NetDataTask task=new NetDataTask(mContext,NetBuilder.getInstance().getNetData(NetConst.URL_TARGET.USER_DETAIL, update),  new Command() {
				@Override
				public void requestCallback(NetData netData, Exception exception) {
					if(exception!=null){
						ExceptionHandler.toastException(mContext, exception);
					}else{
						if(netData.headInfo.isFailed()){
							findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
							ExceptionHandler.toastException(mContext, netData.headInfo.msg);	
						}else{
							UserDetailResult result=(UserDetailResult) netData.getExtraObject();
							if(result!=null&&!OtherUtils.isMapEmpty(result.info)){
								Object object=null;
							 	if(visitType==Cfg.VisitType.DAO_FANG){
								 object=result.info.get("daofang_list");	
								}else{
								 object=result.info.get("huifang_list");
								}
								 // The map value is an untyped object, so it is written back to
								 // JSON and parsed again with a TypeToken to get a typed
								 // ArrayList<Comm>.
								 String list=new Gson().toJson(object);
								 ArrayList<Comm>comms=new Gson().fromJson(list, new TypeToken<ArrayList<Comm>>(){}.getType());
									// An empty parsed list only shows the empty-state layout; the
									// adapter keeps the rows it already had.
									if(OtherUtils.isListEmpty(comms)){
										findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
									}else{
										findViewById(R.id.no_content_layout).setVisibility(View.GONE);;
										mAdapter.setList(comms);
										mAdapter.notifyDataSetChanged();
									}
							}else{
								findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
							}
						}
					}
				}
		  });
		task.execute();
		}
	
	  @Override
	  public void viewAction(final ImageView image, int position) {
		  Comm comm=mAdapter.getItem(position);
		  // Rows without a voice url do nothing when tapped.
		  if(!TextUtils.isEmpty(comm.url)){
		  String voicePath=DownFile.getInstance().voicePathCache.get(comm.url);
		  // The cached local path is used only if it is known and the file still exists; otherwise
		  // the file is downloaded and played once DownFile reports a non-empty path.
		  if(TextUtils.isEmpty(voicePath)||!new File(voicePath).exists()){
		  DownFile.getInstance().down(mContext, comm.url, new ActionVoiceListener() {
				@Override
				public void action(String voicePath) {
				if(!TextUtils.isEmpty(voicePath))
				PlayRadio.getInstance().play(voicePath,image);	
				}
			});
		 }else{
		 PlayRadio.getInstance().play(voicePath,image);	
		 }
		 }
	}
	  /**
	   * Index of the row whose remark is being edited, read back in onActivityResult; it stays -1
	   * until the first edit starts.
	   */
	  private  int position=-1;
	  @Override
	  public void editRemarkCallback(int position,Comm comment) {
		 this.position=position;
		 FragmentSingleAct.LaunchActFroResult(this, EDIT_VISIT_REC_REQUEST, EditVisitRecFrg.class, EditVisitRecFrg.buildBundle(comment));
	  }
	  @Override
	  public void onPause() {
		// Playback is paused when the screen is left and stopped when the fragment is destroyed.
		SoundPlayer.newInstace().pause();
		super.onPause();
	  }
	  @Override
	  public void onDestroy() {
		SoundPlayer.newInstace().stop();	
		super.onDestroy();
	  }
	  }
