/*
 * Pairs a pinyin string with a string map and orders instances by plain lexicographic comparison
 * of their pinyin, so a null pinyin on either side throws NullPointerException.
 */
package com.melretra.honda.type;

import java.util.HashMap;

public class AMapCityComparator implements Comparable<AMapCityComparator>{
	private String pinyin;
	private HashMap<String, String> amapcity;
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public HashMap<String, String> getAmapcity() {
		return amapcity;
	}
	public void setAmapcity(HashMap<String, String> amapcity) {
		this.amapcity= amapcity;
	}
	@Override
	public int compareTo(AMapCityComparator amapcity) {
		return pinyin.compareTo(amapcity.getPinyin());
	}
	


}
