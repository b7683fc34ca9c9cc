// Stands in for AMap's com.amap.api.navi.model.AMapNaviLocation: where navigation has got to on the route.
package com.amap.api.navi.model;

public class AMapNaviLocation {
	private final NaviLatLng coord;

	public AMapNaviLocation(NaviLatLng coord) {
		this.coord = coord;
	}
}
