// Stand-in for the maker's common library (com.szlanyou.common.enums.CipherType, not available).
package com.szlanyou.common.enums;

public enum CipherType {
	None((byte) 0), AES((byte) 1), DES((byte) 2), DESede((byte) 3);

	private final byte value;

	CipherType(byte value) {
		this.value = value;
	}

	public byte value() {
		return value;
	}

	/** The JCA algorithm name ("None" for no cipher). */
	public String getName() {
		return name();
	}
}
