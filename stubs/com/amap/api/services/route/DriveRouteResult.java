// Stands in for AMap's com.amap.api.services.route.DriveRouteResult: the drive paths found (the stand-in finds one).
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

public class DriveRouteResult {
	private final List<DrivePath> paths = new ArrayList<DrivePath>();

	DriveRouteResult(DrivePath path) {
		paths.add(path);
	}

	public List<DrivePath> getPaths() {
		return paths;
	}
}
