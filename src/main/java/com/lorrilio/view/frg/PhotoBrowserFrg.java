/*
 * Shows a swipeable pager of image URIs passed in the arguments and lets the user save the image
 * on screen to the device gallery. initView reads the "position" and "picList" arguments, hides
 * the delete, name and author views, and wires the save button only when a list was passed.
 * saveFile asks ImageLoader for the current page's image and, once it has loaded, copies its
 * disc-cache file into a gallery file and tells the media system about it. The save button is
 * unclickable while a load runs and is made clickable again on completion, failure or cancel.
 */
package com.lorrilio.view.frg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrilio.view.App;
import com.lorrilio.view.R;
import com.lorrilio.view.adapter.PhotoBrowserAdapter;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.utils.FileUtil;
import com.lorrilio.view.utils.PicUtil;
import com.lorrilio.view.widget.NoTouchErrorViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/** 图片查看器fragment */
public class PhotoBrowserFrg extends BaseFrg {

	/**
	 * Image URIs from the "picList" argument. It stays null when no list is passed; then no
	 * adapter is set and the save button gets no listener, so saveFile cannot be reached.
	 */
	private ArrayList<String> picList = null;// 加载特定的图片
	/**
	 * Page to open first, from the "position" argument, defaulting to 0.
	 */
	private int position;

	private NoTouchErrorViewPager vp_photo_browser;
	private PhotoBrowserAdapter mAdapter;
	private ImageView photo_browser_save;
	private ImageView photo_browser_delete;// 删除按钮
	private Button save_name_tv;
	private TextView user_name_tv;// 作者名称

	@Override
	protected int contentView() {
		return R.layout.frg_photo_browser;
	}

	@Override
	protected boolean titleBarVisible() {

		return false;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			position = bundle.getInt("position", 0);

			picList = bundle.getStringArrayList("picList");
			vp_photo_browser = (NoTouchErrorViewPager) findViewById(R.id.vp_photo_browser);
			photo_browser_save = (ImageView) findViewById(R.id.save_pic_iv);// 保存按钮
			photo_browser_delete = (ImageView) findViewById(R.id.delete_pic_iv);// 删除按钮
			save_name_tv = (Button) findViewById(R.id.save_name_tv);
			save_name_tv.setVisibility(View.INVISIBLE);// 作者名称是否显示
			user_name_tv = (TextView) findViewById(R.id.user_name_tv);
			photo_browser_delete.setVisibility(View.INVISIBLE);// 删除按钮是否显示
			user_name_tv.setVisibility(View.INVISIBLE);
			// Save is only wired inside this branch, because saveFile indexes picList with the
			// pager's current item and needs the adapter built from the same list.
			if (picList != null) {
				mAdapter = new PhotoBrowserAdapter(mContext, picList);
				vp_photo_browser.setAdapter(mAdapter);
				vp_photo_browser.setCurrentItem(position);
				photo_browser_save.setOnClickListener(this);
			}
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.save_pic_iv) {
			saveFile();
		}
		// Handing the click on to the base class afterwards lets any base click handling still
		// run.
		super.onClick(v);
	}

	private void saveFile() {

		// Picks the image on screen; for example, after swiping to the third page currentItem is 2
		// and picList.get(2) is loaded.
		int currentItem = vp_photo_browser.getCurrentItem();
		final String pic = picList.get(currentItem);
		ImageLoader.getInstance().loadImage(pic, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String s, View view) {
				// Blocks a second tap from starting an overlapping save while this load runs.
				photo_browser_save.setClickable(false);
				Toast.makeText(mContext, R.string.save_photo_wait_moment,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {
				photo_browser_save.setClickable(true);
			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				// The copy is taken from ImageLoader's disc-cache entry for the URI, not from the
				// decoded bitmap, so the saved file keeps the cached bytes. A null entry falls to
				// the wait-message branch.
				File original = ImageLoader.getInstance().getDiscCache()
						.get(pic);
				if (original != null) {
					// The target name is the cache file's name plus ".jpg", so saving the same
					// image twice finds the existing file and only shows a toast.
					boolean isExist = PicUtil.isPhotoExist(original.getName()
							+ ".jpg");
					if (isExist) {
						Toast.makeText(mContext, "图片已保存", Toast.LENGTH_SHORT)
								.show();
					} else {
						File file = PicUtil.getImageFile(original.getName()
								+ ".jpg");
						try {
							FileUtil.copyFileUsingChannel(original, file);
							// 保存相册
							boolean isKitKat = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);//sdk 版本不低于4.4
							// From Android 4.4 on, a scan of the single new file registers it; the
							// empty listener ignores the scan result.
							if (isKitKat) {
								MediaScannerConnection
										.scanFile(
												App.getInstance(),
												new String[] { file.getAbsolutePath() }, null,
												new MediaScannerConnection.OnScanCompletedListener() {
													@Override
													public void onScanCompleted(
															String path, Uri uri) {
													}
												});
							} else {
								// On older versions the decoded bitmap is inserted into MediaStore
								// with the title "house", and a media-mounted broadcast for
								// external storage asks for a rescan.
								MediaStore.Images.Media.insertImage(
										getActivity().getContentResolver(),
										bitmap, "house", "");
								getActivity()
										.sendBroadcast(
												new Intent(
														Intent.ACTION_MEDIA_MOUNTED,
														Uri.parse("file://"
																+ Environment
																		.getExternalStorageDirectory())));
							}
							// The success string is formatted with the new file's absolute path.
							Toast.makeText(
									mContext,
									String.format(
											mContext.getString(R.string.save_photo_success),
											file.getAbsoluteFile()),
									Toast.LENGTH_LONG).show();
						} catch (IOException e) {
							// A failed copy shows the same wait message that appears when loading
							// starts.
							e.printStackTrace();
							Toast.makeText(mContext,
									R.string.save_photo_wait_moment,
									Toast.LENGTH_SHORT).show();
						}
					}

				} else {
					Toast.makeText(mContext, R.string.save_photo_wait_moment,
							Toast.LENGTH_SHORT).show();
				}
				// Reached after every branch of the completion handler, so save is always enabled
				// again.
				photo_browser_save.setClickable(true);
			}

			@Override
			public void onLoadingCancelled(String s, View view) {
				photo_browser_save.setClickable(true);
			}
		});
	}

}
