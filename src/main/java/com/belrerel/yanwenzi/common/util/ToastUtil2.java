/*
 * Message-toast helpers: every show variant passes the message unchanged to ToastUtil.show, and
 * showDebug first checks the app's debuggable flag.
 */
package com.belrerel.yanwenzi.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/* 同 ToastUtil；showDebug 只在调试版显示 */
public class ToastUtil2 {

	public static void show(Context context, String msg) {
		ToastUtil.show(context, msg);
	}

	public static void showMessage(Context context, String msg) {
		ToastUtil.show(context, msg);
	}

	public static void showToast(Context context, String msg) {
		ToastUtil.show(context, msg);
	}

	public static void showTip(Context context, String msg) {
		ToastUtil.show(context, msg);
	}

	public static void showError(Context context, String msg) {
		ToastUtil.show(context, msg);
	}

	public static void showDebug(Context context, String msg) {
		// FLAG_DEBUGGABLE mirrors the manifest's debuggable attribute; when the bit is clear, the
		// message is dropped silently.
		if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			ToastUtil.show(context, msg);
		}
	}
}
