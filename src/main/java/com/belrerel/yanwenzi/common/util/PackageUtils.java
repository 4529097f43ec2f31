/*
 * Reports whether a package is installed by delegating to NetworkUtil2.isAppInstalled, which asks
 * the PackageManager.
 */
package com.belrerel.yanwenzi.common.util;

import android.content.Context;

/* 同 NetworkUtil2.isAppInstalled */
public class PackageUtils {

	public static boolean isPackageInstalled(Context context, String packageName) {
		return NetworkUtil2.isAppInstalled(context, packageName);
	}
}
