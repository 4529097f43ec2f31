/*
 * Holds server hosts and the default start values for incremental updates.
 */
package com.belrerel.yanwenzi.common.constant;

public class AppConstants {

	/* 服务器地址：系统属性 yanwenzi.server，默认本机 */
	public static final String MAIN_HOST = System.getProperty("yanwenzi.server", "http://127.0.0.1:8080");
	/**
	 * Reads the same property and default as MAIN_HOST, so all three hosts are always equal.
	 */
	public static final String SECONDARY_HOST = System.getProperty("yanwenzi.server", "http://127.0.0.1:8080");
	public static final String TERTIARY_HOST = System.getProperty("yanwenzi.server", "http://127.0.0.1:8080");

	/* 业务编码 */
	public static final String BUSI_CODE = "ywz";

	/* 还没有取过系统消息时的起始时间（格式同 DateUtil.getCurrentDateTime） */
	public static final String DEFAULT_SYSMSG_UPDATE = "2014-01-01 00:00:00";

	/* 还没有更新过表情时的起始日期（格式同 DateUtil.getCurrentDate） */
	public static final String DEFAULT_UPDATE_DATE = "2014-01-01";
}
