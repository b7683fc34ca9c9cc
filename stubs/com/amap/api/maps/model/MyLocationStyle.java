// Stands in for AMap's com.amap.api.maps.model.MyLocationStyle: how the map marks the device's own position (nothing
// is drawn, so nothing is kept).
package com.amap.api.maps.model;

public class MyLocationStyle {
	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		return this;
	}

	public MyLocationStyle radiusFillColor(int color) {
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		return this;
	}
}
