/*
 * Adds putInt2, putLong2 and putString2, which write straight through the inherited putInt,
 * putLong and putString and commit synchronously like them.
 */
package com.belrerel.yanwenzi.common.util;

import android.content.Context;

/* 与 PreferenceUtil 同一个设置文件 */
public class PrefsUtil extends PreferenceUtil {

	public static void putInt2(Context context, String key, int value) {
		putInt(context, key, value);
	}

	public static void putLong2(Context context, String key, long value) {
		putLong(context, key, value);
	}

	public static void putString2(Context context, String key, String value) {
		putString(context, key, value);
	}
}
