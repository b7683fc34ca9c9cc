// Stands in for AMap's com.amap.api.maps.model.Marker: a point on the map, made from MarkerOptions.
package com.amap.api.maps.model;

public class Marker {
	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public void setPosition(LatLng position) {
		options.position = position;
	}
}
