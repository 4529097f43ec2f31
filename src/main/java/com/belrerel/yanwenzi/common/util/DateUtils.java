/*
 * Forwards to DateUtil.getCurrentDate.
 */
package com.belrerel.yanwenzi.common.util;

/* 同 DateUtil */
public class DateUtils {

	public static String getCurrentDate() {
		return DateUtil.getCurrentDate();
	}
}
