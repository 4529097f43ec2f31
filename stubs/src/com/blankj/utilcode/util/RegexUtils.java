/*
 * Stand-in for AndroidUtilCode's RegexUtils (com.blankj.utilcode, see Utils): whether a text is
 * exactly a mainland China mobile number (11 digits: 1, then a network digit 3-9, then 9 digits).
 */
package com.blankj.utilcode.util;

import java.util.regex.Pattern;

public final class RegexUtils {

	private static final Pattern MOBILE_EXACT = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isMobileExact(CharSequence input) {
		return input != null && input.length() > 0 && MOBILE_EXACT.matcher(input).matches();
	}
}
