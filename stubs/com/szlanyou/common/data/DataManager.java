// Stand-in for the maker's common library (com.szlanyou.common.data.DataManager, not available):
// the session values (dynamic key, device token) kept in memory for the requests.
package com.szlanyou.common.data;

public class DataManager {

	private static final DataManager INSTANCE = new DataManager();

	private volatile String dynamicKey = "";
	private volatile String deviceToken = "";

	public static DataManager getInstance() {
		return INSTANCE;
	}

	/** Each request names its user itself (DataParam.setUserId), so the id is not kept here. */
	public void setUserId(String userId) { }
	public String getDynamicKey() { return dynamicKey; }
	public void setDynamicKey(String dynamicKey) { this.dynamicKey = dynamicKey; }
	public String getDeviceToken() { return deviceToken; }
	public void setDeviceToken(String deviceToken) { this.deviceToken = deviceToken; }
}
