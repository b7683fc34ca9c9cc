// Stands in for AMap's com.amap.api.maps.UiSettings: the map's control and gesture switches, kept as set.
package com.amap.api.maps;

public class UiSettings {
	boolean myLocationButtonEnabled;
	boolean allGesturesEnabled = true;
	boolean zoomControlsEnabled = true;
	boolean zoomGesturesEnabled = true;
	int zoomPosition;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setAllGesturesEnabled(boolean enabled) {
		allGesturesEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
	}

	public void setZoomPosition(int position) {
		zoomPosition = position;
	}
}
