/*
 * Converts dp to pixels, rounding to the nearest pixel.
 */
package com.belrerel.yanwenzi.common.util;

import android.content.Context;

public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds instead of truncating: 3dp at density 1.5 gives
		// 4.5+0.5, which is 5px.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dipToPx(Context context, float dpValue) {
		// dipToPx, dp2px and dpToPx all give the same result as dip2px.
		return dip2px(context, dpValue);
	}

	public static int dp2px(Context context, float dpValue) {
		return dip2px(context, dpValue);
	}

	public static int dpToPx(Context context, float dpValue) {
		return dip2px(context, dpValue);
	}
}
