// Stands in for AMap's com.amap.api.services.geocoder.RegeocodeQuery: a point to name, with a search radius in metres.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	final LatLonPoint point;
	final float radius;

	/** latLonType: GeocodeSearch.AMAP, the only coordinate system of the stand-in. */
	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
		this.radius = radius;
	}
}
