package com.belrerel.yanwenzi.common.util;

import android.content.Context;

/* 与 PreferenceUtil 同一个设置文件 */
public class PrefsUtil {

	public static int getInt(Context context, String key, int defValue) {
		return PreferenceUtil.getInt(context, key, defValue);
	}

	public static long getLong(Context context, String key, long defValue) {
		return PreferenceUtil.getLong(context, key, defValue);
	}

	public static String getString(Context context, String key, String defValue) {
		return PreferenceUtil.getString(context, key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		PreferenceUtil.putInt(context, key, value);
	}

	public static void putInt2(Context context, String key, int value) {
		PreferenceUtil.putInt(context, key, value);
	}

	public static void putLong2(Context context, String key, long value) {
		PreferenceUtil.putLong(context, key, value);
	}

	public static void putString2(Context context, String key, String value) {
		PreferenceUtil.putString(context, key, value);
	}
}
