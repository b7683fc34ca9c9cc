// Stands in for AMap's com.amap.api.maps.model.Polyline: a line added to the map (nothing is drawn).
package com.amap.api.maps.model;

public class Polyline {
}
