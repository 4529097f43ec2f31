/*
 * Watches for the user being outside this app with the screen unlocked, then logs an analytics
 * event, clears the "showadflag" preference and stops. A daemon Timer runs the check off the main
 * thread and posts to a Handler, which does the work on the main thread and cancels the timer.
 */
package com.belrerel.yanwenzi.common.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.belrerel.yanwenzi.common.util.PrefUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时检查前台应用，不在本应用时记录事件并重置广告标记
 * 
 */
public class ShowAdService extends Service {

	private Handler handler;

	private Timer timer;
	private TimerTask checkTask;
	private int startId;

	private final int MSG_SHOW_AD = 0x00010101;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initHandler();
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		this.startId = startId;
		checkTask = new TimerTask() {
			@Override
			public void run() {
				// Short-circuit order means the top package is queried only while the screen is
				// unlocked.
				if (!isKeyguardLocked()
						&& getTopPackageName() != null
						&& !getTopPackageName().equals("com.belrerel.yanwenzi")) {
					handler.sendEmptyMessage(MSG_SHOW_AD);
				}
			}
		};
		// Each start cancels the previous timer, restarting the 15-minute wait.
		if (timer != null) {
			timer.cancel();
		}
		// Daemon, so the timer thread never keeps the process alive by itself.
		timer = new Timer(true);
		timer.schedule(checkTask, 15 * 60 * 1000, 5 * 60 * 1000);// 15分钟以后每隔五分钟检查一次
		return super.onStartCommand(intent, flags, startId);
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SHOW_AD:
					MobclickAgent.onEvent(getApplicationContext(), "servicead");
					PrefUtil.putInt(
							getApplicationContext(),
							"showadflag", 0);
					// Stops only if this is the latest start id; cancelling the timer ends the
					// checks either way.
					stopSelf(startId);
					timer.cancel();
					break;
				}
			}
		};
	}

	/**
	 * 获取正在运行的任务最上层的包名
	 */
	private String getTopPackageName() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Asks for one task and reads the first entry, the task currently on top.
		List<RunningTaskInfo> task = am.getRunningTasks(1);
		ComponentName cn = task.get(0).topActivity;
		return cn.getPackageName();
	}

	/**
	 * 判断 是否是锁屏状态
	 */
	private boolean isKeyguardLocked() {
		KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		return km.inKeyguardRestrictedInputMode();
	}

}
