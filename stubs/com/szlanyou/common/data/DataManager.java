// Stand-in for the maker's common library (com.szlanyou.common.data.DataManager, not available):
// the session values (user id, dynamic key, device token) kept in memory for the requests.
package com.szlanyou.common.data;

public class DataManager {

	private static final DataManager INSTANCE = new DataManager();

	private volatile String userId = "";
	private volatile String dynamicKey = "";
	private volatile String deviceToken = "";

	public static DataManager getInstance() {
		return INSTANCE;
	}

	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getDynamicKey() { return dynamicKey; }
	public void setDynamicKey(String dynamicKey) { this.dynamicKey = dynamicKey; }
	public String getDeviceToken() { return deviceToken; }
	public void setDeviceToken(String deviceToken) { this.deviceToken = deviceToken; }
}
