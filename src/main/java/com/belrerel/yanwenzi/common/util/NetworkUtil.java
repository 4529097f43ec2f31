/*
 * Forwards the connectivity check unchanged to NetworkUtil2.isNetworkAvailable with the caller's
 * Context.
 */
package com.belrerel.yanwenzi.common.util;

import android.content.Context;

/* 同 NetworkUtil2 */
public class NetworkUtil {

	public static boolean isNetworkAvailable(Context context) {
		return NetworkUtil2.isNetworkAvailable(context);
	}
}
