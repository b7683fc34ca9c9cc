// Stand-in for the maker's common library (com.szlanyou.common.data.DataResult, not available):
// one router reply (errorCode "0000" = router reached; result = JSON text). Jackson fills the fields
// through their getters' names; Serializable because the message service puts it in a broadcast.
package com.szlanyou.common.data;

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

	@Override
	public String toString() {
		return "DataResult{errorCode=" + errorCode + ", errorMessage=" + errorMessage
				+ ", businessErrorCode=" + businessErrorCode + ", businessErrorMessage=" + businessErrorMessage
				+ ", result=" + result + "}";
	}
}
