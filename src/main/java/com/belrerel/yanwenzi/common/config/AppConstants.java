/*
 * Gathers app identifiers and re-exports directory and default date values from AppConfig and
 * common.constant.AppConstants. Both packages therefore expose the same strings under these names.
 */
package com.belrerel.yanwenzi.common.config;

/* 同 common.constant.AppConstants 与 AppConfig */
public class AppConstants {

	public static final String weixinAppId = "yanwenzi-weixin-appid";
	public static final String weixinAppSecret = "yanwenzi-weixin-secret";
	public static final String qqAppId = "yanwenzi-qq-appid";
	public static final String qqAppKey = "yanwenzi-qq-appkey";

	/**
	 * Same value as AppConfig.appDir.
	 */
	public static final String cacheDir = AppConfig.appDir;
	public static final String DOWNLOAD_DIR = AppConfig.downloadDir;

	public static final String sysmsgUpdateDate = com.belrerel.yanwenzi.common.constant.AppConstants.DEFAULT_SYSMSG_UPDATE;
	public static final String DEFAULT_UPDATE_DATE = com.belrerel.yanwenzi.common.constant.AppConstants.DEFAULT_UPDATE_DATE;
}
