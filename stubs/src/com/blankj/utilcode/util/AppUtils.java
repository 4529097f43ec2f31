/*
 * Stand-in for AndroidUtilCode's AppUtils (com.blankj.utilcode, see Utils): whether an app is
 * installed, asked of the package manager.
 */
package com.blankj.utilcode.util;

import android.content.pm.PackageManager;

public final class AppUtils {

	public static boolean isInstallApp(String packageName) {
		if (packageName == null || packageName.trim().length() == 0) {
			return false;
		}
		try {
			Utils.getContext().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
