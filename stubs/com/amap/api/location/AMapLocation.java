// Stand-in for AMap's old location SDK AMapLocation (not served in these versions): a platform
// Location with the province and city taken from the fix's extras keys "province" and "city".
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {
	private final String province;
	private final String city;

	public AMapLocation(Location fix) {
		super(fix);
		Bundle extras = fix.getExtras();
		province = extras != null ? extras.getString("province") : null;
		city = extras != null ? extras.getString("city") : null;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}
}
