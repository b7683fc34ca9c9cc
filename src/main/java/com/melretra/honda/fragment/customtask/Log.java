package com.melretra.honda.fragment.customtask;

/**
 * The app's logcat shorthand (info and error lines).
 */
public class Log {
	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
