// Stands in for AMap's com.amap.api.services.route.DrivePath: one drive path's length (m), time (s) and tolls (yuan).
package com.amap.api.services.route;

public class DrivePath {
	private final float distance;
	private final long duration;
	private final float tolls;

	DrivePath(float distance, long duration, float tolls) {
		this.distance = distance;
		this.duration = duration;
		this.tolls = tolls;
	}

	public float getDistance() {
		return distance;
	}

	public long getDuration() {
		return duration;
	}

	public float getTolls() {
		return tolls;
	}
}
