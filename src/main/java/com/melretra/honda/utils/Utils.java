/*
 * Copies streams and reads JSON files kept in the app's folder on the SD card. Both readers build
 * the path from the SD card directory and the application name, parse the file text as a JSON
 * array, and return each object as a HashMap with fixed keys.
 */
package com.melretra.honda.utils;

import com.szlanyou.common.util.FileUtil;
import com.melretra.honda.DfnApplication;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	/**
	 * Copies in 1024-byte chunks until read returns -1. Neither stream is closed or flushed, so
	 * the caller owns both. Any failure is rethrown wrapped in a RuntimeException.
	 */
	static public void CopyStream(InputStream is, OutputStream os) {
		final int buffer_size = 1024;
		try {
			byte[] bytes = new byte[buffer_size];
			for (;;) {
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * 从SD卡读取首页图片信息，只保留已启用的项
	 */
	public static ArrayList<HashMap<String, Object>> getMainPICInfoFromSD() {
		// Stays null when the file text is null or is not a JSON array, so callers must check for
		// null.
		ArrayList<HashMap<String, Object>> temp = null;

		String filename = FileUtil.getSDCardDir() + File.separator
				+ DfnApplication.getInstance().getName() + File.separator;
		filename = filename + "MAIN_INFO_LAST_FILE";
		File file = new File(filename);
		String jsonString = FileUtils.readFileFromSD(file);

		if (jsonString != null) {

			try {
				JSONArray jsonArray = new JSONArray(jsonString);
				if (jsonArray != null) {
					temp = new ArrayList<HashMap<String, Object>>();
					int size = jsonArray.length();
					for (int i = 0; i < size; i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						// optString returns "" for a missing key, so every kept map has all seven
						// keys.
						String VALUE_NO = obj.optString("VALUE_NO");
						String VALUE_NAME = obj.optString("VALUE_NAME");
						String VALUE_TYPE = obj.optString("VALUE_TYPE");
						String TBD1 = obj.optString("TBD1");
						String TBD2 = obj.optString("TBD2");
						String IS_ENABLE = obj.optString("IS_ENABLE");
						String TBD5 = obj.optString("TBD5");
						// Only entries whose IS_ENABLE is exactly "1" are kept.
						if ("1".equals(IS_ENABLE)) {
							HashMap<String, Object> objItem = new HashMap<String, Object>();
							objItem.put("VALUE_NO", VALUE_NO);
							objItem.put("VALUE_NAME", VALUE_NAME);
							objItem.put("VALUE_TYPE", VALUE_TYPE);
							objItem.put("TBD1", TBD1);
							objItem.put("TBD2", TBD2);
							objItem.put("IS_ENABLE", IS_ENABLE);
							objItem.put("TBD5", TBD5);
							temp.add(objItem);
						}

					}
				}
			} catch (JSONException e) {
				// An element that is not a JSON object ends the loop here, and the entries
				// collected before it are returned.
				e.printStackTrace();
			}
		}
		return temp;

	}

	
	/**
	 * 根据用户编号，从SD卡中获取该用户已关注的4S店
	 */
	public static ArrayList<HashMap<String, String>> getAttationInfoFromSD(String use_no) {
		ArrayList<HashMap<String, String>> temp = null;

		String filename = FileUtil.getSDCardDir() + File.separator
				+ DfnApplication.getInstance().getName() + File.separator;
		// The file name is the user number plus "_attation"; for example, user "1001" reads
		// "1001_attation".
		filename = filename + use_no + "_attation";
		File file = new File(filename);
		String jsonString = FileUtils.readFileFromSD(file);

		if (jsonString != null) {

			try {
				// The list is created before parsing, so unreadable JSON yields an empty list
				// rather than null; only null file text gives null.
				temp = new ArrayList<HashMap<String, String>>();
				JSONArray jsonArray = new JSONArray(jsonString);
				if (jsonArray != null) {
					int size = jsonArray.length();
					for (int i = 0; i < size; i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						String ESP_SHOP_ATTENT_NO = obj.optString("ESP_SHOP_ATTENT_NO");
						String ESP_SHOP_NO = obj.optString("ESP_SHOP_NO");
						String IS_ENABLE = obj.optString("IS_ENABLE");
						
							// Every entry is copied whatever its IS_ENABLE value, which is kept in
							// the map for callers to test.
							HashMap<String, String> objItem = new HashMap<String, String>();
							objItem.put("ESP_SHOP_ATTENT_NO", ESP_SHOP_ATTENT_NO);
							objItem.put("ESP_SHOP_NO", ESP_SHOP_NO);
							objItem.put("IS_ENABLE", IS_ENABLE);
							temp.add(objItem);
						
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return temp;
	}
}
