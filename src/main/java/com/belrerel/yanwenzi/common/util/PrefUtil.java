package com.belrerel.yanwenzi.common.util;

import android.content.Context;

/* 与 PreferenceUtil 同一个设置文件 */
public class PrefUtil extends PrefsUtil {

	public static void putString(Context context, String key, String value) {
		PreferenceUtil.putString(context, key, value);
	}
}
