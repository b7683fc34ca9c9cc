// Stands in for AMap's com.amap.api.services.route.BusRouteResult: the type of the bus-route callback; the stand-in
// plans drive routes only.
package com.amap.api.services.route;

public class BusRouteResult {
}
