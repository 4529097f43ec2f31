/*
 * Forwards to ActivityUtils.finishAdActivities.
 */
package com.belrerel.yanwenzi.common.util;

import android.content.Context;

/* 同 ActivityUtils.finishAdActivities */
public class InstallUtils {

	public static void onTaskAppInstalled(Context context) {
		ActivityUtils.finishAdActivities(context);
	}
}
