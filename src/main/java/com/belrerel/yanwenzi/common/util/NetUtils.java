/*
 * Gives callers that hold no Context the answer of NetworkUtil2's connectivity check.
 */
package com.belrerel.yanwenzi.common.util;

import com.belrerel.yanwenzi.common.application.MyApplication;

/* 同 NetworkUtil2，用应用的 Context */
public class NetUtils {

	public static boolean isNetworkAvailable() {
		return NetworkUtil2.isNetworkAvailable(MyApplication.getInstance());
	}
}
