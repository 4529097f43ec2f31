/*
 * Formats epoch-millisecond values into dates, months and Chinese weekday names using the default
 * time zone.
 */
package com.belrerel.yanwenzi.common.util;

import java.util.Calendar;
import java.util.Date;

public class DateFormatUtil {

	private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

	public static String formatTimestamp(String millis, String pattern) {
		// The millis string must be numeric, or Long.parseLong throws NumberFormatException.
		return DateUtil.format2(new Date(Long.parseLong(millis)), pattern);
	}

	public static int getMonth(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		// Calendar.MONTH counts from 0, so January gives 1.
		return calendar.get(Calendar.MONTH) + 1;
	}

	public static String getWeekDay(String millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(Long.parseLong(millis));
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
		// WEEK_DAYS, which starts with Sunday.
		return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
