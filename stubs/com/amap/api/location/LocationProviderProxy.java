// Stand-in for AMap's old location SDK LocationProviderProxy (not served in these versions):
// the provider name the callers pass.
package com.amap.api.location;

public class LocationProviderProxy {
	public static final String AMapNetwork = "lbs";
}
