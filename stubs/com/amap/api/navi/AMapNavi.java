// Stands in for AMap's com.amap.api.navi.AMapNavi: one navigator per app. calculateDriveRoute plans the drive from the
// first start to the first end (PoiStore.drive: great-circle distance times a per-strategy factor, time from a
// per-strategy speed, tolls per strategy); startNavi then "drives" it in STEPS steps a second apart, telling every
// listener what a voice would say, and ends at the destination. All reports come on the main looper.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.PoiStore;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
	public static final int DrivingDefault = 0;
	public static final int DrivingSaveMoney = 1;
	public static final int DrivingShortDistance = 2;
	public static final int DrivingNoExpressways = 3;
	public static final int DrivingFastestTime = 4;

	public static final int GPSNaviMode = 1;

	private static final int STEPS = 5;
	private static final Object NAVI = new Object();
	private static AMapNavi instance;

	private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapNaviPath naviPath;

	private AMapNavi() {
	}

	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null) {
			instance = new AMapNavi();
		}
		return instance;
	}

	/** Adds a listener; adding one twice keeps one. */
	public void setAMapNaviListener(AMapNaviListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeAMapNaviListener(AMapNaviListener listener) {
		listeners.remove(listener);
	}

	/** Plans the drive from the first start to the first end (way points are not used); onCalculateRouteSuccess follows. */
	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints,
			int strategy) {
		NaviLatLng s = from.get(0), e = to.get(0);
		int[] r = PoiStore.drive(s.getLatitude(), s.getLongitude(), e.getLatitude(), e.getLongitude(), strategy);
		naviPath = new AMapNaviPath(s, e, r[0], r[1], r[2]);
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (AMapNaviListener l : new ArrayList<AMapNaviListener>(listeners)) {
					l.onCalculateRouteSuccess();
				}
			}
		});
		return true;
	}

	public AMapNaviPath getNaviPath() {
		return naviPath;
	}

	/** Drives the route last calculated. */
	public void startNavi(int type) {
		final AMapNaviPath path = naviPath;
		stopNavi();
		long now = SystemClock.uptimeMillis();
		handler.postAtTime(new Runnable() {
			@Override
			public void run() {
				for (AMapNaviListener l : new ArrayList<AMapNaviListener>(listeners)) {
					l.onGetNavigationText(1, "开始导航，全程约" + kmText(path.getAllLength()) + "公里，预计"
							+ path.getAllTime() / 60 + "分钟");
				}
			}
		}, NAVI, now);
		for (int i = 1; i <= STEPS; i++) {
			final int step = i;
			handler.postAtTime(new Runnable() {
				@Override
				public void run() {
					double f = (double) step / STEPS;
					for (AMapNaviListener l : new ArrayList<AMapNaviListener>(listeners)) {
						if (step < STEPS) {
							l.onGetNavigationText(1, "剩余约" + kmText(Math.round(path.getAllLength() * (1 - f))) + "公里");
						} else {
							l.onArriveDestination();
						}
					}
				}
			}, NAVI, now + 1000L * step);
		}
	}

	/** Drops the rest of a running navigation. */
	public void stopNavi() {
		handler.removeCallbacksAndMessages(NAVI);
	}

	private static String kmText(long metres) {
		return String.valueOf(Math.round(metres / 100.0) / 10.0);
	}
}
