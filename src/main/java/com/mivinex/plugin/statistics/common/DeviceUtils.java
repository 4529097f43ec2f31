/*
 * Device and app lookups for the statistics code. These cover permission and network checks, the
 * app key from preferences or manifest meta-data, and the version name. They also pick one device
 * identifier from the subscriber ID, device ID or Wi-Fi MAC. Per-app preferences are named after
 * the top task's package, and buildKey hashes a timestamp with Md5Utils for report packets.
 */
package com.mivinex.plugin.statistics.common;

import java.util.List;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mivinex.plugin.statistics.StatisticsAgent;

public class DeviceUtils {

	public static boolean hasPermission(Context ctx, String permission) {
		PackageManager pm = ctx.getPackageManager();
		// Zero is PackageManager.PERMISSION_GRANTED.
		return (pm.checkPermission(permission, ctx.getPackageName()) == 0);
	}

	public static boolean isNetworkAvailable(Context ctx) {
		// Without the INTERNET permission the network is reported unavailable regardless of actual
		// connectivity.
		if (!hasPermission(ctx, "android.permission.INTERNET")) {
			return false;
		}
		ConnectivityManager conn = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = conn.getActiveNetworkInfo();
		return net != null && net.isAvailable();
	}

	private static SharedPreferences getPreferences(Context context) {
		// When getTopPackageName returns null, string concatenation yields a file name ending in
		// "null".
		return context.getSharedPreferences(
				"mivinex_agent_online_setting_"
						+ DeviceUtils.getTopPackageName(context),
				Context.MODE_PRIVATE);
	}

	/**
	 * 获取AppKey
	 * 
	 * @return appKey 失败返回null
	 */
	public static String getAppKey(Context context) {
		if (context == null)
			return null;
		String appKey = null;
		// A key stored in preferences takes precedence over the manifest meta-data value.
		String activate_appkey = getPreferences(context).getString(
				"statis_app_key", null);
		if (!TextUtils.isEmpty(activate_appkey)) {
			appKey = activate_appkey;
		} else {
			try {
				ApplicationInfo ai = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);

				if (null != ai) {
					// If the app has no meta-data bundle, the resulting NullPointerException is
					// caught below and null is returned.
					Object value = ai.metaData.getString("MIVINEX_APPKEY_ID");
					if (null != value) {
						appKey = value.toString();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return appKey;
	}

	public static String getTopPackageName(Context cxt) {

		String pkgName = null;
		ActivityManager am = (ActivityManager) cxt
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Without GET_TASKS this returns null; with it, it returns the package of the top activity
		// of the first running task.
		if (hasPermission(cxt, "android.permission.GET_TASKS")) {
			List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
			ComponentName info = list.get(0).topActivity;
			pkgName = info.getPackageName();
		}
		return pkgName;
	}

	public static int getReportPolicy(Context context) {
		SharedPreferences prefs = StatisticsAgent.getOnlinePreferences(context);
		// A missing value defaults to policy 1. A stored non-numeric string makes Integer.valueOf
		// throw NumberFormatException to the caller.
		return Integer.valueOf(prefs.getString("report_policy", "1"));
	}

	/**
	 * 获取APP的版本名
	 * 
	 * @return versionName 失败返回空字符串
	 */
	public static String getAppVersion(Context context) {
		String versionName = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = pi.versionName;
			// Null and empty version names both normalise to "".
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static String getDeviceId2(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	public static String getSubscriberId2(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId();
	}

	/**
	 * 获取MAC地址
	 */
	public static String getMacAddress2(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * 获取设备的唯一标识，如果获取不到，则取mac地址
	 */
	public static String getDeviceIdentifier(Context context) {
		// Tries the subscriber ID, then the device ID, then the Wi-Fi MAC, keeping the first that
		// isInvalidId accepts. If all three are rejected, it returns null.
		String id = getSubscriberId2(context);
		if (TextUtils.isEmpty(id) || isInvalidId(id)) {
			id = getDeviceId2(context);
			if (TextUtils.isEmpty(id) || isInvalidId(id)) {
				id = getMacAddress2(context);
				if (TextUtils.isEmpty(id) || isInvalidId(id)) {
					id = null;
				}
			}
		}
		return id;
	}

	public static final boolean isRepeatedDigits(String deviceId) {
		if (deviceId == null) {
			return false;
		}
		// Values of length 0 or 1 count as repeated.
		if (deviceId.length() < 2) {
			return true;
		}

		// Each character is compared with the next, starting at index 0. "1000" stops at 1 versus 0
		// and returns false, while "0000" compares 0 with 0 throughout and returns true. A
		// two-character string is repeated only if both characters are equal.
		for (int i = 0; i < deviceId.length() - 1; ++i) {
			char a = deviceId.charAt(i);
			char b = deviceId.charAt(i + 1);
			if (a != b) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 判断id是否有效
	 */
	public static boolean isInvalidId(String id) {
		// For example, "000000000000000" is rejected as repeated, and so is any single character.
		return TextUtils.isEmpty(id) || isRepeatedDigits(id);
	}

	public static String buildKey(long time) {
		// A fixed suffix is appended to the decimal millisecond time before hashing, so equal
		// times always give equal keys.
		return Md5Utils.md5(time + "123456");
	}

}
