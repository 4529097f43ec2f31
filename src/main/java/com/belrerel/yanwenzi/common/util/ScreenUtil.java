/*
 * Screen width, height and density are read afresh on every call.
 */
package com.belrerel.yanwenzi.common.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/* 屏幕尺寸取自系统的 DisplayMetrics */
public class ScreenUtil {

	private static DisplayMetrics metrics() {
		return Resources.getSystem().getDisplayMetrics();
	}

	public static int getScreenWidth() {
		return metrics().widthPixels;
	}

	public static int getScreenHeight() {
		return metrics().heightPixels;
	}

	public static int dp2px(int dpValue) {
		// Rounds to the nearest pixel: at density 1.5, 3 dp gives 4.5 + 0.5, which truncates to 5
		// px.
		return (int) (dpValue * metrics().density + 0.5f);
	}
}
