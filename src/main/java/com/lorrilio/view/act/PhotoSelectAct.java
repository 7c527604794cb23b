/*
 * Shows the camera album as a photo grid, lets the user mark photos up to the count passed in the
 * "num" extra, and returns one marked photo's path as the activity result. Each photo's selected
 * state is kept in the select flag of its PhotoData inside the album. The grid click listener
 * keeps chooseNum and curPosition in step with those flags. Loading a new album through
 * onActivityResult swaps in fresh data, so both counters are reset at that point.
 */
package com.lorrilio.view.act;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrilio.bean.PhotoAlbumData;
import com.lorrilio.bean.PhotoData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.view.R;
import com.lorrilio.view.adapter.PhotoAdapter;
import com.lorrilio.view.base.BaseFragAct;
import com.lorrilio.view.utils.MediaStoreUtil;

/**
 * 选择照片活动
 * 
 */
public class PhotoSelectAct extends BaseFragAct {

	/**
	 * Number of photos whose select flag is set; the submit button does nothing but show a toast
	 * while it is 0.
	 */
	private int chooseNum = 0;
	private int needNum = 1;
	/**
	 * Index of the only selected photo in single-select mode, or -1 when nothing is selected; the
	 * multi-select branch does not use it.
	 */
	private int curPosition = -1;

	private PhotoAdapter adapter;
	private PhotoAlbumData album;

	private GridView gv;
	private TextView btn_submit;

	@Override
	protected int contentView() {
		return R.layout.act_select_photo;
	}

	@Override
	protected boolean titleBarVisible() {
		return true;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		if (getIntent() != null) {
			// A missing extra falls back to 1, which puts the grid click listener into
			// single-select mode.
			needNum = getIntent().getIntExtra("num", 1);
			if (album == null) {
				album = MediaStoreUtil.getCarmerAlbumData(this);
			}
			initTitleBar("<" + "其他相册", "选择照片", "确定");
			initView();
		}
	}

	private void initView() {
		gv = (GridView) findViewById(R.id.gv_photo);
		btn_submit = (TextView) findViewById(R.id.right_tv);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));

		adapter = new PhotoAdapter(this, album);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(gvItemClickListener);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (data != null) {
				album = (PhotoAlbumData) data.getSerializableExtra("album");
				// 换了相册，原来的选择不再作数
				chooseNum = 0;
				curPosition = -1;
				adapter.setData(album);
				adapter.notifyDataSetChanged();
			}
		} else if (resultCode == 1 && data != null && data.getBooleanExtra("gocamera", false)) {
			album = MediaStoreUtil.getCarmerAlbumData(this);
			chooseNum = 0;
			curPosition = -1;
			adapter.setData(album);
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_tv:
			startActivityForResult(new Intent(this, MyPhotoAlbumAct.class), 0);
			break;
		case R.id.right_tv:
			if (chooseNum > 0) {
				// Returns the path of the first flagged photo in list order and finishes; the
				// break stops the loop after that first match.
				for (PhotoData bdata : album.bitList) {
					if (bdata.select) {
						Intent i = new Intent();
						i.putExtra("result", bdata.path);
						setResult(RESULT_OK, i);
						finish();
						break;
					}
				}
			} else {
				Toast.makeText(v.getContext(), "未选择图片", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	private AdapterView.OnItemClickListener gvItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// In single-select mode a tap selects, deselects, or moves the one selection, so
			// chooseNum stays 0 or 1.
			if (needNum == 1) {
				if (curPosition < 0) {
					album.bitList.get(position).select = true;
					curPosition = position;
					chooseNum++;
				} else if (album.bitList.get(position).select) {
					curPosition = -1;
					album.bitList.get(position).select = false;
					chooseNum--;
				} else {
					// swap the single selection; the count stays the same
					album.bitList.get(position).select = true;
					album.bitList.get(curPosition).select = false;
					curPosition = position;
				}
			} else {
				if (album.bitList.get(position).select) {
					album.bitList.get(position).select = false;
					chooseNum--;
				} else {
					// Caps the selection, e.g. with needNum 3 and chooseNum 3 a fourth tap shows
					// the toast and returns before the grid is refreshed.
					if (chooseNum < needNum) {
						album.bitList.get(position).select = true;
						chooseNum++;
					} else {
						ExceptionHandler.toastException(view.getContext(), "共需选择" + needNum + "张照片");
						return;
					}
				}
				// The running count appears on the submit label only in multi-select mode.
				btn_submit.setText("确定选择 (" + chooseNum + ")");
			}
			adapter.notifyDataSetChanged();
		}
	};
}
