/*
 * Null-aware string checks: isEmpty treats null like "" but a space as non-empty, and isEqual
 * treats two nulls as equal.
 */
package com.belrerel.yanwenzi.common.util;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
