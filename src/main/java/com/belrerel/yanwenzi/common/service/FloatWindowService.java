/*
 * Polls every 500 ms on a Timer thread and shows or removes the floating window. The window is
 * removed when the "floatwindowflag" preference is 0 or when this app is in the foreground, and
 * shown otherwise. Window changes are posted to a Handler so they run on the main thread rather
 * than the timer thread.
 */
package com.belrerel.yanwenzi.common.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.floatwindow.FloatWindowManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时检查并显示或隐藏悬浮窗
 * 
 */
public class FloatWindowService extends Service {

	private Timer timer;

	private Handler handler;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public FloatWindowService() {
		// Built in the constructor, which runs on the main thread, so posted window changes run
		// there.
		handler = new Handler();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Repeated starts reuse the existing timer, so only one check loop runs per service
		// instance.
		if (timer == null) {
			timer = new Timer();
			timer.scheduleAtFixedRate(new CheckWindowTask(), 0, 500);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	class CheckWindowTask extends TimerTask {
		@Override
		public void run() {
			// Any exception is swallowed so it cannot escape run(), which would end the Timer
			// thread and stop all later checks.
			try {
				// MODE_MULTI_PROCESS rereads the file on each call, so a flag written from another
				// process is picked up; a missing flag counts as 1, leaving the window enabled.
				SharedPreferences sp = getSharedPreferences("sp_flowwindow",
						Context.MODE_MULTI_PROCESS);
				int floatwindowflag = sp.getInt("floatwindowflag", 1);
				if (floatwindowflag == 0) {
					if (FloatWindowManager.isShowing()) {
						if (handler != null)
							handler.post(new Runnable() {
								public void run() {
									FloatWindowManager.remove(MyApplication.getInstance());
								}
							});
					}
				}
				else if (isAppInForeground(FloatWindowService.this)) {
					if (FloatWindowManager.isShowing()) {
						if (handler != null)
							handler.post(new Runnable() {
								public void run() {
									FloatWindowManager.remove(MyApplication.getInstance());
								}
							});
					}
				}
				else {
					if (!FloatWindowManager.isShowing()) {
						if (!isAppInForeground(FloatWindowService.this)) {
							handler.post(new Runnable() {
								public void run() {
									FloatWindowManager.show(MyApplication.getInstance());
								}
							});
						}
					}
				}

			} catch (Exception e) {
			}
		}
	}

	// 应用程序是否处于前端
	private boolean isAppInForeground(Context context) {
		if (context != null) {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningAppProcessInfo> apps = am.getRunningAppProcesses();
			for (RunningAppProcessInfo app : apps) {
				// Matches the process named after the package and counts it only at foreground
				// importance.
				if (app.processName.equals(context.getPackageName())) {
					if (app.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
		// Cleared so a later start creates a fresh timer.
		timer = null;
	}

}
