package com.melretra.honda.utils;

import java.util.Collection;

public class ListUtils {
	/** The size of the list, 0 for null. */
	public static int getSize(Collection<?> list) {
		return list == null ? 0 : list.size();
	}
}
