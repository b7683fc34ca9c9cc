// Stands in for AMap's com.amap.api.maps.model.MyLocationStyle: how the map marks the device's own position.
package com.amap.api.maps.model;

public class MyLocationStyle {
	BitmapDescriptor myLocationIcon;
	int strokeColor;
	int radiusFillColor;
	float strokeWidth;

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		this.myLocationIcon = icon;
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}

	public MyLocationStyle radiusFillColor(int color) {
		this.radiusFillColor = color;
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}
}
