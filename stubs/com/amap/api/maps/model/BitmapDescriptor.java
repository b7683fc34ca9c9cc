// Stands in for AMap's com.amap.api.maps.model.BitmapDescriptor: the icon a marker would show (nothing is drawn).
package com.amap.api.maps.model;

public class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
