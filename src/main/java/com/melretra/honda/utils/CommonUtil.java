/*
 * Static helpers shared across the app. Favourite addresses are stored as a JSON object whose
 * "poiitems" array lives under "poiitems_key" in the "poiitems" shared-preferences file. The save
 * and delete methods read the whole list, change it in memory, and write it all back through
 * save2Shareprefence. A favourite-dealer map travels through hashMap2Json and string2Hash to and
 * from the app config under "FAVORITE_DLR". Other helpers look up city codes, check running
 * services, Wi-Fi and email format, build video thumbnails, and keep a per-user flag for the
 * clause tips.
 */
package com.melretra.honda.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.db.CityDownloadHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {
	/**
	 * file = "poiitems"
	 * key = "poiitems_key"
	 * return true if saved
	*/
	public static synchronized boolean saveFavoriteAddress2Sharepreference(Context context, PoiItem poiItem) {
		// A null result means nothing stored yet or unparsable data, and is treated as an empty
		// list.
		ArrayList<PoiItem> poiItems = readFavoriteAddressFromSharePrefence(context);
		if (poiItems == null) {
			poiItems = new ArrayList<PoiItem>();
		}
		int size = poiItems.size();
		boolean hasIPOi = false;

		String title_item = poiItem.getTitle();
		String snippet_item = poiItem.getSnippet();
		double lat_item = poiItem.getLatLonPoint().getLatitude();
		double lng_item = poiItem.getLatLonPoint().getLongitude();

		// The loop stops at the first match. A match needs equal latitude, longitude, title and
		// snippet, with both title and snippet non-null, so an entry with a null title is never
		// treated as a duplicate.
		for (int i = 0; i < size && !hasIPOi; i++) {
			PoiItem poi = poiItems.get(i);
			double lat = poi.getLatLonPoint().getLatitude();
			double lng = poi.getLatLonPoint().getLongitude();
			String title = poi.getTitle();
			String snippet = poi.getSnippet();
			if (lat_item == lat && lng_item == lng && title_item != null && title_item.equals(title)
					&& (snippet_item != null && snippet_item.equals(snippet))) {
				// Replacing at the same index keeps the favourite's position in the list while
				// updating its other fields.
				poiItems.remove(i);
				poiItems.add(i, poiItem);
				hasIPOi = true;
			}
		}

		if (!hasIPOi) {
			poiItems.add(poiItem);
		}

		boolean result = save2Shareprefence(context, poiItems);
		return result;
	}

	/**
	 * Rewrites the entire stored list. A null list is saved as an empty "poiitems" array, which
	 * clears all favourites. Returns false only if building the JSON fails.
	 */
	public static boolean save2Shareprefence(Context context, ArrayList<PoiItem> poiItems) {
		int size = (poiItems == null) ? 0 : poiItems.size();
		JSONObject jsObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < size; i++) {
				PoiItem poiItem = poiItems.get(i);
				JSONObject ob = new JSONObject();
				ob.put("id", poiItem.getPoiId());
				ob.put("lat", poiItem.getLatLonPoint().getLatitude());
				ob.put("lon", poiItem.getLatLonPoint().getLongitude());
				ob.put("title", poiItem.getTitle());
				ob.put("snippet", poiItem.getSnippet());
				jsonArray.put(ob);
			}
			jsObject.put("poiitems", jsonArray);

			// Saved as a single string, for example
			// {"poiitems":[{"id":...,"lat":...,"lon":...,"title":...,"snippet":...}]}.
			SharedPreferencesUtils.writeString(context, "poiitems",
					"poiitems_key", jsObject.toString(), 0);

			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns null when nothing is stored: the default "" is not valid JSON, so org.json throws
	 * and the catch keeps poiItems null. Otherwise it returns a list rebuilt from lat, lon, title
	 * and snippet.
	 */
	public static ArrayList<PoiItem> readFavoriteAddressFromSharePrefence(Context context) {
		ArrayList<PoiItem> poiItems = null;

		String data = SharedPreferencesUtils.getString(context, "poiitems",
				"poiitems_key", "", 0);

		try {
			JSONObject jsonObject = new JSONObject(data);

			JSONArray array = jsonObject.getJSONArray("poiitems");
			if (array != null) {
				int size = array.length();
				poiItems = new ArrayList<PoiItem>();
				for (int i = 0; i < size; i++) {
					JSONObject object = array.getJSONObject(i);
					// the stored id is not restored
					String id = "";
					// optDouble gives NaN when the field is missing, and optString gives "", so
					// incomplete entries still load.
					double lat = object.optDouble("lat");
					double lon = object.optDouble("lon");
					String title = object.optString("title");
					String snippet = object.optString("snippet");
					LatLonPoint latLonPoint = new LatLonPoint(lat, lon);
					PoiItem poiItem = new PoiItem(id, latLonPoint, title, snippet);
					poiItems.add(poiItem);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return poiItems;
	}

	/**
	 * The old entry is removed before the new one is set, so exactly one FAVORITE_DLR value is
	 * kept. Returns false only for a null map.
	 */
	public static boolean saveFavoriteDlr2Properties(Context context, HashMap<String, String> hashMap) {
		boolean success = false;
		if (hashMap != null) {
			JSONObject jsonObject = CommonUtil.hashMap2Json(hashMap);
			if (jsonObject != null) {
				DfnappConfig dfnappDatas = DfnappConfig.getAppConfig(context);
				dfnappDatas.remove("FAVORITE_DLR");

				Properties properties = new Properties();
				properties.put("FAVORITE_DLR", jsonObject.toString());
				dfnappDatas.set(properties);
				success = true;
			}
		}
		return success;
	}

	/**
	 * Removes the first stored favourite that matches on coordinates, snippet and title. The list
	 * is written back even when nothing matched, and the return value reflects the save, not
	 * whether a removal happened.
	 */
	public static boolean deletePoiItem2Properties(Context context, PoiItem item) {
		boolean success = false;
		if (item != null) {
			ArrayList<PoiItem> items = readFavoriteAddressFromSharePrefence(context);
			if (items != null) {
				int size = items.size();
				boolean done = false;
				double lat_item = item.getLatLonPoint().getLatitude();
				double lng_item = item.getLatLonPoint().getLongitude();
				String title_item = item.getTitle();
				String snippet_item = item.getSnippet();

				for (int i = 0; i < size && !done; i++) {
					PoiItem poiItem = items.get(i);
					double lat = poiItem.getLatLonPoint().getLatitude();
					double lng = poiItem.getLatLonPoint().getLongitude();
					String title = poiItem.getTitle();
					String snippet = poiItem.getSnippet();

					if (lat_item == lat && lng_item == lng) {
						if (snippet_item != null && snippet_item.equals(snippet)) {
							if (title_item != null && title_item.equals(title)) {
								items.remove(i);
								done = true;
							}
						}
					}
				}

				success = save2Shareprefence(context, items);
			}
		}
		return success;
	}

	/**
	 * Returns null when no dealer is saved or the stored text is not a JSON object.
	 */
	public static HashMap<String, String> getFavoriteDlrFromProperties(Context context) {
		DfnappConfig dfnappDatas = DfnappConfig.getAppConfig(context);
		String favoriteDlr = dfnappDatas.get("FAVORITE_DLR");

		return string2Hash(favoriteDlr);
	}

	public static void deleteFavoriteDlrFromProperties(Context context) {
		DfnappConfig dfnappDatas = DfnappConfig.getAppConfig(context);
		dfnappDatas.remove("FAVORITE_DLR");
	}

	/**
	 * Returns null for empty input or invalid JSON, and otherwise a flat map. Non-string values
	 * are converted to text by optString, for example {"a":1} gives "a" mapped to "1".
	 */
	public static HashMap<String, String> string2Hash(String str) {
		HashMap<String, String> hashMap = null;
		if (!TextUtils.isEmpty(str)) {
			try {
				hashMap = new HashMap<String, String>();
				JSONObject jsonObject = new JSONObject(str);
				Iterator<String> iterator = jsonObject.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					hashMap.put(key, jsonObject.optString(key));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				hashMap = null;
			}
		}
		return hashMap;
	}

	/**
	 * Unlike string2Hash, this has no null guard: the caller must pass a non-null object.
	 */
	public static HashMap<String, String> json2HashMap(JSONObject jsonObject) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		Iterator<String> iterator = jsonObject.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			hashMap.put(key, jsonObject.optString(key));
		}
		return hashMap;
	}

	/**
	 * Values are put as their original objects. A key whose put throws is logged and left out, and
	 * the remaining keys still go in.
	 */
	public static JSONObject hashMapValueObject2Json(HashMap<String, Object> hashMap) {
		JSONObject jsonObject = null;
		if (hashMap != null) {
			jsonObject = new JSONObject();
			Set<String> set = hashMap.keySet();
			Iterator<String> iterator = set.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				try {
					String value = hashMap.get(key).toString();
					jsonObject.put(key, hashMap.get(key));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return jsonObject;
	}

	/**
	 * Returns null only for a null map. Keys whose put fails are skipped after logging.
	 */
	public static JSONObject hashMap2Json(HashMap<String, String> hashMap) {
		JSONObject jsonObject = null;
		if (hashMap != null) {
			jsonObject = new JSONObject();
			Set<String> set = hashMap.keySet();
			Iterator<String> iterator = set.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				try {
					String value = hashMap.get(key);
					jsonObject.put(key, hashMap.get(key));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return jsonObject;
	}

	/**
	 * Returns "" when the city is the nationwide constant, when the context is null, or when no
	 * row has CITY_CODE.
	 */
	public static String getCityCodeByCity(Context context, String province, String city) {
		String cityCode = "";
		// the whole country has no city code
		if (!"\u5168\u56fd".equals(city)) {
			// Lookups use only the first two characters. For example, a four-character province
			// name is cut to its first two before the query.
			if (province != null && province.length() > 2) {
				province = province.substring(0, 2);
			}
			if (city != null && city.length() > 2) {
				city = city.substring(0, 2);
			}
			if (context != null) {
				CityDownloadHelper cityDownloadHelper = new CityDownloadHelper(context);
				HashMap<String, String> hashMap = cityDownloadHelper.getCityCodeByProvinceCity(province, city);
				if (hashMap != null) {
					String city_code = hashMap.get("CITY_CODE");
					if (city_code != null) {
						cityCode = city_code;
					}
				}
			}
		}
		return cityCode;
	}

	// 判断服务是否开启
	public static boolean isServiceStart(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 300 running services are checked, so a service beyond that count reports
		// false.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(300);

		for (int i = 0; i < services.size(); i++) {
			if (className.equals(services.get(i).service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	// 获取视频预览图
	@SuppressLint("NewApi")
	public static Bitmap createVideoThumbnail(String filePath, int width, int height) {
		// The video micro kind is compared below with the image micro kind to decide whether to
		// scale the frame.
		int kind = MediaStore.Video.Thumbnails.MICRO_KIND;
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				HashMap<String, String> headers = new HashMap<String, String>();
				// An empty header map is passed on newer platforms. Older ones use the plain path
				// overload.
				retriever.setDataSource(filePath, headers);
			} else {
				retriever.setDataSource(filePath);
			}
			// With no time given, the retriever picks a representative frame on its own.
			bitmap = retriever.getFrameAtTime();
		} catch (IllegalArgumentException ex) {
			// Assume this is a corrupt video file
		} catch (RuntimeException ex) {
			// Assume this is a corrupt video file.
		} finally {
			try {
				retriever.release();
			} catch (Exception ex) {
				// Ignore failures while cleaning up.
			}
		}

		// OPTIONS_RECYCLE_INPUT recycles the full-size frame after scaling, so only the thumbnail
		// stays valid.
		if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}

	/**
	 * 判断是否是wifi连接
	 */
	public static boolean isWifi(Context mContext) {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Looks only at the Wi-Fi network type. It reports false when Wi-Fi is absent or not
		// connected, even if another network is up.
		NetworkInfo networkINfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isWIfi = false;
		if (networkINfo != null && networkINfo.isConnected()) {
			isWIfi = true;
		}
		return isWIfi;
	}

	public static String emailPattern = "^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_-])+([.][a-zA-Z0-9_-]+)+";

	public static boolean isValidEmail(String email) {
		if (null != email) {
			return email.matches(emailPattern);
		}
		return false;
	}

	/**
	 * Logged-out users always see the tips. A logged-in user sees them unless the stored value
	 * under their user number plus "CLAUSE_FILE_KEY" is 1, and the default 0 means show.
	 */
	public static boolean isShowNoNextTips(Context mContext) {
		boolean result = false;
		if (DfnApplication.getInstance().isLogin()) {
			String use_id = DfnApplication.getInstance().getDecryUserLoginInfo().get("USER_INFO_NO")
					.toString();
			int noNextTips = SharedPreferencesUtils.getInt(mContext, "Clause", use_id
					+ "CLAUSE_FILE_KEY", 0, 0);
			if (noNextTips != 1) {
				result = true;
			}
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Writes only for a logged-in user, under the same key that isShowNoNextTips reads. For
	 * example, storing 1 hides the tips for that user from then on.
	 */
	public static void saveShowNoNextTips(Context mContext, int value) {
		if (DfnApplication.getInstance().isLogin()) {
			String use_id = DfnApplication.getInstance().getDecryUserLoginInfo().get("USER_INFO_NO")
					.toString();
			SharedPreferencesUtils.writeInt(mContext, "Clause", use_id
					+ "CLAUSE_FILE_KEY", value, 0);
		}

	}

}
