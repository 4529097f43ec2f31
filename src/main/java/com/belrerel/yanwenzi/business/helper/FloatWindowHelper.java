/*
 * Checks whether the app may draw overlay windows and opens a settings screen where the user can
 * grant that. openPermissionSettings picks a vendor screen by the manufacturer string and, when no
 * installed activity can handle that intent, opens the system overlay screen or the app details
 * screen instead. hasFloatWindowPermission and openFloatWindowSettings hand straight through to
 * the other two methods.
 */
package com.belrerel.yanwenzi.business.helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 悬浮窗权限：检查本应用能否显示悬浮窗，并打开厂商的悬浮窗权限设置界面
 */
public class FloatWindowHelper {

	/**
	 * Android 6.0 起由用户授予悬浮窗权限；更早的系统在安装时已授予
	 */
	public static boolean checkFloatPermission(Activity activity) {
		if (Build.VERSION.SDK_INT >= 23) {
			return Settings.canDrawOverlays(activity);
		}
		return true;
	}

	public static boolean hasFloatWindowPermission(Activity activity) {
		return checkFloatPermission(activity);
	}

	/**
	 * 打开厂商的悬浮窗权限界面，找不到时打开系统的悬浮窗权限或应用详情界面
	 */
	public static void openPermissionSettings(String manufacturer, Activity activity) {
		String packageName = activity.getPackageName();
		Intent intent = new Intent();
		// The comparison is exact and case-sensitive, so for example "xiaomi" or "Huawei" match no
		// branch and go to the fallback.
		if ("Xiaomi".equals(manufacturer)) {
			intent.setAction("miui.intent.action.APP_PERM_EDITOR");
			intent.putExtra("extra_pkgname", packageName);
		} else if ("HUAWEI".equals(manufacturer)) {
			intent.setComponent(new ComponentName("com.huawei.systemmanager",
					"com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"));
		} else if ("OPPO".equals(manufacturer)) {
			intent.setComponent(new ComponentName("com.coloros.safecenter",
					"com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"));
		}
		// An unmatched manufacturer leaves the intent with no action or component, which resolves
		// to no activity, so it takes the fallback too.
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			// The "package:" uri points the screen at this app; on API levels below 23 the app
			// details page is opened instead of the overlay permission screen.
			intent = new Intent(Build.VERSION.SDK_INT >= 23 ? Settings.ACTION_MANAGE_OVERLAY_PERMISSION
					: Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
		}
		activity.startActivity(intent);
	}

	public static void openFloatWindowSettings(String manufacturer, Activity activity) {
		openPermissionSettings(manufacturer, activity);
	}
}
