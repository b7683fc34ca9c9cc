// Stand-in for the maker's common library (com.szlanyou.common.mobile.MobileUtil, not available).
package com.szlanyou.common.mobile;

import android.content.Context;
import android.provider.Settings;

public final class MobileUtil {

	private MobileUtil() {
	}

	/** The device's ANDROID_ID. */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
