// Stands in for AMap's com.amap.api.services.geocoder.GeocodeResult: the type of the forward-geocode callback;
// the stand-in answers reverse geocodes only.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
