// Stands in for AMap's com.amap.api.services.geocoder.GeocodeSearch: reverse geocoding over the stand-in's POI data
// (PoiStore). The area (province, city, district) is the nearest place's; the street address and place name are
// added when that place lies within the query's radius. Answers go to the listener on the main looper with code 0.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiStore;

import org.json.JSONObject;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		double lat = query.point.getLatitude(), lng = query.point.getLongitude();
		JSONObject p = PoiStore.nearest(lat, lng);
		String area = p.optString("province") + p.optString("city") + p.optString("district");
		boolean near = PoiStore.distance(lat, lng, p.optDouble("lat"), p.optDouble("lng")) <= query.radius;
		final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(
				near ? area + p.optString("address") + p.optString("name") : area,
				p.optString("province"), p.optString("city"), p.optString("district")));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onRegeocodeSearched(result, 0);
			}
		});
	}
}
