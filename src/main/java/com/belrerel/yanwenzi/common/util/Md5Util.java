/*
 * Hands MD5 hashing of text straight to the statistics plug-in's Md5Utils.md5.
 */
package com.belrerel.yanwenzi.common.util;

import com.mivinex.plugin.statistics.common.Md5Utils;

/* 同 Md5Utils：32 位小写十六进制 */
public class Md5Util {

	public static String md5(String text) {
		return Md5Utils.md5(text);
	}
}
