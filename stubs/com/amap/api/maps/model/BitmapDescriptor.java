// Stands in for AMap's com.amap.api.maps.model.BitmapDescriptor: names the drawable a marker shows.
package com.amap.api.maps.model;

public class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
