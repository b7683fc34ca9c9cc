// Stand-in for the maker's common library (com.szlanyou.common.app.ServiceConfig, not available):
// the router address and session the message service needs, kept in SharedPreferences.
package com.szlanyou.common.app;

import android.content.Context;
import android.content.SharedPreferences;

public class ServiceConfig {

	private final SharedPreferences prefs;

	private ServiceConfig(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("service_config", Context.MODE_PRIVATE);
	}

	public static ServiceConfig getInstance(Context context) {
		return new ServiceConfig(context);
	}

	public String getRouterIP() { return prefs.getString("routerIP", ""); }
	public void setRouterIP(String ip) { prefs.edit().putString("routerIP", ip).apply(); }
	public int getRouterPort() { return prefs.getInt("routerPort", 0); }
	public void setRouterPort(int port) { prefs.edit().putInt("routerPort", port).apply(); }
	public String getUserId() { return prefs.getString("userId", ""); }
	public void setUserId(String userId) { prefs.edit().putString("userId", userId).apply(); }
	public String getDynamicKey() { return prefs.getString("dynamicKey", ""); }
	public void setDynamicKey(String key) { prefs.edit().putString("dynamicKey", key).apply(); }
	/** Nothing reads this switch back, so nothing is kept. */
	public void setKeepGcmService(boolean keep) { }
}
