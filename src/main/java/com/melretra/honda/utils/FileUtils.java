package com.melretra.honda.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Map;

/**
 * Files of the app: downloaded documents ("dbapp/" in the public Downloads folder, named from
 * their IMAGE_URL), cached lists under DfnappDatas.ROOT_PATH, bitmaps.
 */
public class FileUtils {
	/** The folder DownloadManager saves into (setDestinationInExternalPublicDir(DIRECTORY_DOWNLOADS, "dbapp/" + name)). */
	private static File getDownloadDir() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "dbapp");
	}

	/** Creates the download folder when missing; false when it can't be had. */
	public static boolean isCreateDownloadFileDirectory(Context context) {
		File dir = getDownloadDir();
		return dir.isDirectory() || dir.mkdirs();
	}

	/** The last path segment of the row's IMAGE_URL. */
	public static String getUrlFileName(Map<String, String> map) {
		String url = StringUtils.getNoEmpty(map.get("IMAGE_URL"));
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/** Where the row's file is downloaded to. */
	public static String getUrlFilePath(Map<String, String> map) {
		return new File(getDownloadDir(), getUrlFileName(map)).getPath();
	}

	/** The row's file name without its extension. */
	public static String getFileNameWithoutPonit(Map<String, String> map) {
		String name = getUrlFileName(map);
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** True when no file is left at the path. */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		return !file.exists() || file.delete();
	}

	/** Bytes of the file, 0 when missing. */
	public static long getFileSize(String path) {
		return new File(path).length();
	}

	/** e.g. 1536 -> "1.50KB". */
	public static String formatFileSize(long size) {
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return String.format(Locale.US, "%.2fKB", size / 1024.0);
		} else if (size < 1024L * 1024 * 1024) {
			return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
		}
		return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
	}

	/** The app's root folder (created when missing), "" when it can't be had. */
	public static String getRootPath(Context context) {
		File root = new File(DfnappDatas.ROOT_PATH);
		return root.isDirectory() || root.mkdirs() ? DfnappDatas.ROOT_PATH : "";
	}

	/** The file path of a picked image (MediaStore DATA column, else the URI's own path). */
	public static String getPhotoInPhonePath(Context context, Uri uri) {
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path != null ? path : uri.getPath();
	}

	public static Bitmap readBitmapFromFile(Context context, String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** Saves the bitmap as a JPEG at path; nothing when there is none (e.g. a video without a thumbnail). */
	public static void saveBitmapToFile(Bitmap bitmap, String path) throws IOException {
		if (bitmap == null) {
			return;
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}

	/** Saves the bitmap as dir/name; a failure is only printed. */
	public static void saveBitmapToPic(String dir, String name, Bitmap bitmap) {
		try {
			saveBitmapToFile(bitmap, dir + File.separator + name);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Writes the text (UTF-8) to ROOT_PATH/name, replacing what was there. */
	public static void saveInfo2File(String name, String content) {
		File file = new File(DfnappDatas.ROOT_PATH, name);
		file.getParentFile().mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** The file's text (UTF-8), null when it can't be read. */
	public static String readFileFromSD(File file) {
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
