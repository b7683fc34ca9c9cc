// Stand-in for AMap's search, geocode and routing servers (no SDK class of this name): the places of one data file,
// com/amap/api/poi.json on the classpath (stubs/ is a resource root), and the drive-route figures the route and navi
// stand-ins report.
package com.amap.api.services.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class PoiStore {
	/** Per strategy 0-4 (default, save money, shortest, no expressways, fastest): road length / great-circle distance. */
	private static final double[] FACTOR = { 1.30, 1.40, 1.15, 1.35, 1.35 };
	/** Per strategy: average speed, km/h. */
	private static final double[] SPEED_KMH = { 60, 45, 40, 40, 70 };
	/** Per strategy: tolls, yuan per km. */
	private static final double[] TOLL_PER_KM = { 0.4, 0, 0.2, 0, 0.5 };

	private static List<JSONObject> places;

	private PoiStore() {
	}

	private static synchronized List<JSONObject> places() {
		if (places == null) {
			try {
				InputStream in = PoiStore.class.getClassLoader().getResourceAsStream("com/amap/api/poi.json");
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				in.close();
				JSONArray array = new JSONArray(out.toString("UTF-8"));
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (int i = 0; i < array.length(); i++) {
					list.add(array.getJSONObject(i));
				}
				places = list;
			} catch (IOException | JSONException e) {
				throw new IllegalStateException("POI data file not readable", e);
			}
		}
		return places;
	}

	/** Places whose name holds the keyword (case ignored). */
	public static ArrayList<PoiItem> search(String keyword) {
		ArrayList<PoiItem> items = new ArrayList<PoiItem>();
		String key = keyword.toLowerCase();
		for (JSONObject p : places()) {
			if (p.optString("name").toLowerCase().contains(key)) {
				items.add(toItem(p));
			}
		}
		return items;
	}

	/** The place nearest to the point. */
	public static JSONObject nearest(double lat, double lng) {
		JSONObject best = null;
		double bestDistance = Double.MAX_VALUE;
		for (JSONObject p : places()) {
			double d = distance(lat, lng, p.optDouble("lat"), p.optDouble("lng"));
			if (d < bestDistance) {
				bestDistance = d;
				best = p;
			}
		}
		return best;
	}

	/** Great-circle distance in metres. */
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** A drive from the first point to the second: {length in metres, time in seconds, tolls in yuan}; strategy 0-4. */
	public static int[] drive(double lat1, double lng1, double lat2, double lng2, int s) {
		double length = distance(lat1, lng1, lat2, lng2) * FACTOR[s];
		return new int[] { (int) Math.round(length), (int) Math.round(length / (SPEED_KMH[s] / 3.6)),
				(int) Math.round(length / 1000 * TOLL_PER_KM[s]) };
	}

	private static PoiItem toItem(JSONObject p) {
		PoiItem item = new PoiItem(p.optString("name"), new LatLonPoint(p.optDouble("lat"), p.optDouble("lng")),
				p.optString("name"), p.optString("district") + p.optString("address"));
		item.setProvinceName(p.optString("province"));
		item.setCityName(p.optString("city"));
		return item;
	}
}
