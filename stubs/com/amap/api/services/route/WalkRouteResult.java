// Stands in for AMap's com.amap.api.services.route.WalkRouteResult: the type of the walk-route callback; the
// stand-in plans drive routes only.
package com.amap.api.services.route;

public class WalkRouteResult {
}
