/*
 * Loads the album list once in initView, and both the grid adapter and the click handler index
 * into that list by position, so it must not change while the grid is shown. Each cell shows the
 * album name with its count and a thumbnail read from the local file path.
 */
package com.lorrilio.view.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilio.bean.PhotoAlbumData;
import com.lorrilio.view.DisplayImageOptionsCfg;
import com.lorrilio.view.R;
import com.lorrilio.view.base.BaseFragAct;
import com.lorrilio.view.utils.MediaStoreUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 相册列表。选相机相册时返回结果码1和gocamera，
 * 选其他相册时返回RESULT_OK和album
 */
public class MyPhotoAlbumAct extends BaseFragAct implements AdapterView.OnItemClickListener {
	/**
	 * Null until initView runs.
	 */
	private ArrayList<PhotoAlbumData> albums;

	@Override
	protected boolean titleBarVisible() {
		return true;
	}

	@Override
	protected int contentView() {
		return R.layout.act_photo_album;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		initTitleBar(true, "相册");
		albums = MediaStoreUtil.getAlbums(this);
		GridView gv_photoalbum = (GridView) findViewById(R.id.gv_photoalbum);
		gv_photoalbum.setAdapter(new AlbumAdapter());
		gv_photoalbum.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PhotoAlbumData album = albums.get(position);
		Intent i = new Intent();
		// Calling equals on the constant means a null album name does not throw.
		if (MediaStoreUtil.CAMERA_BUCKET.equals(album.name)) {
			i.putExtra("gocamera", true);
			// Result code 1 is distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller
			// can tell the camera choice apart.
			setResult(1, i);
		} else {
			i.putExtra("album", album);
			setResult(RESULT_OK, i);
		}
		// The activity closes right after either choice.
		finish();
	}

	private class AlbumAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return albums.size();
		}

		@Override
		public PhotoAlbumData getItem(int position) {
			return albums.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated only when no recycled view is given; the lookups below run every time
				// because rows are reused.
				convertView = View.inflate(MyPhotoAlbumAct.this, R.layout.item_photo_album, null);
			}
			PhotoAlbumData album = albums.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.photoalbum_item_image);
			TextView name = (TextView) convertView.findViewById(R.id.photoalbum_item_name);
			name.setText(album.name + "(" + album.count + ")");
			ImageLoader.getInstance().displayImage("file://" + album.path, image,
					DisplayImageOptionsCfg.getInstance().getOptions(R.drawable.notify_pic_default));
			return convertView;
		}
	}
}
