package com.belrerel.yanwenzi.common.util;

import android.content.Context;

/* 与 PreferenceUtil 同一个设置文件 */
public class SharedPreferencesUtil {

	public static int getInt(Context context, String key, int defValue) {
		return PreferenceUtil.getInt(context, key, defValue);
	}
}
