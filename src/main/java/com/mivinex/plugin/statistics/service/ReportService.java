/*
 * Long-running service that keeps one OfflineLogSender thread alive and can schedule a repeating
 * wake-up alarm. Each start command starts the sender if none is running, and START_STICKY asks
 * the system to restart the service after it is killed. Under report policy 2, triggerScheduling
 * reads the interval from per-app preferences and sets an alarm broadcasting
 * StatisticsAgent.getPeriodKey.
 */
package com.mivinex.plugin.statistics.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mivinex.plugin.statistics.StatisticsAgent;
import com.mivinex.plugin.statistics.offline.OfflineLogSender;
import com.mivinex.plugin.statistics.common.DeviceUtils;

public class ReportService extends Service {
	private Context context;
	private int intervalSeconds;
	private SharedPreferences preferences;
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
	private AlarmManager alarmManager;
	private PendingIntent pendingIntent;
	private IBinder binder;
	private Thread worker;

	public class LocalBinder extends Binder {
		ReportService service;

		public SharedPreferences.OnSharedPreferenceChangeListener getPreferenceListener() {
			return service.preferenceListener;
		}

		public void triggerScheduling() {
			// Scheduling happens only when getReportPolicy returns 2.
			if (2 == DeviceUtils.getReportPolicy(service)) {
				service.scheduleFromSettings();
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		// Same file name as DeviceUtils.getPreferences, so both read the same settings.
		preferences = context.getSharedPreferences(
				"mivinex_agent_online_setting_"
						+ DeviceUtils.getTopPackageName(ReportService.this),
				Context.MODE_PRIVATE);
		preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
	}

	/**
	 * 设置定时任务
	 */
	private void scheduleFromSettings() {
		try {
			String id = preferences.getString("report_interval_time", "");
			// The interval must be a non-empty, all-digit string. Values too large for an int
			// throw and are caught below.
			if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)) {
				intervalSeconds = Integer.valueOf(id);
				// Zero disables scheduling; 30 is raised to the 60-second minimum, while 300 is
				// kept as is.
				if (intervalSeconds > 0) {
					// 最小1分钟
					if (intervalSeconds < 60) {
						scheduleAlarm(60);
					} else {
						scheduleAlarm(intervalSeconds);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 系统时钟定时任务
	 * 
	 * @param seconds
	 *            秒
	 */
	private void scheduleAlarm(int seconds) {
		try {
			if (alarmManager == null) {
				alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			}
			// Cancels the previous alarm, so rescheduling replaces it rather than adding a second
			// one.
			if (pendingIntent != null) {
				alarmManager.cancel(pendingIntent);
			}
			Intent ri = new Intent();
			ri.setAction(StatisticsAgent.getPeriodKey(this));
			// The alarm broadcasts this intent. ELAPSED_REALTIME_WAKEUP fires first right away,
			// then every seconds*1000 ms, so 60 gives 60000.
			pendingIntent = PendingIntent.getBroadcast(this, 0, ri,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// 无论设备是否休眠，从休眠中重新唤醒开始，定时器到期后发送广播去执行任务
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime(), seconds * 1000,
					pendingIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning false means onRebind is not called when clients bind again.
		return false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startWorker();
		return START_STICKY;
	}

	private synchronized void startWorker() {
		// synchronized plus the isAlive check keep at most one sender thread running per service
		// instance.
		if (worker == null || !worker.isAlive()) {
			worker = new OfflineLogSender(context);
			worker.setDaemon(true);
			worker.start();
		}
	}
}
