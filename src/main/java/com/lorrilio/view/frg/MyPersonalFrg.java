/*
 * Shows the signed-in account's profile and lets the user change the avatar and sex, or log out.
 * initView fills the views from App's cached AccountInfo. Changing the avatar runs ChoosePhotoAct,
 * then addPic, then a camera or gallery result in onActivityResult, then compressImage, upFile and
 * edit, with each network step starting the next from its callback. Sex goes through
 * ChooseConditionsAct and editSexInfo. Each successful server edit also updates App's account
 * object and saves it to Preferences under "account", so the cached copy follows the server.
 */
package com.lorrilio.view.frg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.bean.AccountInfo;
import com.lorrilio.bean.ConditionsResult;
import com.lorrilio.bean.UpFileResult;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.Command;
import com.lorrilio.prefs.Preferences;
import com.lorrilio.view.App;
import com.lorrilio.view.DisplayImageOptionsCfg;
import com.lorrilio.view.R;
import com.lorrilio.view.act.ChooseConditionsAct;
import com.lorrilio.view.act.ChoosePhotoAct;
import com.lorrilio.view.act.LoginAct;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.display.CircleRoundedBitmapDisplayer;
import com.lorrilio.view.utils.CustomerUtil;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.utils.PicUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

public class MyPersonalFrg extends BaseFrg {

	private Button exit_btn;
	private ImageView head_iv;
	private TextView name_tv;
	private TextView phone_tv;
	private TextView sex_tv;

	private View sex_layout;

	/**
	 * These request codes differ from 2 and 4, the codes onActivityResult uses for the camera and
	 * gallery results.
	 */
	private static final int CHOOSE_CONDITIONS = 55;
	private static final int CHOOSE_PHOTO = 17;
	/**
	 * Form field name under which the avatar file is uploaded.
	 */
	private static final String UPFILE = "upfile[]";
	
	private AccountInfo info;
	@Override
	protected int contentView() {
		return R.layout.frg_my_personal;
	}

	@Override
	protected boolean titleBarVisible() {
		return true;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		initTitleBar(true, R.string.self_info);
		exit_btn = (Button) findViewById(R.id.exit_btn);
		head_iv = (ImageView) findViewById(R.id.head_iv);
		name_tv = (TextView) findViewById(R.id.name_tv);
		phone_tv = (TextView) findViewById(R.id.phone_tv);
		sex_tv = (TextView) findViewById(R.id.sex_tv);
		sex_layout = findViewById(R.id.sex_layout);
		sex_layout.setOnClickListener(this);
		exit_btn.setOnClickListener(this);
		head_iv.setOnClickListener(this);
		info = App.getInstance().getAccount();

		// An empty headpic shows the default drawable directly. Otherwise the image loader fetches
		// the URL, with the same drawable and a CircleRoundedBitmapDisplayer passed to its
		// options.
		if(TextUtils.isEmpty(info.headpic)){
			head_iv.setImageResource(R.drawable.icon_sale_def);
		}else{
			ImageLoader.getInstance().displayImage(info.headpic, head_iv, DisplayImageOptionsCfg.getInstance().getOptions(R.drawable.icon_sale_def, new CircleRoundedBitmapDisplayer(0)));
		}
		name_tv.setText(info.name);
		phone_tv.setText(info.phone);
		// The account stores sex as a key, and getSysVale turns it into display text from the
		// "sex" entries.
		sex_tv.setText(CustomerUtil.getSysVale(mContext,"sex", info.sex));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.head_iv) {
			ChoosePhotoAct.LaunchActForResult(this, CHOOSE_PHOTO);
		} else if (id == R.id.sex_layout) {
			ArrayList<String> values = new ArrayList<String>();
			ArrayList<String> keys = new ArrayList<String>();
			// getSysValue fills both lists from the "sex" group. If nothing is found, no picker
			// opens.
			CustomerUtil.getSysValue(mContext, values, keys,"sex");
			if(OtherUtils.isListEmpty(values)){
				return;
			}
			// Reads the current sex text from the tapped row's second child. This relies on the
			// row being a LinearLayout with its value view at index 1.
			TextView cur_value = (TextView)((LinearLayout)v).getChildAt(1); 
			String value = cur_value.getText().toString();
			int index = -1;
			if (!TextUtils.isEmpty(value)) {
				index = values.indexOf(value);
			}
			Bundle bundle =  new Bundle();
			bundle.putStringArrayList("values", values);
			bundle.putStringArrayList("keys", keys);
			bundle.putInt("curPosition", index);
			ChooseConditionsAct.LaunchActFroResult(this, CHOOSE_CONDITIONS, bundle);
		} else if (id == R.id.exit_btn) {
			// Logout clears the app's account state and all preferences, then broadcasts the
			// finish action to any screen listening for it, and only then opens the login screen.
			App.getInstance().exit();
			Preferences.clear(mContext);
			Intent broadcast = new Intent("com.lorrilio.view.ALL_FINISH_BROADCAST");
			getActivity().sendBroadcast(broadcast);
			Intent intent = new Intent(mContext, LoginAct.class);
			startActivity(intent);
		}
		super.onClick(v);
	}

	
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// request 2: photo taken with the camera, request 4: picture picked from local storage
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			// addPic stored the generated file name in the image view's tag before the camera
			// started. That tag is read back here to locate the saved photo.
			String picName = (String) head_iv.getTag();
			try {
				String pic = PicUtil.compressImage(PicUtil.IMAGE_FILE_SAVE_PATH + picName);
				upFile(pic);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				ExceptionHandler.toastException(mContext, "图片读取失败");
			}

		} else if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
			// The picked file path arrives in the "result" extra. A missing intent or an empty
			// path uploads nothing.
			if (data != null) {
				String result = data.getStringExtra("result");
				if(TextUtils.isEmpty(result)){
					return;
				}
				String pic = result;
				try {
					pic = PicUtil.compressImage(pic);
					upFile(pic);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					ExceptionHandler.toastException(mContext, "图片读取失败");
				}
			}
		} else if (requestCode == CHOOSE_PHOTO && resultCode == ChoosePhotoAct.FROM_CRAMER) {
			// Here ChoosePhotoAct's result code, not RESULT_OK, tells which source the user chose.
			addPic(2, head_iv);
		} else if (requestCode == CHOOSE_PHOTO && resultCode == ChoosePhotoAct.FROM_PHOTO) {
			addPic(4, head_iv);
		} else if (requestCode == CHOOSE_CONDITIONS && resultCode == Activity.RESULT_OK && data!=null) {
			ConditionsResult result = (ConditionsResult) data.getSerializableExtra("result");
			editSexInfo(result);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends only the sex key. On success it shows the chosen display value and writes the key into
	 * the cached account, then saves that account.
	 */
	private void editSexInfo(final ConditionsResult result){
		HashMap<String, String> update = new HashMap<String, String>();
		update.put("sex", result.key);
		new NetDataTask(mContext, mContext.getString(R.string.submit_message),
				NetBuilder.getInstance().getNetData(NetConst.URL_TARGET.EDIT_SALES_INFO, update), new Command() {
					@Override
					public void requestCallback(NetData netData, Exception e) {
						if (e != null) {
							ExceptionHandler.toastException(mContext, e);
						} else {
							ExceptionHandler.toastException(mContext, netData.headInfo.msg);
							if (!netData.headInfo.isFailed()) {
								sex_tv.setText(result.value);
								AccountInfo info = App.getInstance().getAccount();
								info.sex = result.key;
								App.getInstance().account = info;
								Preferences.saveObjectCache(mContext, "account", info);
							}
						}
					}
				}).execute();
	}
	
	private void upFile(String pic) {
		// An empty path or a file that does not exist silently skips the upload.
		if (!TextUtils.isEmpty(pic)) {
			File file = new File(pic);
			if (file.exists()) {
				HashMap<String, File> upFile = new HashMap<String, File>();
				upFile.put(UPFILE, file);
				new NetDataTask(mContext, mContext.getString(R.string.upfile_message),
						NetBuilder.getInstance().getNetData(upFile), new Command() {
							@Override
							public void requestCallback(NetData netData, Exception e) {
								if (e != null) {
									ExceptionHandler.toastException(mContext, e);
								} else {
									if (netData.headInfo.isFailed()) {
										ExceptionHandler.toastException(mContext, netData.headInfo.msg);
									} else {
										UpFileResult result = (UpFileResult) netData.getExtraObject();
										// Only the first returned URL is used, and an empty info
										// list ends the chain without editing the profile.
										if (!OtherUtils.isListEmpty(result.info)) {
											String url = result.info.get(0).url;
											edit(url);
										}
									}
								}
							}
						}).execute();
			}
		}
	}
	
	/**
	 * Second step of an avatar change: stores the uploaded URL as headpic. After success it shows
	 * the new image and updates the cached and saved account. An empty URL sends nothing.
	 */
	protected void edit(final String url) {
		if(!TextUtils.isEmpty(url)){
			HashMap<String, String> update = new HashMap<String, String>();
			update.put("headpic", url);
			new NetDataTask(mContext, mContext.getString(R.string.submit_message),
					NetBuilder.getInstance().getNetData(NetConst.URL_TARGET.EDIT_SALES_INFO, update), new Command() {
						@Override
						public void requestCallback(NetData netData, Exception e) {
							if (e != null) {
								ExceptionHandler.toastException(mContext, e);
							} else {
								ExceptionHandler.toastException(mContext, netData.headInfo.msg);
								if (!netData.headInfo.isFailed()) {
									ImageLoader.getInstance().displayImage(url, head_iv, DisplayImageOptionsCfg.getInstance().getOptions(R.drawable.icon_sale_def, new CircleRoundedBitmapDisplayer(0)));
									AccountInfo info = App.getInstance().account;
									info.headpic = url;
									App.getInstance().account = info;
									Preferences.saveObjectCache(mContext, "account", info);
								}
							}
						}
					}).execute();
		}
	}
	
	private void addPic(int from, ImageView iv) {
		if (from == 2) {
			// The name is built from the current time in milliseconds, and onActivityResult later
			// reads it back from the view's tag.
			String picName = System.currentTimeMillis() + ".jpg";
			iv.setTag(picName);
			PicUtil.getPic(getActivity(), picName);
		} else if (from == 4) {
			PicUtil.getPicFromSelfAs(getActivity(), 1);
		}
	}
}
