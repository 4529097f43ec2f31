/*
 * Sends an analytics event through the Umeng MobclickAgent, carrying exactly one key/value
 * attribute.
 */
package com.belrerel.yanwenzi.common.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/* 统计事件（友盟），一个键值 */
public class ErrorReporter {

	public static void onEvent(Context context, String event, String key, String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Only one entry goes into the map, so each event has one attribute.
		map.put(key, value);
		MobclickAgent.onEvent(context, event, map);
	}

	public static void report(Context context, String event, String key, String value) {
		// report and reportEvent behave exactly like onEvent.
		onEvent(context, event, key, value);
	}

	public static void reportEvent(Context context, String event, String key, String value) {
		onEvent(context, event, key, value);
	}
}
