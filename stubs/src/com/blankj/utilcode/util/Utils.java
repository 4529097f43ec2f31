/*
 * Stand-in for AndroidUtilCode's Utils (com.blankj.utilcode; the served 1.30.7 lacks
 * AppUtils.isInstallApp and needs the androidx stack): keeps the application context for the
 * other utilities.
 */
package com.blankj.utilcode.util;

import android.content.Context;

public final class Utils {

	private static Context context;

	public static void init(Context context) {
		Utils.context = context.getApplicationContext();
	}

	public static Context getContext() {
		if (context == null) {
			throw new NullPointerException("u should init first");
		}
		return context;
	}
}
