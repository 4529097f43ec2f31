/*
 * Holds settings filled in at runtime as mutable statics, plus two page and API addresses built
 * from MAIN_HOST. The addresses follow whatever server was set when the constant class loaded.
 */
package com.belrerel.yanwenzi.common.config;

import com.belrerel.yanwenzi.common.constant.AppConstants;

/* 运行时取得的配置；adEnabled 继承自 AppConfig，是同一个值 */
public class ApiConfig extends AppConfig {

	/* 屏幕尺寸（设壁纸用） */
	public static int imageWidth;
	public static int imageHeight;

	public static boolean featureEnabled;

	/* 壁纸广告（JSON 数组） */
	public static String adConfigJson;

	/* 壁纸配置的版本 */
	public static String wallpaperVersion;

	/* 壁纸配置地址，启动配置里的 wallpaper.cfgurl */
	public static String wallpaperUrl;
	/* 壁纸图片地址前缀 */
	public static String wallpaperHost;
	public static String imageBaseUrl;

	/**
	 * Built when the class initialises, so it uses MAIN_HOST as read at that moment.
	 */
	public static final String OPEN_VIP_URL = AppConstants.MAIN_HOST + "/vip/open.html";
	public static final String bindPayPhoneUrl = AppConstants.MAIN_HOST + "/api/bindPayPhone.do";
}
