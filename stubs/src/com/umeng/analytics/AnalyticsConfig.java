/*
 * Stand-in for Umeng analytics' AnalyticsConfig (the served 6.0.1 lacks the online parameters
 * MobclickAgent needs here): the channel is the manifest meta-data UMENG_CHANNEL.
 */
package com.umeng.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AnalyticsConfig {

	/** The UMENG_CHANNEL meta-data of the application, or null when it has none. */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
				return info.metaData.get("UMENG_CHANNEL").toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
