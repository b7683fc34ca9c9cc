// Stand-in for AMap's old location SDK LocationManagerProxy (not served in these versions), a plain
// device stand-in: each request hands the platform LocationManager's last known GPS fix to the listener
// as an AMapLocation, posted on the main looper, again every minTime ms while minTime > 0, until
// removeUpdates. Province and city come from the fix's extras Bundle keys "province" and "city" when
// present (a Robolectric test sets the fix and its extras with ShadowLocationManager). No fix, no call:
// the callers' own timeouts take over.
package com.amap.api.location;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {
	private final LocationManager platform;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Runnable> requests = new HashMap<AMapLocationListener, Runnable>();

	private LocationManagerProxy(Context context) {
		platform = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		removeUpdates(listener);
		final long interval = minTime;
		Runnable r = new Runnable() {
			public void run() {
				Location fix = platform.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (fix != null) {
					listener.onLocationChanged(new AMapLocation(fix));
				}
				if (interval > 0 && requests.get(listener) == this) {
					handler.postDelayed(this, interval);
				}
			}
		};
		requests.put(listener, r);
		handler.post(r);
	}

	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		requestLocationUpdates(provider, minTime, minDistance, listener);
	}

	public void removeUpdates(AMapLocationListener listener) {
		Runnable r = requests.remove(listener);
		if (r != null) {
			handler.removeCallbacks(r);
		}
	}

	/** Every caller removes its listener first, so nothing is left to stop. */
	public void destory() {
	}
}
