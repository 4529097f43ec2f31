/*
 * Caches the screen density statically after the first successful read; while it is 0, each call
 * retries and may return 0.
 */
package com.jalrarel.sdk.util;

import android.content.Context;

public class DisplayUtils {

	private static float density;
	private static int invalidDensity = -1;

	public static float getDensity(Context context) {
		try {
			if (density == 0.0F) {
				density = context.getResources().getDisplayMetrics().density;
			}
		} catch (Exception e) {

		}

		return density;
	}
}
