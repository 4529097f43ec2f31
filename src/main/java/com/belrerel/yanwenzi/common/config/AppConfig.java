/*
 * Holds app-wide storage paths, switch flags and preference key names. Several keys have two names
 * for the same string, so the two spellings always read the same setting.
 */
package com.belrerel.yanwenzi.common.config;

import android.os.Environment;

import com.belrerel.yanwenzi.common.constant.AppConstants;

public class AppConfig {

	/* 应用目录 */
	public static final String appDir = Environment.getExternalStorageDirectory().getPath() + "/yanwenzi";
	/* 下载目录 */
	public static final String downloadDir = appDir + "/download";

	/* 广告开关（ApiConfig.adEnabled 是同一个值） */
	public static boolean adEnabled;
	public static boolean enabled = true;

	/* 设置键：广告开关，0 为关闭 */
	public static final String adSwitchKey = "adswitch";
	/**
	 * Same string as adSwitchKey, so either name reads the same preference.
	 */
	public static final String AD_SWITCH = adSwitchKey;
	/* 设置键：应用墙开关 */
	public static final String adWallOnoffKey = "adwallonoff";
	/**
	 * Same string as adWallOnoffKey.
	 */
	public static final String adwallSwitchKey = adWallOnoffKey;

	public static final String DEFAULT_UPDATE_DATE = AppConstants.DEFAULT_UPDATE_DATE;
}
