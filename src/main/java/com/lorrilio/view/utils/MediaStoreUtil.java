/*
 * Reads every image row from the external MediaStore, newest first, and groups the rows into
 * albums keyed by bucket display name. Each album keeps its photos in that newest-first order, and
 * its first photo becomes the cover. getAlbums builds the whole list in one query and sets each
 * count at the end. getCarmerAlbumData picks the album named "Camera" from that list, or returns
 * an empty one.
 */
package com.lorrilio.view.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;

import com.lorrilio.bean.PhotoAlbumData;
import com.lorrilio.bean.PhotoData;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 从MediaStore读取手机相册
 */
public class MediaStoreUtil {
	/** 相机相册的名字（DCIM/Camera） */
	public static final String CAMERA_BUCKET = "Camera";

	/**
	 * Column order is fixed: addPhoto reads indices 0–2 and getAlbums reads index 3, so reordering
	 * this array breaks both.
	 */
	private static final String[] PROJECTION = { Media._ID, Media.DATA, Media.ORIENTATION,
			Media.BUCKET_DISPLAY_NAME };

	/** 相机拍的照片，最新的在前；不会返回null */
	public static PhotoAlbumData getCarmerAlbumData(Context context) {
		// Runs a full getAlbums query and matches the bucket name exactly. With no match, it
		// returns an empty album whose count is "0".
		for (PhotoAlbumData album : getAlbums(context)) {
			if (CAMERA_BUCKET.equals(album.name)) {
				return album;
			}
		}
		PhotoAlbumData album = new PhotoAlbumData();
		album.name = CAMERA_BUCKET;
		album.count = "0";
		return album;
	}

	/** 所有相册，按相册名分组，封面是最新的一张；不会返回null */
	public static ArrayList<PhotoAlbumData> getAlbums(Context context) {
		// A LinkedHashMap keeps albums in first-seen order. Since rows arrive newest first, the
		// album holding the newest photo comes first.
		LinkedHashMap<String, PhotoAlbumData> map = new LinkedHashMap<String, PhotoAlbumData>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, PROJECTION,
					null, null, Media.DATE_ADDED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String name = cursor.getString(3);
				// Rows with no bucket name are grouped together under the empty string instead of
				// being dropped.
				if (name == null) {
					name = "";
				}
				PhotoAlbumData album = map.get(name);
				if (album == null) {
					album = new PhotoAlbumData();
					album.name = name;
					map.put(name, album);
				}
				addPhoto(album, cursor);
			}
		} catch (Exception e) {
			// If the query or a read fails, the albums collected so far are still returned, and
			// the cursor is closed in finally.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		ArrayList<PhotoAlbumData> albums = new ArrayList<PhotoAlbumData>(map.values());
		for (PhotoAlbumData album : albums) {
			// count is stored as the text of the photo-list size, after all rows have been read.
			album.count = String.valueOf(album.bitList.size());
		}
		return albums;
	}

	private static void addPhoto(PhotoAlbumData album, Cursor cursor) {
		PhotoData photo = new PhotoData(cursor.getInt(0), cursor.getString(1), cursor.getInt(2));
		// The photo added when the list is still empty is the newest one in the bucket, because of
		// the DATE_ADDED DESC sort.
		if (album.bitList.isEmpty()) {
			// 第一张作为封面
			album.bitmap = photo.photoID;
			album.path = photo.path;
		}
		album.bitList.add(photo);
	}
}
