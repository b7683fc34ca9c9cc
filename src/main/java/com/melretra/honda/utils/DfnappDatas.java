package com.melretra.honda.utils;

/**
 * App-wide paths. DfnApplication sets ROOT_PATH at start (SD card dir + app name).
 */
public class DfnappDatas {
	/** Folder of the app's own files (cached lists, logs, images, update package). */
	public static String ROOT_PATH;
}
