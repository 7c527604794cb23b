/*
 * Reads and writes the device contacts. getContacts reads one row per phone number and builds a
 * ContactsInfo with initials and a group key. phoneNumNotIn compares numbers with spaces and
 * dashes removed. addContacts creates a raw contact and then links a name row and a mobile number
 * row to it.
 */
package com.lorrilio.view.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.text.TextUtils;

import com.lorrilio.bean.ContactsInfo;

import java.util.ArrayList;

/**
 * 本地通讯录读写
 */
public class ContactUtil {

	/** 读取手机通讯录（每个号码一条） */
	public static ArrayList<ContactsInfo> getContacts(Context context) {
		ArrayList<ContactsInfo> list = new ArrayList<ContactsInfo>();
		// Querying phone rows means a person with two numbers appears twice. Column 0 is the name
		// and column 1 is the number, following the projection order.
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		// A null cursor gives an empty list, not an exception.
		if (cursor == null) {
			return list;
		}
		try {
			while (cursor.moveToNext()) {
				String name = cursor.getString(0);
				String phone = formatPhone(cursor.getString(1));
				// Rows whose number is empty after formatting are skipped.
				if (TextUtils.isEmpty(phone)) {
					continue;
				}
				// A missing name becomes "", which places the contact under "#".
				if (name == null) {
					name = "";
				}
				String pinyin = Cn2Spell.getFirstSpell(name);
				ContactsInfo info = new ContactsInfo(name, phone, getSortKey(pinyin), false);
				info.pinyin = pinyin;
				list.add(info);
			}
		} finally {
			// The cursor is closed even if reading throws.
			cursor.close();
		}
		return list;
	}

	/** 首字母大写作为分组，非A-Z为"#" */
	public static String getSortKey(String pinyin) {
		// Example: "zs" gives "Z". Empty text, a digit or a kept non-Latin character gives "#".
		if (!TextUtils.isEmpty(pinyin)) {
			String key = pinyin.substring(0, 1).toUpperCase();
			if (key.matches("[A-Z]")) {
				return key;
			}
		}
		return "#";
	}

	/** 号码不在通讯录中时返回true（调用方据此决定添加） */
	public static boolean phoneNumNotIn(ArrayList<ContactsInfo> list, String name, String phone) {
		// Both sides are normalised, so "12 34-56" matches "123456". A null phone becomes "" and
		// matches entries whose number is empty or null.
		String num = formatPhone(phone);
		if (list != null) {
			for (ContactsInfo info : list) {
				if (num.equals(formatPhone(info.phone))) {
					return false;
				}
			}
		}
		return true;
	}

	/** 添加联系人：姓名和手机号 */
	public static void addContacts(Context context, String name, String phone) {
		ContentResolver resolver = context.getContentResolver();
		// An empty raw contact is inserted first to obtain the id that the data rows below are
		// linked to.
		Uri rawUri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
		long rawId = ContentUris.parseId(rawUri);

		ContentValues values = new ContentValues();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
		values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.DISPLAY_NAME, name);
		resolver.insert(ContactsContract.Data.CONTENT_URI, values);

		// The same ContentValues is cleared and reused for the phone row.
		values.clear();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
		values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		values.put(Phone.NUMBER, phone);
		// The number is stored as a mobile number.
		values.put(Phone.TYPE, Phone.TYPE_MOBILE);
		resolver.insert(ContactsContract.Data.CONTENT_URI, values);
	}

	/** 去掉号码里的空格和横线 */
	private static String formatPhone(String phone) {
		// Null becomes "", so callers can compare with equals without a null check.
		return phone == null ? "" : phone.replace(" ", "").replace("-", "");
	}
}
