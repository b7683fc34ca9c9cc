package com.melretra.honda.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Text helpers and the input checks of the login, register and address forms.
 */
public class StringUtils {
	/** A mainland mobile number: 11 digits starting 13-19. */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	/** 6 to 16 letters or digits, as the forms' message (pwdtypeerror_label) says. */
	private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");
	/** A postal code: 6 digits. */
	private static final Pattern ZIP_CODE = Pattern.compile("^\\d{6}$");
	/** The plate part typed after the province and letter: letters and digits, at most 5. */
	private static final Pattern CAR_NO_TYPING = Pattern.compile("^[A-Za-z0-9]{0,5}$");
	private static final Pattern CAR_NO_FIVE = Pattern.compile("^[A-Za-z0-9]{5}$");

	/** True for null, or text that is empty or blank. */
	public static boolean isEmpty(Object obj) {
		return obj == null || obj.toString().trim().length() == 0;
	}

	/** The text of obj, "" for null. */
	public static String getNoEmpty(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	/** The number in obj, 0 when it holds none. */
	public static int toInt(Object obj) {
		if (obj instanceof Number) {
			return ((Number) obj).intValue();
		}
		try {
			return Integer.parseInt(getNoEmpty(obj).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The number in the text, 0 when it holds none. */
	public static long toLong(String text) {
		try {
			return Long.parseLong(getNoEmpty(text).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** "yyyy/MM/dd HH:mm:ss", the form the router uses and new Date(String) reads back. */
	public static String dateToString(Date date) {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(date);
	}

	public static boolean phoneCheck(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	public static boolean passwordCheck(String password) {
		return password != null && PASSWORD.matcher(password).matches();
	}

	public static boolean zipCodeCheck(String zipCode) {
		return zipCode != null && ZIP_CODE.matcher(zipCode).matches();
	}

	/** Checks a plate while it is typed: only letters and digits so far. */
	public static boolean isCheckCarNo(String carNo) {
		return carNo != null && CAR_NO_TYPING.matcher(carNo).matches();
	}

	/** Checks the finished plate part: exactly 5 letters or digits. */
	public static boolean isCheckFiveCarNo(String carNo) {
		return carNo != null && CAR_NO_FIVE.matcher(carNo).matches();
	}

	/** Lower-case toneless pinyin of the Chinese characters; other characters are kept. */
	public static String converterToPinYin(String chinese) {
		StringBuilder sb = new StringBuilder();
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (char c : chinese.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyin != null && pinyin.length > 0) {
				sb.append(pinyin[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
