/*
 * Logs at debug, info and error levels. Info goes through LogUtil.info, and error passes the
 * exception to Log.e so its stack trace is printed too. Null messages print as "null".
 */
package com.belrerel.yanwenzi.common.util;

import android.util.Log;

/* 同 LogUtil */
public class Logger {

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		LogUtil.info(tag, msg);
	}

	public static void error(String tag, String msg, Exception e) {
		Log.e(tag, String.valueOf(msg), e);
	}
}
