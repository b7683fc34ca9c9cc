// Stand-in for the maker's common library (com.szlanyou.common.util.DateUtil, not available).
package com.szlanyou.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtil {

	private DateUtil() {
	}

	public static String formatDate(Date date, SimpleDateFormat format) {
		return format.format(date);
	}
}
