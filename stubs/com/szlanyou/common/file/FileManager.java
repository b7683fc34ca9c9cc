// Stand-in for the maker's common library (com.szlanyou.common.file.FileManager, not available):
// the file upload / download service URLs given at login, kept in SharedPreferences.
package com.szlanyou.common.file;

import android.content.Context;
import android.content.SharedPreferences;

public class FileManager {

	private static final String DOWNLOAD = "downloadServiceUrl";
	private static final String UPLOAD = "uploadServiceUrl";

	private final SharedPreferences prefs;

	private FileManager(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("file_manager", Context.MODE_PRIVATE);
	}

	public static FileManager getInstance(Context context) {
		return new FileManager(context);
	}

	public String getDownloadServiceUrl() { return prefs.getString(DOWNLOAD, ""); }
	public void setDownloadServiceUrl(String url) { prefs.edit().putString(DOWNLOAD, url).apply(); }
	public String getUploadServiceUrl() { return prefs.getString(UPLOAD, ""); }
	public void setUploadServiceUrl(String url) { prefs.edit().putString(UPLOAD, url).apply(); }
}
