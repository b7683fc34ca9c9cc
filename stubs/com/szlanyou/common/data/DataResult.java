// Stand-in for the maker's common library (com.szlanyou.common.data.DataResult, not available):
// one router reply (errorCode "0000" = router reached; result = JSON text).
package com.szlanyou.common.data;

import java.io.Serializable;

public class DataResult implements Serializable {

	private static final long serialVersionUID = 1L;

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
	public void setErrorCode(String errorCode) { this.errorCode = errorCode; }
	public String getErrorMessage() { return errorMessage; }
	public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }
	public String getBusinessErrorCode() { return businessErrorCode; }
	public void setBusinessErrorCode(String businessErrorCode) { this.businessErrorCode = businessErrorCode; }
	public String getBusinessErrorMessage() { return businessErrorMessage; }
	public void setBusinessErrorMessage(String businessErrorMessage) { this.businessErrorMessage = businessErrorMessage; }
	public String getResult() { return result; }
	public void setResult(String result) { this.result = result; }

	@Override
	public String toString() {
		return "DataResult{errorCode=" + errorCode + ", errorMessage=" + errorMessage
				+ ", businessErrorCode=" + businessErrorCode + ", businessErrorMessage=" + businessErrorMessage
				+ ", result=" + result + "}";
	}
}
