// Stands in for AMap's com.amap.api.maps.LocationSource: who feeds the map its own position. The map calls
// activate when its location layer is switched on; deactivate is part of the interface the app implements.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
