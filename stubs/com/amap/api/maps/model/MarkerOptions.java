// Stands in for AMap's com.amap.api.maps.model.MarkerOptions: what a new marker shows and where.
package com.amap.api.maps.model;

import java.util.ArrayList;

public class MarkerOptions {
	LatLng position;
	String title;
	String snippet;
	ArrayList<BitmapDescriptor> icons;
	float anchorU = 0.5f, anchorV = 1f;
	int period = 20;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	/** Icons the marker cycles through, one every period frames. */
	public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
		this.icons = icons;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		this.anchorU = u;
		this.anchorV = v;
		return this;
	}

	public MarkerOptions period(int period) {
		this.period = period;
		return this;
	}
}
