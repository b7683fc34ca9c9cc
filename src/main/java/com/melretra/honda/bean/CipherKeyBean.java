/*
 * Mutable holder for four values: a byte type code, its display name, a key string and a creation
 * Date. Build it empty and fill it through the setters, or pass all four to the constructor;
 * nothing is validated or defaulted.
 */
package com.melretra.honda.bean;

import java.util.Date;

/**
 * 密钥实体类
 * 
 */
public class CipherKeyBean {

	private byte keyTypeValue;
	private String keyTypeName;
	private String key;
	private Date keyCreateTime;

	public CipherKeyBean() {
	}

	public CipherKeyBean(final byte keyTypeValue, final String keyTypeName,
			final String key, final Date keyCreateTime) {
		this.keyTypeValue = keyTypeValue;
		this.keyTypeName = keyTypeName;
		this.key = key;
		// The Date is kept as the very object the caller passed, so later changes to that Date
		// show through getKeyCreateTime.
		this.keyCreateTime = keyCreateTime;
	}

	public byte getKeyTypeValue() {
		return keyTypeValue;
	}

	public void setKeyTypeValue(byte keyTypeValue) {
		this.keyTypeValue = keyTypeValue;
	}

	public String getKeyTypeName() {
		return keyTypeName;
	}

	public void setKeyTypeName(String keyTypeName) {
		this.keyTypeName = keyTypeName;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Date getKeyCreateTime() {
		return keyCreateTime;
	}

	public void setKeyCreateTime(Date keyCreateTime) {
		this.keyCreateTime = keyCreateTime;
	}
}
