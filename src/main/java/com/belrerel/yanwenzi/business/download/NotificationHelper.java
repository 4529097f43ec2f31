/*
 * Cancels notifications by id. It uses a NotificationManager fetched from the first Context passed
 * in and cached in a static field for every later call.
 */
package com.belrerel.yanwenzi.business.download;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationHelper {

	public static final String TAG = NotificationHelper.class.getSimpleName();

	/**
	 * Stays null until the first call, and is then reused whatever Context later callers supply.
	 */
	private static NotificationManager notificationManager;

	public static NotificationManager getNotificationManager(Context context) {

		if (null == notificationManager) {
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		
		return notificationManager;
	}

	/**
	 * Cancels by id alone, without a tag.
	 */
	public static void cancelNotification(Context context, int notificationId) {
		
		NotificationManager notificationManager = getNotificationManager(context);
		notificationManager.cancel(notificationId);
	}
}
