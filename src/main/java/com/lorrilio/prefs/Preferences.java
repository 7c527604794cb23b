/*
 * Wraps Android SharedPreferences with static helpers that each open a named preferences file and
 * read or write one key, committing writes synchronously. Every public method works on the file
 * named cache: the system dictionary JSON under the key sys, plain strings, and arbitrary objects
 * stored as Gson JSON and decoded on read. clear wipes that whole file. The private typed getters
 * and setters take the file name as their type argument.
 */
package com.lorrilio.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Vector;

/**
 * 数据持久化
 */
public class Preferences {
    /**
     * Name of the preferences file. Several methods repeat the literal cache instead of this
     * constant, so a rename must change both.
     */
    public final static String CACHE_DATA ="cache";
	
	/**
	 * Key holding the element count for getStringList, whose items sit under the tag followed by
	 * their index.
	 */
	public static final String TAG_SIZE = "size";

	/**
	 * Used by saveObjectCache; both getObjectCache overloads build their own local Gson instead.
	 */
	private static Gson mGson = new Gson();
	/**
	 * @category 保存系统字典
	 */
	public static boolean saveSYSDate(Context mcontext,String json){
		// Returns the result of commit, which is true when the value was written to storage.
		return saveString(mcontext, CACHE_DATA, "sys", json);
	}

	/**
	 * @category 获取存储的系统字典
	 */
	public static String getSYSDate(Context mcontext){
		// Returns an empty string when no dictionary has been saved yet.
		return getString(mcontext,CACHE_DATA,"sys","");
	}

	/**
	 * @category 获取数据数组
	 */

	private static Vector<String> getStringList(Context mContext, String tag, String type) {
		// Reads the count and then the keys tag0 to tag(size-1). For example, a size of 2 with tag
		// a reads a0 and a1, each defaulting to an empty string, while a missing size gives an
		// empty Vector.
		SharedPreferences list = mContext.getSharedPreferences(type, Context.MODE_WORLD_READABLE
				| Context.MODE_WORLD_WRITEABLE);
		int size = list.getInt(TAG_SIZE, 0);
		Vector<String> infos = new Vector<String>();
		for (int i = 0; i < size; i++) {
			infos.add(list.getString(tag + i, ""));
		}
		return infos;
	}


	private final static boolean saveIntData(Context mContext, String type, String key,int value) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				type, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		return editor.commit();
	}

	private final static  boolean saveLongData(Context mContext, String type, String key, long value) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				type, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key,value);
		return editor.commit();
	}
	
	private static int getIntData(Context mContext, String type, String key, int defValue){
		SharedPreferences preferences = mContext.getSharedPreferences(
				type, Context.MODE_PRIVATE);
		return preferences.getInt(key, defValue);
	}

	private static long getLongData(Context mContext, String type, String key, long defValue){
		SharedPreferences preferences = mContext.getSharedPreferences(
				type, Context.MODE_PRIVATE);
		return preferences.getLong(key, defValue);
	}
	    
    /**
     * Each helper reopens the file by name and returns the success flag from commit.
     */
    private final static boolean saveString(Context context, String type, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(
                type, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        return editor.commit();
    }
	private static String getString(Context context, String type, String key, String defValue){
        SharedPreferences preferences = context.getSharedPreferences(
                type, Context.MODE_PRIVATE);
        return preferences.getString(key, defValue);
    }
    
	private static boolean getBoolean(Context mContext, String type,String key, boolean defValue){
		SharedPreferences preferences = mContext.getSharedPreferences(
				type, Context.MODE_PRIVATE);
		return preferences.getBoolean(key, defValue);
	}

	private final static boolean saveBoolean(Context context, String type, String key, boolean value) {
		SharedPreferences preferences = context.getSharedPreferences(
				type, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}
    
    

	/**
	 * @category 保存對象
	 */
	public static void saveObjectCache(Context context,String key,Object obj) {
		SharedPreferences preferences = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
		// Stores the object as JSON text under the key; the result of commit is not passed back to
		// the caller.
		preferences.edit().putString(key, mGson.toJson(obj)).commit();
	} 
	/**
	 * @category 获取缓存中的对象数据
	 */
	public static <T> T getObjectCache(Context context,String key,Type typeOfT){
		SharedPreferences preferences = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
		Gson mGson = new Gson();
		// A missing key yields an empty string that goes straight to Gson, whereas the Class
		// overload below checks for emptiness first.
		String gsonStr=preferences.getString(key, "");
		return mGson.fromJson(gsonStr, typeOfT);
	}
	/**
	 * @category 获取缓存中的对象数据
	 */
	public static <T> T getObjectCache(Context context,String key,Class<T> classOfT){
		SharedPreferences preferences = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
		Gson mGson = new Gson();
		String gsonStr=preferences.getString(key, "");
		T t=null;
		// A missing or empty value returns null without calling Gson.
		if(!TextUtils.isEmpty(gsonStr)){
			t = mGson.fromJson(gsonStr, classOfT);
		}
		return t;
	}

	/**
	 * @category 删除缓存中某个键的数据
	 */
	public static void cleanObjectCache(Context context,String key ) {
		SharedPreferences preferences = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
		// Removes only this key, whereas clear empties the whole cache file.
		preferences.edit().remove(key).commit();
	}

	/**
	 * Spelled savaString; it writes into the cache file and drops the result of commit.
	 */
	public static void savaString(Context context, String key, String val){
		saveString(context, CACHE_DATA, key, val);
	}
	public static String getString(Context context, String key){
		// Defaults to the text 0 rather than an empty string when the key is absent, unlike
		// getSYSDate.
		return getString(context, CACHE_DATA, key, "0");
	}

	/**
	 * @category 清空缓存内容
	 */
	public static void clear(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
		// Removes every key in the cache file, including the sys dictionary and all cached objects.
		preferences.edit().clear().commit();
	}


}
