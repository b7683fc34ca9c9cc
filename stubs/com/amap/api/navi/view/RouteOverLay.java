// Stands in for AMap's com.amap.api.navi.view.RouteOverLay: draws a calculated route on the map stand-in as one line
// from start to end and fits the camera to it.
package com.amap.api.navi.view;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.PoiStore;

public class RouteOverLay {
	private final AMap aMap;
	private AMapNaviPath path;

	public RouteOverLay(AMap aMap, AMapNaviPath path) {
		this.aMap = aMap;
		this.path = path;
	}

	public void setRouteInfo(AMapNaviPath path) {
		this.path = path;
	}

	public void addToMap() {
		aMap.addPolyline(new PolylineOptions().add(latLng(path.getStartPoint()), latLng(path.getEndPoint())));
	}

	/** Centres the camera between the ends, at the zoom where their distance spans about 512 pixels. */
	public void zoomToSpan() {
		NaviLatLng s = path.getStartPoint(), e = path.getEndPoint();
		double span = Math.max(PoiStore.distance(s.getLatitude(), s.getLongitude(), e.getLatitude(), e.getLongitude()), 100);
		float zoom = (float) Math.min(18, Math.max(3, Math.log(40075016.0 * 2 / span) / Math.log(2)));
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((s.getLatitude() + e.getLatitude()) / 2,
				(s.getLongitude() + e.getLongitude()) / 2), zoom));
	}

	private static LatLng latLng(NaviLatLng p) {
		return new LatLng(p.getLatitude(), p.getLongitude());
	}
}
