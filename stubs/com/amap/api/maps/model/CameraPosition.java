// Stands in for AMap's com.amap.api.maps.model.CameraPosition: the map's centre, zoom level and bearing.
package com.amap.api.maps.model;

public final class CameraPosition {
	public final LatLng target;
	public final float zoom;
	public final float bearing;

	public CameraPosition(LatLng target, float zoom, float bearing) {
		this.target = target;
		this.zoom = zoom;
		this.bearing = bearing;
	}
}
