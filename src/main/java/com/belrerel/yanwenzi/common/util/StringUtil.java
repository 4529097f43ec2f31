/*
 * Forwards isEmpty to StringUtils, where null and "" both count as empty.
 */
package com.belrerel.yanwenzi.common.util;

/* 同 StringUtils */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return StringUtils.isEmpty(str);
	}
}
