// Stands in for AMap's com.amap.api.navi.model.AMapNaviPath: a calculated drive route: its ends, length (m),
// time (s) and tolls (yuan).
package com.amap.api.navi.model;

public class AMapNaviPath {
	private final NaviLatLng startPoint;
	private final NaviLatLng endPoint;
	private final int allLength;
	private final int allTime;
	private final int tollCost;

	public AMapNaviPath(NaviLatLng startPoint, NaviLatLng endPoint, int allLength, int allTime, int tollCost) {
		this.startPoint = startPoint;
		this.endPoint = endPoint;
		this.allLength = allLength;
		this.allTime = allTime;
		this.tollCost = tollCost;
	}

	public NaviLatLng getStartPoint() {
		return startPoint;
	}

	public NaviLatLng getEndPoint() {
		return endPoint;
	}

	public int getAllLength() {
		return allLength;
	}

	public int getAllTime() {
		return allTime;
	}

	public int getTollCost() {
		return tollCost;
	}
}
