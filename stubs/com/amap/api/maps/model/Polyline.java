// Stands in for AMap's com.amap.api.maps.model.Polyline: a line the map keeps until it is removed.
package com.amap.api.maps.model;

import java.util.List;

public class Polyline {
	private final PolylineOptions options;
	private final List<Polyline> owner;

	/** owner is the map's list of lines; remove() takes this line out of it. */
	public Polyline(PolylineOptions options, List<Polyline> owner) {
		this.options = options;
		this.owner = owner;
	}

	public void remove() {
		owner.remove(this);
	}
}
