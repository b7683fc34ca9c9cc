// Stand-in for the maker's common library (com.szlanyou.common.enums.DeviceType, not available).
package com.szlanyou.common.enums;

public enum DeviceType {
	Android_Phone((byte) 1);

	private final byte value;

	DeviceType(byte value) {
		this.value = value;
	}

	public byte value() {
		return value;
	}
}
