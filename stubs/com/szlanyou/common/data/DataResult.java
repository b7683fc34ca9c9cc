// Stand-in for the maker's common library (com.szlanyou.common.data.DataResult, not available):
// one router reply (errorCode "0000" = router reached; result = JSON text). Jackson fills the fields
// through their getters' names; Serializable because the message service puts it in a broadcast.
package com.szlanyou.common.data;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;

public class DataResult implements Serializable {

	private String errorCode;
	private String errorMessage;
	private String businessErrorCode;
	private String businessErrorMessage;
	private String result;

	public DataResult() {
	}

	public DataResult(String errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public String getErrorCode() { return errorCode; }
	public String getErrorMessage() { return errorMessage; }
	public String getBusinessErrorCode() { return businessErrorCode; }
	public String getBusinessErrorMessage() { return businessErrorMessage; }
	public String getResult() { return result; }

	/** The reply as a JSON object of its fields (callers log it or read it back as a map). */
	@Override
	public String toString() {
		try {
			return new ObjectMapper().writeValueAsString(this);
		} catch (JsonProcessingException e) {
			return super.toString();
		}
	}
}
