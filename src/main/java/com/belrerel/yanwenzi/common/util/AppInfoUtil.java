/*
 * Looks up the display label of an installed package.
 */
package com.belrerel.yanwenzi.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfoUtil {

	/* 已安装应用的名称，未安装时为 "" */
	public static String getAppName(Context context, String packageName) {
		PackageManager manager = context.getPackageManager();
		try {
			// getApplicationInfo throws NameNotFoundException for a package that is not installed,
			// which the catch turns into "".
			return manager.getApplicationLabel(manager.getApplicationInfo(packageName, 0)).toString();
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
