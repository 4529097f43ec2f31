/*
 * Parses and formats dates with the Chinese locale, creating a new formatter on every call.
 */
package com.belrerel.yanwenzi.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	public static Date parse2(String date, String pattern) throws ParseException {
		// A fresh SimpleDateFormat per call avoids sharing a formatter that is not thread-safe;
		// input that does not match the pattern throws ParseException.
		return new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
	}

	public static Date parseDate(String date, String pattern) throws ParseException {
		// Same as parse2.
		return parse2(date, pattern);
	}

	/* 日期为空时返回 "" */
	public static String format2(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	public static String formatDate(Date date, String pattern) {
		// Same as format2.
		return format2(date, pattern);
	}

	/* yyyy-MM-dd，与服务器的 date 格式相同 */
	public static String getCurrentDate() {
		return format2(new Date(), "yyyy-MM-dd");
	}

	public static String getCurrentDateTime() {
		// Uses the second-precision format that DEFAULT_SYSMSG_UPDATE is written in.
		return format2(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	public static String getTimeStampNow() {
		// Returns exactly what getCurrentDateTime returns.
		return format2(new Date(), "yyyy-MM-dd HH:mm:ss");
	}
}
