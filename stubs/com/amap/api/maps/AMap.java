// Stands in for AMap's com.amap.api.maps.AMap (the map behind a MapView): keeps the camera and the device's position
// fed by the LocationSource, and hands long presses to the listener. Nothing is rendered.
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

public class AMap {
	/** Locate once: the camera moves to the first position fix. */
	public static final int LOCATION_TYPE_LOCATE = 1;

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng latLng);
	}

	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0);
	private int myLocationType;
	private LocationSource locationSource;
	private Location myLocation;
	private OnMapLongClickListener onMapLongClickListener;

	private final LocationSource.OnLocationChangedListener locationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			boolean first = myLocation == null;
			myLocation = location;
			if (first && myLocationType == LOCATION_TYPE_LOCATE) {
				camera = new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()), camera.zoom,
						camera.bearing);
			}
		}
	};

	AMap() {
	}

	/** Traffic, markers, lines and the location style only change the picture; nothing is drawn, so none is kept. */
	public void setTrafficEnabled(boolean enabled) {
	}

	public Marker addMarker(MarkerOptions options) {
		return new Marker();
	}

	public Polyline addPolyline(PolylineOptions options) {
		return new Polyline();
	}

	public void setMyLocationStyle(MyLocationStyle style) {
	}

	public void setMyLocationRotateAngle(float angle) {
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/** Switching the location layer on activates the LocationSource. */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled) {
			locationSource.activate(locationListener);
		}
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		onMapLongClickListener = listener;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		camera = new CameraPosition(update.target, update.zoom, camera.bearing);
	}

	/**
	 * A long press at (x, y) on a view of w x h pixels: the point there, taking the camera target as the view's
	 * centre and 256-pixel tiles at the camera's zoom, goes to the long-click listener.
	 */
	void longClick(float x, float y, int w, int h) {
		if (onMapLongClickListener != null) {
			double degPerPx = 360.0 / (256 * Math.pow(2, camera.zoom));
			double lat = camera.target.latitude - (y - h / 2f) * degPerPx * Math.cos(Math.toRadians(camera.target.latitude));
			double lng = camera.target.longitude + (x - w / 2f) * degPerPx;
			onMapLongClickListener.onMapLongClick(new LatLng(lat, lng));
		}
	}
}
