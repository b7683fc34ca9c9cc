// Stand-in for the maker's common library (com.szlanyou.common.data.RouterDataParam, not available):
// a request naming the router's serverCode and functionCode.
package com.szlanyou.common.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class RouterDataParam extends DataParam {

	private String serverCode;
	private String functionCode;

	public void setServerCode(String serverCode) { this.serverCode = serverCode; }

	/** Spelled as the callers spell it. */
	public void setFounctionCode(String functionCode) { this.functionCode = functionCode; }

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("serverCode", serverCode);
		body.put("functionCode", functionCode);
		body.putAll(super.toMap());
		return body;
	}
}
