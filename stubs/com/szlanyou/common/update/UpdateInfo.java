// Stand-in for the maker's common library (com.szlanyou.common.update.UpdateInfo, not available):
// the newest version the router offers (filled by UpdateManager).
package com.szlanyou.common.update;

public class UpdateInfo {

	String latestVersion;
	String remark;
	boolean forced;
	boolean newVersion;
	String fileUrl;
	String fileGuid = "";
	long fileSize;

	public boolean hasNewVersion() { return newVersion; }
	public String getLatestVersion() { return latestVersion; }
	public String getRemark() { return remark; }
	public boolean isForced() { return forced; }
	/** The package's file name without its extension. */
	public String getFileGuid() { return fileGuid; }
	/** Bytes; known once a download has started. */
	public long getFileSize() { return fileSize; }
}
