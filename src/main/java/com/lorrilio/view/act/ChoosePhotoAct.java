/*
 * A bottom sheet with camera, photo and cancel options that reports the user's choice through the
 * result code rather than through Intent data. The camera entry and its separator line are hidden
 * when the device lacks a camera. Tapping either option sets FROM_CRAMER or FROM_PHOTO before
 * finishing. Cancel finishes without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.lorrilio.view.act;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorrilio.view.R;

public class ChoosePhotoAct extends FragmentActivity implements OnClickListener
{

	private TextView cramera_tv;
	private TextView photo_tv;
	private TextView cancel_tv;
	
	/**
	 * These are custom values passed to setResult. They reach the caller as resultCode, not as
	 * requestCode.
	 */
	public static final int FROM_PHOTO=0xaa;
	public static final int FROM_CRAMER=0xbb;

	public static void LaunchActForResult(Fragment context, int requestCode)
	{
		Intent intent = new Intent(context.getActivity(), ChoosePhotoAct.class);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_choose_photo);
		cramera_tv = (TextView) findViewById(R.id.cramera_tv);
		photo_tv = (TextView) findViewById(R.id.photo_tv);
		cancel_tv = (TextView) findViewById(R.id.cancel_tv);

		cramera_tv.setOnClickListener(this);
		photo_tv.setOnClickListener(this);
		cancel_tv.setOnClickListener(this);

		if(isCarameAvailable())
		{
			findViewById(R.id.line_v).setVisibility(View.VISIBLE);
			cramera_tv.setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.line_v).setVisibility(View.GONE);
			cramera_tv.setVisibility(View.GONE);
		}
		
		// Full width and content height, pinned to the bottom edge of the screen.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.cramera_tv)
		{
			setResult(FROM_CRAMER);
		}
		else if (id == R.id.photo_tv)
		{
			setResult(FROM_PHOTO);
		}
		finish();
	}

	private boolean isCarameAvailable()
	{
		// FEATURE_CAMERA means a camera facing away from the screen, so a device with only a front
		// camera hides the camera option.
		return this.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);
	}
}
