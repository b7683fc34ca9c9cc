package com.melretra.honda.bean;

/**
 * The router service a request goes to: server code and function code (e.g. "2001", "20010001").
 */
public class ServiceConfigBean {
	private final String serverCode;
	private final String functionCode;

	public ServiceConfigBean(String serverCode, String functionCode) {
		this.serverCode = serverCode;
		this.functionCode = functionCode;
	}

	public String getServerCode() {
		return serverCode;
	}

	public String getFunctionCode() {
		return functionCode;
	}
}
