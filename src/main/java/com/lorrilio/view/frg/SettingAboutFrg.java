/*
 * Shows the app version on an about screen and starts a version check when the screen opens. The
 * result arrives through checkCallBack. A non-null result is kept in version, turns on the
 * new-version marker when CheckVersionUp reports one, and reveals a logo image that opens
 * version.up_url. Tapping the update row shows CheckVersionDialog for the stored version. If no
 * result has arrived, it shows a toast saying the app is already the newest version.
 */
package com.lorrilio.view.frg;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilio.backgroudTask.CheckVersionUp;
import com.lorrilio.bean.UpVersionResult;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.CheckVersionCallBack;
import com.lorrilio.view.R;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.dialog.CheckVersionDialog;
import com.lorrilio.view.utils.OtherUtils;

public class SettingAboutFrg extends BaseFrg implements CheckVersionCallBack {

	private View up_version_layout;
	/**
	 * Stays null until checkCallBack delivers a result, and onClick treats null as meaning no
	 * update information.
	 */
	private UpVersionResult.Version version;
	private ImageView version_iv;
	private TextView version_tv;
	private TextView feek_back_tv;
	private ImageView two_pic_iv;

	@Override
	protected int contentView() {
		return R.layout.frg_setting_about;
	}

	@Override
	protected boolean titleBarVisible() {
		return true;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		initTitleBar(true, "关于我们");
		up_version_layout = findViewById(R.id.up_version_layout);
		feek_back_tv = (TextView) findViewById(R.id.feedback_tv);
		version_tv = (TextView) findViewById(R.id.version_tv);
		version_iv = (ImageView) findViewById(R.id.version_iv);

		up_version_layout.setOnClickListener(this);
		feek_back_tv.setOnClickListener(this);

		two_pic_iv = (ImageView) findViewById(R.id.two_pic_iv);
		two_pic_iv.setOnClickListener(this);
		String ver = OtherUtils.getVersion();
		if (TextUtils.equals("wanke", "vanke"))
			version_tv.setText("版本 vanke-" + ver);
		else
			version_tv.setText("版本 vanke-" + ver);

		// Returns before the result. The answer comes later through checkCallBack, which this
		// class implements.
		CheckVersionUp.getInstance().checkUp(mContext, this);
	}

	@Override
	public void checkCallBack(UpVersionResult.Version version) {
		if (version != null) {
			this.version = version;
			// The flag is read from the shared CheckVersionUp instance, not from the version
			// passed in.
			if (CheckVersionUp.getInstance().hasNewVersion)
				version_iv.setVisibility(View.VISIBLE);
			two_pic_iv.setVisibility(View.VISIBLE);
			two_pic_iv.setImageResource(R.drawable.icon_app_logo);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.up_version_layout:
			// version is also null while the check is still running, so an early tap gets the
			// already-newest toast.
			if (version == null) {
				ExceptionHandler.toastException(mContext,
						mContext.getString(R.string.version_is_newest));
				return;
			} else {
				CheckVersionDialog dialog = new CheckVersionDialog(version);
				dialog.show(getFragmentManager(), "up_dialog");
			}
			break;
		case R.id.feedback_tv:
			ExceptionHandler.toastException(mContext, "开发中~");
			break;
		case R.id.two_pic_iv:
			// Needs both a check result and a non-empty up_url. Otherwise the tap does nothing.
			if (version == null || TextUtils.isEmpty(version.up_url))
				return;
			Uri uri = Uri.parse(version.up_url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		}
		super.onClick(v);
	}
}
