/*
 * Camera capture, album picking, JPEG downscaling, and app directories on external storage. getPic
 * and getPicFromSelfAs start activities whose results arrive in the caller's onActivityResult
 * under request codes 2 and 4. compressImage reads a file, writes a smaller copy into the camera
 * directory, and returns that copy's path. getFileFloder, getImageFile and isPhotoExist resolve
 * per-type folders, falling back to internal storage when the external folder cannot be created.
 */
package com.lorrilio.view.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lorrilio.view.App;
import com.lorrilio.view.act.PhotoSelectAct;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照、选图、压缩和图片保存目录
 */
public class PicUtil {
	/** 应用在SD卡上的根目录 */
	private static final String ROOT_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/lorrilio/";
	/** 拍照保存目录，以"/"结尾 */
	public static String IMAGE_FILE_SAVE_PATH = ROOT_PATH + "camera/";
	/** 压缩后最长边 */
	private static final int MAX_SIZE = 1280;

	/** 拍照，照片存为IMAGE_FILE_SAVE_PATH + fileName，requestCode 2 */
	public static void getPic(Activity activity, String fileName) {
		// The camera app writes straight to EXTRA_OUTPUT, so the directory has to exist before the
		// intent starts.
		File dir = new File(IMAGE_FILE_SAVE_PATH);
		dir.mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, fileName)));
		activity.startActivityForResult(intent, 2);
	}

	/** 从本地相册选num张，requestCode 4，结果在extra "result" */
	public static void getPicFromSelfAs(Activity activity, int num) {
		Intent intent = new Intent(activity, PhotoSelectAct.class);
		intent.putExtra("num", num);
		activity.startActivityForResult(intent, 4);
	}

	/**
	 * 按最长边MAX_SIZE缩放并以JPEG压缩，返回压缩后文件的路径；
	 * 不是图片时返回原路径
	 */
	public static String compressImage(String path) throws FileNotFoundException {
		File src = new File(path);
		if (!src.isFile()) {
			throw new FileNotFoundException(path);
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// This first pass reads only the dimensions into opts, without allocating pixels.
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// The sample is doubled until the longest side fits. For 4000x3000: 4000, then 2000, then
		// 1000, so the sample is 4. If the bounds cannot be read, the sizes are negative, the loop
		// never runs, and the null decode below returns the original path.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIZE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return path;
		}
		File dir = new File(IMAGE_FILE_SAVE_PATH);
		dir.mkdirs();
		// The output is named after the source with a "c_" prefix, so compressing the same file
		// again overwrites the earlier copy.
		File out = new File(dir, "c_" + src.getName());
		FileOutputStream fos = new FileOutputStream(out);
		try {
			// JPEG quality is 70. The stream is closed and the bitmap recycled in finally, even if
			// compress throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
		} finally {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			bitmap.recycle();
		}
		return out.getAbsolutePath();
	}

	/** 按类型（Environment.DIRECTORY_MUSIC等）取应用目录，没有则创建，不会返回null */
	public static File getFileFloder(String type) {
		File dir = new File(ROOT_PATH + type);
		// If the external folder neither exists nor can be created, the same type folder under the
		// app's internal files dir is used.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			dir = new File(App.getInstance().getFilesDir(), type);
			dir.mkdirs();
		}
		return dir;
	}

	/** 截图保存的文件名 */
	public static String getImageSaveName() {
		// Names have second resolution, so two calls within the same second produce the same file
		// name.
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date())
				+ ".png";
	}

	public static boolean isPhotoExist(String name) {
		return getImageFile(name).exists();
	}

	/** 图片保存目录下的文件 */
	public static File getImageFile(String name) {
		return new File(getFileFloder(Environment.DIRECTORY_PICTURES), name);
	}
}
