/*
 * Base class for activities built on the sliding-menu parent. onCreate stores the clipboard in a
 * static field, gets the notification manager, copies the app mode and makes sure the cache
 * directory exists. The lifecycle methods report to MobclickAgent and TestinAgent. Unlike
 * BaseActivity, it never calls LorvatecMonitorAgent.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;

import com.belrerel.yanwenzi.api2.ExpressionApi;
import com.belrerel.yanwenzi.business.feedback.AdRequester;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.config.AppConstants;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * app的activity基类
 */

public class BaseSlidingActivity extends com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity {
	static ClipboardManager clipboard;
	public NotificationManager notificationManager;
	public final int notificationId = 9384;

	public int appMode = 1;

	public static AdRequester dataStore = AdRequester.getInstance();

	private static ExpressionApi serviceLocator = ExpressionApi.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clipboard = (ClipboardManager) MyApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		appMode = MyApplication.getInstance().getVersionCode();
		createCacheDir();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		TestinAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		TestinAgent.onStop(this);
	}

	/**
	 * 创建缓存目录
	 */
	public void createCacheDir() {
		// mkdirs also creates missing parent directories, and nothing is done when the path
		// already exists.
		File file = new File(AppConstants.cacheDir);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
}
