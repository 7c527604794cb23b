// 设备替身（stubs/device）：代替手机自带的媒体库内容提供者，只由测试和 StartApp 注册。
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机媒体库（MediaStore.Images，authority media）的替身，Robolectric 里没有它。
 * 只回答 App 的 MediaStoreUtil 用到的：Media.EXTERNAL_CONTENT_URI 查询，不带条件（全部相册）
 * 或按 bucket_display_name=? 取一个相册，按 date_added 新的在前。内容只在内存里，由测试或启动时用 add 放进去。
 * 由宿主（测试、StartApp）用 install() 注册，App 从不直接碰它。
 */
public class MediaStoreProvider extends ContentProvider {

	/** 照片：_id、_data（文件路径）、orientation、bucket_display_name、date_added */
	private final List<Object[]> photos = new ArrayList<Object[]>();

	/** 在当前 Robolectric 环境里注册一个空的媒体库，返回它 */
	public static MediaStoreProvider install() {
		return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	/** 像手机拍照或存图一样放进一张：文件路径与所在相册（如 Camera） */
	public synchronized void add(String path, String bucket) {
		int id = photos.size() + 1;
		photos.add(new Object[] {id, path, 0, bucket, (long) id});
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		if (!Media.EXTERNAL_CONTENT_URI.equals(uri)) {
			return null;
		}
		String[] cols = {Media._ID, Media.DATA, Media.ORIENTATION, Media.BUCKET_DISPLAY_NAME, Media.DATE_ADDED};
		if (projection == null) {
			projection = cols;
		}
		MatrixCursor c = new MatrixCursor(projection);
		// 新加入的在前（date_added DESC）
		for (int i = photos.size() - 1; i >= 0; i--) {
			Object[] p = photos.get(i);
			if (selection != null && !(selection.equals(Media.BUCKET_DISPLAY_NAME + "=?") && args[0].equals(p[3]))) {
				continue;
			}
			Object[] row = new Object[projection.length];
			for (int k = 0; k < projection.length; k++) {
				for (int j = 0; j < cols.length; j++) {
					if (cols[j].equals(projection[k])) {
						row[k] = p[j];
					}
				}
			}
			c.addRow(row);
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
