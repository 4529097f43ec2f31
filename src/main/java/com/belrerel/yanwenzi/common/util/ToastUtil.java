/*
 * Shows a short toast on the main thread from whichever thread asks.
 */
package com.belrerel.yanwenzi.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

	/* 也会在工作线程中调用：那时交给主线程显示 */
	public static void show(final Context context, final String msg) {
		// From a worker thread the toast is posted and appears after show has returned. A
		// Looper-less thread also lands here, because its myLooper() is null.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
