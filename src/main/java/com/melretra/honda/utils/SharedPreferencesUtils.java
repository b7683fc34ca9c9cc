/*
 * Reads or writes one key of the named SharedPreferences file, opened with the given mode on each
 * call; reads fall back to the caller's default when the key is missing.
 */
package com.melretra.honda.utils;

import android.content.Context;

/**
 * Reads and writes one value of a named SharedPreferences file.
 */
public class SharedPreferencesUtils {
	public static String getString(Context context, String fileName, String key, String defValue, int mode) {
		return context.getSharedPreferences(fileName, mode).getString(key, defValue);
	}

	public static void writeString(Context context, String fileName, String key, String value, int mode) {
		// commit writes to disk before it returns; its boolean result is not passed back to the
		// caller.
		context.getSharedPreferences(fileName, mode).edit().putString(key, value).commit();
	}

	public static int getInt(Context context, String fileName, String key, int defValue, int mode) {
		return context.getSharedPreferences(fileName, mode).getInt(key, defValue);
	}

	public static void writeInt(Context context, String fileName, String key, int value, int mode) {
		context.getSharedPreferences(fileName, mode).edit().putInt(key, value).commit();
	}
}
