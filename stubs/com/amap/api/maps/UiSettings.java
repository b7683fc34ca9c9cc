// Stands in for AMap's com.amap.api.maps.UiSettings: the map's control and gesture switches; with nothing drawn and
// no gestures of its own, the stand-in has nothing to switch.
package com.amap.api.maps;

public class UiSettings {
	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setAllGesturesEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}

	public void setZoomPosition(int position) {
	}
}
