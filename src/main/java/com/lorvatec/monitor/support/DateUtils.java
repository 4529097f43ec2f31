/*
 * Converts times to text: either a formatted local date-time string, or the epoch milliseconds of
 * a date moved back by whole days.
 */
package com.lorvatec.monitor.support;

import android.annotation.SuppressLint;

import com.lorvatec.monitor.SdkConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类
 */
@SuppressLint("SimpleDateFormat")
public final class DateUtils {

	/**
	 * 格式化时间
	 *
	 * @param time 时间戳
	 * @return 格式化后的时间，失败时返回空字符串
	 */
	public final static String formatTime(long time) {
        try {
            Date date = new Date(time);
            // A new formatter is made on each call, so the non-thread-safe SimpleDateFormat is
            // never shared. It uses the default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String formatStr = format.format(date);
            // The result always ends with an extra colon after the seconds.
            return formatStr + ":";
        } catch (Throwable e) {
            if (SdkConfig.debugEnabled) {
                e.printStackTrace();
            }
            return "";
        }
    }

	/**
	 * 获取往前推若干天的时间戳
	 *
	 * @param currentTime 当前时间
	 * @param number      往前推的天数
	 * @return 时间戳字符串
	 */
	public final static String formatDaysAgo(Date currentTime, int number) {

		Calendar calendar = Calendar.getInstance();// 获得一个日历的实例
		calendar.setTime(currentTime);// 设置日历时间
		// The lenient Calendar rolls out-of-range days into earlier months. For example, day 3
		// minus 5 gives day -2, which is the 28th of a preceding 30-day month. The time of day is
		// kept, and a negative number moves the date forward.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)
				- number);
		return String.valueOf(calendar.getTime().getTime());
	}

}
