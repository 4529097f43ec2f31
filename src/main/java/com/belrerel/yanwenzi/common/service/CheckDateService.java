/*
 * Resets the daily ad popup allowance when the day changes, then stops itself.
 */
package com.belrerel.yanwenzi.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belrerel.yanwenzi.common.util.PreferenceUtil;

import java.util.Calendar;

/**
 * 检查日期：换了一天时重置当天的广告弹窗次数（每天最多3次）
 */
public class CheckDateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// Only the day of month is compared. The stored default of 0 never matches a real day, so
		// the first run always resets. The same day number in a later month does not reset.
		if (day != PreferenceUtil.getInt(this, "currentdate", 0)) {
			PreferenceUtil.putInt(this, "currentadshowtimes", 3);
			PreferenceUtil.putInt(this, "currentdate", day);
		}
		// stopSelf(startId) stops the service only if no newer start request has arrived.
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
