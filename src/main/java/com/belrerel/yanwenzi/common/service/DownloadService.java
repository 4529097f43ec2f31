/*
 * Downloads app packages into the download directory and installs them, driven by start intents
 * whose "type" extra picks download (0) or pause. Each download stores an xUtils handler in
 * downloadTasks under its app id. It reports progress through a notification and
 * "downloadingaction" broadcasts. When it finishes, it installs the file, clears its DownloadDao
 * record and stops the service. The request fields (downloadUrl, appId, appName, packageName,
 * startId) persist across start calls, so an intent missing an extra reuses the value from the
 * previous request.
 */
package com.belrerel.yanwenzi.common.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.activity.main.GamelistActivity;
import com.belrerel.yanwenzi.business.user.DownloadDao;
import com.belrerel.yanwenzi.common.config.AppConstants;
import com.belrerel.yanwenzi.common.util.ApkInstaller;
import com.belrerel.yanwenzi.common.util.StringUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 负责下载文件
 * 
 */
public class DownloadService extends Service {

	public NotificationManager notificationManager;
	public final int notificationBaseId = 123;
	/**
	 * Holds only the most recently started handler; each download overwrites it, so per-app
	 * handlers are found through downloadTasks.
	 */
	HttpHandler<File> downloadTask;
	/**
	 * Maps app id to its running handler; pauseDownload removes and cancels an entry, and every
	 * finishing callback removes its own.
	 */
	private final Map<String, HttpHandler<File>> downloadTasks = new HashMap<String, HttpHandler<File>>();
	private String downloadUrl;
	private String appId;
	private String appName;
	private String packageName;
	private int startId;
	private DownloadDao appInfoStore = DownloadDao.getInstance();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Bundle bundle = intent.getExtras();
		if (bundle.containsKey("type")) {
			int type = bundle.getInt("type");// 0表示下载，其他表示暂停
			if (type == 0) {
				if (bundle.containsKey("downurl"))
					downloadUrl = intent.getExtras().getString("downurl");
				if (bundle.containsKey("appid"))
					appId = intent.getExtras().getString("appid");
				if (bundle.containsKey("name"))
					appName = intent.getExtras().getString("name");
				if (bundle.containsKey("packagename"))
					packageName = intent.getExtras().getString("packagename");
				// Kept so callbacks can stop with the latest start id; stopSelf(int) stops the
				// service only when no newer start request has arrived since that id.
				this.startId = startId;
				startDownload(appId, appName, packageName, downloadUrl, this.startId);
			} else {
				if (bundle.containsKey("appid"))
					appId = intent.getExtras().getString("appid");
				pauseDownload();
			}
		}
		// If the process is killed, the system restarts the service and redelivers this intent,
		// repeating the last request.
		return START_REDELIVER_INTENT;
	}

	/**
	 * 开始下载
	 */
	private void startDownload(final String appId, final String appName, final String packageName, String url, final int state) {
		// The package name becomes the file name with dots replaced by underscores
		// (com.example.app gives com_example_app.apk), so a null name or one holding a path
		// separator is rejected before any request is made.
		if (!isPlainFileName(packageName)) {
			Toast.makeText(getApplicationContext(), "下载失败，请重试~", Toast.LENGTH_SHORT).show();
			stopSelf(this.startId);
			return;
		}
		HttpUtils http = new HttpUtils();
		downloadTask = http.download(url, AppConstants.DOWNLOAD_DIR + "/" + packageName.replace(".", "_") + ".apk", true, true, new RequestCallBack<File>() {

			@Override
			public void onStart() {
				Toast.makeText(getApplicationContext(), "开始下载：" + appName, Toast.LENGTH_SHORT).show();
				// The start id passed in as state is what gets stored with the download record.
				appInfoStore.insertDownload(appId, state);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// Multiplies before dividing so whole percentages come out, e.g. 3,500 of 10,000
				// bytes gives 35 rather than 0.
				int progress = (int) (current * 100L / total);
				Intent mintent = new Intent(getApplicationContext(), GamelistActivity.class);
				PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, mintent, 0);
				Notification.Builder builder = new Notification.Builder(
						DownloadService.this);
				builder.setContentTitle("正在为您下载:" + appName);
				builder.setContentText("已完成:" + progress + "%");
				builder.setSmallIcon(R.drawable.attention_icon);
				builder.setWhen(System.currentTimeMillis());
				builder.setContentIntent(pi);
				Notification notification = builder.getNotification();

				// 下载的通知使用appid+2000来作为通知id
				int apId = Integer.parseInt(appId) + 2000;
				// Each update reposts under the same id, replacing the previous notification;
				// appId must be a decimal integer or parseInt throws.
				notificationManager.notify(apId, notification);
				Intent intent = new Intent();
				intent.setAction("downloadingaction");
				intent.putExtra("appid", appId);
				intent.putExtra("progress", progress);
				// Progress is broadcast only while DownloadDao still holds a record for this app,
				// which onSuccess deletes.
				if (!StringUtil.isEmpty(DownloadDao.getInstance().queryDownload(appId).getAppid())) {
					sendBroadcast(intent);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				Notification notification = new Notification();
				File file = new File(AppConstants.DOWNLOAD_DIR + "/" + packageName.replace(".", "_") + ".apk");
				Intent intent = new Intent();
				intent.setAction("downloadedaction");
				intent.putExtra("appid", appId);
				sendBroadcast(intent);
				// The finished broadcast goes out even if the file is missing; only an existing
				// file clears the progress notification and is installed.
				if (file.exists()) {
					int apId = Integer.parseInt(appId) + 2000;
					notificationManager.cancel(apId);
					ApkInstaller.install(getApplicationContext(), file);
				}
				appInfoStore.deleteDownload(appId);
				downloadTasks.remove(appId);
				stopSelf(DownloadService.this.startId);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// This message text is treated as an already complete download, so the existing
				// file is installed instead of showing the failure toast.
				if (msg.equals("maybe the file has downloaded completely")) {
					File file = new File(AppConstants.DOWNLOAD_DIR + "/" + packageName.replace(".", "_") + ".apk");
					if (file.exists()) {
						ApkInstaller.install(getApplicationContext(), file);
					}
				} else {
					Toast.makeText(getApplicationContext(), "下载失败，请重试~", Toast.LENGTH_SHORT).show();
				}
				// Both outcomes remove the entry, so a later pause for this id finds nothing to
				// cancel.
				downloadTasks.remove(appId);
				stopSelf(DownloadService.this.startId);
			}

		});
		// Registered after download() returns; a second start for the same id replaces the stored
		// handler.
		downloadTasks.put(appId, downloadTask);
	}

	/**
	 * 包名只能作为下载目录中的文件名，不能包含路径分隔符
	 */
	private static boolean isPlainFileName(String name) {
		// Checks both '/' and the platform separator, since the two differ on systems that use
		// '\'.
		return name != null && name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0;
	}

	/**
	 * 暂停下载
	 */
	private void pauseDownload() {
		// Uses the shared appId field, set from the pause intent or left over from the previous
		// request.
		HttpHandler<File> task = downloadTasks.remove(appId);
		if (task != null) {
			task.cancel();
			Intent intent = new Intent();
			intent.setAction("downloadpauseaction");
			intent.putExtra("appid", appId);
			sendBroadcast(intent);
		}
		// stopSelf() without an id stops regardless of pending start ids, so it runs only when no
		// download is tracked.
		if (downloadTasks.isEmpty()) {
			stopSelf();
		}
	}

}
