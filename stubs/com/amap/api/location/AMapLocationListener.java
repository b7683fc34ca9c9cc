// Stand-in for AMap's old location SDK AMapLocationListener (not served in these versions):
// an android.location.LocationListener that is also told AMapLocation fixes.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
