// Stand-in for the maker's common library (com.szlanyou.common.log.Logger, not available):
// logcat, plus rolling "*.log" files under LogConfig.DIR_PATH within the LogConfig limits.
package com.szlanyou.common.log;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public final class Logger {

	private Logger() {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
		toFile(LogLevel.D, tag, msg, null);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
		toFile(LogLevel.I, tag, msg, null);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
		toFile(LogLevel.W, tag, msg, null);
	}

	public static void e(String tag, String msg) {
		e(tag, msg, null);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
		toFile(LogLevel.E, tag, msg, tr);
	}

	private static synchronized void toFile(LogLevel level, String tag, String msg, Throwable tr) {
		if (LogConfig.DIR_PATH == null || level.compareTo(LogConfig.LOWEST_LEVEL) < 0) {
			return;
		}
		File dir = new File(LogConfig.DIR_PATH);
		Date now = new Date();
		File[] logs = logFiles(dir);
		File file = logs.length > 0 ? logs[logs.length - 1] : null;
		if (file == null || file.length() >= LogConfig.FILE_MAX_SIZE) {
			file = new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(now) + ".log");
		}
		Writer out = null;
		try {
			out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now) + " " + level + "/"
					+ tag + ": " + msg + "\n");
			if (tr != null) {
				out.write(Log.getStackTraceString(tr) + "\n");
			}
		} catch (IOException e) {
			Log.w("Logger", "log file not written", e);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException ignored) {
			}
		}
		prune(dir, now.getTime());
	}

	/** Deletes files older than FILE_SAVE_DAYS, then the oldest beyond FILE_MAX_NUMBER. */
	private static void prune(File dir, long now) {
		File[] logs = logFiles(dir);
		int left = logs.length;
		for (File f : logs) {
			if (left > LogConfig.FILE_MAX_NUMBER
					|| now - f.lastModified() > LogConfig.FILE_SAVE_DAYS * 24L * 3600 * 1000) {
				f.delete();
				left--;
			}
		}
	}

	/** The log files, oldest first (names start with their creation time). */
	private static File[] logFiles(File dir) {
		File[] logs = dir.listFiles((d, name) -> name.endsWith(".log"));
		if (logs == null) {
			return new File[0];
		}
		Arrays.sort(logs);
		return logs;
	}
}
