// Stands in for AMap's com.amap.api.maps.model.Marker: a point on the map (nothing is drawn, so nothing is kept).
package com.amap.api.maps.model;

public class Marker {
	public void setPosition(LatLng position) {
	}
}
