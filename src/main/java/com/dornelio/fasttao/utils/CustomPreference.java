/*
 * Wraps one SharedPreferences file held in a static field shared by every caller.
 * ensureIntializePreference must be called before any read or save, or preferences is null and
 * each call throws NullPointerException. Calling it again with another file name switches the file
 * for everyone.
 */
package com.dornelio.fasttao.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 静态的 SharedPreferences 读写，UserManager 使用。写入即时提交；save(key, null) 删除该键。
 */
public class CustomPreference {

	private static SharedPreferences preferences;

	public static void ensureIntializePreference(Context context, String fileName) {
		preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public static String read(String key, String defValue) {
		// SharedPreferences throws ClassCastException if the key was stored with a different type.
		return preferences.getString(key, defValue);
	}

	public static int read(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public static boolean read(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public static void save(String key, String value) {
		if (value == null) {
			// After removal, read returns the caller's default.
			preferences.edit().remove(key).commit();
		} else {
			preferences.edit().putString(key, value).commit();
		}
	}

	public static void save(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public static void save(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}
}
