// Stands in for AMap's com.amap.api.services.route.RouteSearch: drive routes computed by the stand-in (PoiStore.drive:
// great-circle distance times a per-mode factor, time from a per-mode speed), handed to the listener on the main
// looper with code 0. Bus and walk routes are not planned.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiStore;

public class RouteSearch {
	public static final int DrivingDefault = 0;

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}

	public static class FromAndTo {
		final LatLonPoint from;
		final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class DriveRouteQuery {
		final FromAndTo fromAndTo;
		final int mode;

		public DriveRouteQuery(FromAndTo fromAndTo, int mode) {
			this.fromAndTo = fromAndTo;
			this.mode = mode;
		}
	}

	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		LatLonPoint from = query.fromAndTo.from, to = query.fromAndTo.to;
		int[] r = PoiStore.drive(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(), query.mode);
		final DriveRouteResult result = new DriveRouteResult(new DrivePath(r[0], r[1], r[2]));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onDriveRouteSearched(result, 0);
			}
		});
	}
}
