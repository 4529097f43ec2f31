/*
 * Delegates to DeviceUtils.getAppVersion, so a failure or a missing name yields "".
 */
package com.mivinex.plugin.statistics.common;

import android.content.Context;

public class AppVersion {

	/**
	 * 获取APP的版本名
	 * 
	 * @return versionName 失败返回空字符串
	 */
	public static String getVersionName(Context context) {
		return DeviceUtils.getAppVersion(context);
	}

}
