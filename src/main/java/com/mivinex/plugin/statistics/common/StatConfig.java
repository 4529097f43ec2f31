/*
 * Process-wide static settings: a request timeout, a shared lock object, the external-storage
 * cache directory, the server URL and an SDK version string.
 */
package com.mivinex.plugin.statistics.common;

import android.os.Environment;

/**
 * 统计代理的配置项
 */
public class StatConfig {

	/**
	 * 30 seconds, in milliseconds.
	 */
	public static long timeoutMillis = 30 * 1000L;

	public static final Object lock = new Object();

	public static final String cacheDir = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/.android/mobclick_agent_cache/";

	public static String serverUrl = System.getProperty("yanwenzi.server", "http://statistics.example");

	public static String sdkVersion = "0.0.1";

}
