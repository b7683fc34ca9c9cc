/*
 * Pairs a keyword with an integer sort number, and is serializable and ordered so that higher sort
 * numbers come first.
 */
package com.melretra.honda.type;

import java.io.Serializable;

public class KeyWordsHisComparator implements Serializable,Comparable<KeyWordsHisComparator>{
	
	private String keyWord;
	private int sortNo;
	
	public KeyWordsHisComparator(){
		
	}
	
	public KeyWordsHisComparator(String keyWord,int sortNo){
		this.keyWord = keyWord;
		this.sortNo = sortNo;
	}
	
	public String getKeyWord() {
		return keyWord;
	}
	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}
	public int getSortNo() {
		return sortNo;
	}
	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}
	@Override
	public int compareTo(KeyWordsHisComparator another) {
		// Subtracting this sortNo from the other's gives descending order: this 5 against another
		// 3 returns -2, so the entry with 5 sorts first.
		return another.getSortNo() - this.getSortNo();
	}
	@Override
	public String toString() {
		return "KeyWord " +this.keyWord + ",sortNo " + this.sortNo;
	}
    
	
	
}
