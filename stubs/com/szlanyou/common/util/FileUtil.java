// Stand-in for the maker's common library (com.szlanyou.common.util.FileUtil, not available).
package com.szlanyou.common.util;

import android.os.Environment;

public final class FileUtil {

	private FileUtil() {
	}

	/** The external storage folder. */
	public static String getSDCardDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
