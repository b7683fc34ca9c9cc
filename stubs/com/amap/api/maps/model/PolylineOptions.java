// Stands in for AMap's com.amap.api.maps.model.PolylineOptions: the points of a line to draw on the map (nothing is
// drawn, so nothing is kept).
package com.amap.api.maps.model;

public class PolylineOptions {
	public PolylineOptions add(LatLng... points) {
		return this;
	}
}
