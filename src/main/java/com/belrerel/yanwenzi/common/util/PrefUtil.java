package com.belrerel.yanwenzi.common.util;

import android.content.Context;

/* 与 PreferenceUtil 同一个设置文件 */
public class PrefUtil {

	public static int getInt(Context context, String key, int defValue) {
		return PreferenceUtil.getInt(context, key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		PreferenceUtil.putInt(context, key, value);
	}

	public static void putString(Context context, String key, String value) {
		PreferenceUtil.putString(context, key, value);
	}
}
