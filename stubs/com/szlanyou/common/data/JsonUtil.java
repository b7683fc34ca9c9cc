// Stand-in for the maker's common library (com.szlanyou.common.data.JsonUtil, not available):
// the shared Jackson mapper.
package com.szlanyou.common.data;

import com.fasterxml.jackson.databind.ObjectMapper;

public final class JsonUtil {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private JsonUtil() {
	}

	public static ObjectMapper getJsonObjectMapper() {
		return MAPPER;
	}
}
