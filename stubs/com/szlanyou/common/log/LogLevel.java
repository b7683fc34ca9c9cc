// Stand-in for the maker's common library (com.szlanyou.common.log.LogLevel, not available).
package com.szlanyou.common.log;

public enum LogLevel {
	D, I, W, E
}
