/*
 * Closes the given screen when it is an Activity.
 */
package com.belrerel.yanwenzi.common.util;

import android.app.Activity;
import android.content.Context;

/* 任务完成后关闭广告任务界面 */
public class ActivityUtils {

	public static void finishAdActivities(Context context) {
		// Any other Context, such as a Service or Application, is left alone.
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}
}
