// Stand-in for the maker's common library (com.szlanyou.common.log.LogConfig, not available):
// where Logger writes its files and within which limits.
package com.szlanyou.common.log;

public final class LogConfig {

	/** Lowest level written to the files (logcat gets every level). */
	public static LogLevel LOWEST_LEVEL = LogLevel.D;
	/** Folder of the log files; null = no files. */
	public static String DIR_PATH = null;
	/** Bytes per file before a new one is started. */
	public static long FILE_MAX_SIZE = 1024 * 1024;
	/** Files kept at most. */
	public static int FILE_MAX_NUMBER = 10;
	/** Days a file is kept. */
	public static int FILE_SAVE_DAYS = 7;

	private LogConfig() {
	}
}
