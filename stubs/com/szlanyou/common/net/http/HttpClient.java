// Stand-in for the maker's common library (com.szlanyou.common.net.http.HttpClient, not available):
// POSTs a DataParam as JSON to the router URL and reads the DataResult it answers. A router that
// cannot be reached or does not answer 200 gives a DataResult with errorCode "9999".
package com.szlanyou.common.net.http;

import com.szlanyou.common.data.DataParam;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {

	/** errorCode of a request that got no readable reply. */
	private static final String ERROR_CODE = "9999";

	private final String url;

	public HttpClient(String url) {
		this.url = url;
	}

	public DataResult send(DataParam param) {
		HttpURLConnection conn = null;
		try {
			byte[] body = JsonUtil.getJsonObjectMapper().writeValueAsBytes(param.toMap());
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			InputStream in = conn.getInputStream();
			DataResult result = JsonUtil.getJsonObjectMapper().readValue(in, DataResult.class);
			in.close();
			return result;
		} catch (Exception e) {
			return new DataResult(ERROR_CODE, "router not reached: " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
