// Stands in for AMap's com.amap.api.maps.model.MarkerOptions: what a new marker shows and where (nothing is drawn,
// so nothing is kept).
package com.amap.api.maps.model;

import java.util.ArrayList;

public class MarkerOptions {
	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions title(String title) {
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		return this;
	}

	public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		return this;
	}

	public MarkerOptions period(int period) {
		return this;
	}
}
