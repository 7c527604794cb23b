// 设备替身（stubs/device）：代替手机自带的通讯录内容提供者，只由测试和 StartApp 注册。
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机通讯录（ContactsContract，authority com.android.contacts）的替身，Robolectric 里没有它。
 * 只回答 App 的 ContactUtil 用到的：Phone.CONTENT_URI 查询（每个号码一行，带联系人名字），
 * 往 RawContacts 与 Data（姓名行、号码行）里插入。内容只在内存里：测试或启动时放进去的、App 写入的。
 * 由宿主（测试、StartApp）用 install() 注册，App 从不直接碰它。
 */
public class ContactsProvider extends ContentProvider {

	private static final int RAW = 1, DATA = 2, PHONES = 3;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
	}

	private long rawIds;
	/** Data 表的行：raw_contact_id、mimetype、data1（姓名或号码）、data2 */
	private final List<ContentValues> data = new ArrayList<ContentValues>();

	/** 在当前 Robolectric 环境里注册一个空的通讯录，返回它 */
	public static ContactsProvider install() {
		return Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
	}

	/** 像用户在手机上新建联系人一样放进一个（姓名 + 手机号） */
	public void add(String name, String phone) {
		Uri raw = insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, ContentUris.parseId(raw));
		v.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		v.put(StructuredName.DISPLAY_NAME, name);
		insert(ContactsContract.Data.CONTENT_URI, v);
		v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, ContentUris.parseId(raw));
		v.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		v.put(Phone.NUMBER, phone);
		insert(ContactsContract.Data.CONTENT_URI, v);
	}

	/** 通讯录里的号码，每个一项 {姓名, 号码} */
	public synchronized List<String[]> contacts() {
		List<String[]> l = new ArrayList<String[]>();
		for (ContentValues v : data) {
			if (Phone.CONTENT_ITEM_TYPE.equals(v.getAsString(ContactsContract.Data.MIMETYPE))) {
				l.add(new String[] { nameOf(v.getAsLong(ContactsContract.Data.RAW_CONTACT_ID)), v.getAsString(Phone.NUMBER) });
			}
		}
		return l;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (MATCHER.match(uri) != PHONES || selection != null) {
			throw new UnsupportedOperationException("通讯录替身不支持的查询：" + uri + " " + selection);
		}
		if (projection == null) {
			projection = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER };
		}
		MatrixCursor c = new MatrixCursor(projection);
		for (ContentValues v : data) {
			if (!Phone.CONTENT_ITEM_TYPE.equals(v.getAsString(ContactsContract.Data.MIMETYPE))) {
				continue;
			}
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				row[i] = Phone.DISPLAY_NAME.equals(projection[i]) ? nameOf(v.getAsLong(ContactsContract.Data.RAW_CONTACT_ID))
						: v.get(projection[i]);
			}
			c.addRow(row);
		}
		return c;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		switch (MATCHER.match(uri)) {
		case RAW:
			return ContentUris.withAppendedId(uri, ++rawIds);
		case DATA:
			Long raw = values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID);
			if (raw == null || raw < 1 || raw > rawIds) {
				throw new IllegalArgumentException("没有这个 raw_contact_id：" + raw);
			}
			data.add(new ContentValues(values));
			return ContentUris.withAppendedId(uri, data.size());
		default:
			throw new UnsupportedOperationException("通讯录替身不支持的插入：" + uri);
		}
	}

	/** 同一 raw contact 的姓名行 */
	private String nameOf(long raw) {
		for (ContentValues v : data) {
			if (StructuredName.CONTENT_ITEM_TYPE.equals(v.getAsString(ContactsContract.Data.MIMETYPE))
					&& v.getAsLong(ContactsContract.Data.RAW_CONTACT_ID) == raw) {
				return v.getAsString(StructuredName.DISPLAY_NAME);
			}
		}
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("通讯录替身不支持修改");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("通讯录替身不支持删除");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
