// Stand-in for the maker's common library (com.szlanyou.common.data.DataParam, not available):
// one request to the router; toMap() is the JSON body HttpClient posts.
package com.szlanyou.common.data;

import com.szlanyou.common.enums.CipherType;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class DataParam {

	private String userId = "";
	private String dynamicKey;
	private CipherType cipherType = CipherType.None;
	private boolean isDefault;
	private Map<String, Object> params = new HashMap<String, Object>();

	public void setUserId(String userId) { this.userId = userId; }
	/** Unset: the session key held by DataManager. */
	public void setDynamicKey(String dynamicKey) { this.dynamicKey = dynamicKey; }
	public void setCipherType(CipherType cipherType) { this.cipherType = cipherType; }
	public void setDefault(boolean isDefault) { this.isDefault = isDefault; }
	public void setParams(Map<String, Object> params) { this.params = params; }

	public Map<String, Object> toMap() {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("userId", userId);
		body.put("dynamicKey", dynamicKey != null ? dynamicKey : DataManager.getInstance().getDynamicKey());
		body.put("cipherType", cipherType.getName());
		body.put("isDefault", isDefault);
		body.put("params", params);
		return body;
	}
}
