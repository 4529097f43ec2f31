/*
 * Base class for sliding-menu activities: on creation it stores the clipboard and notification
 * services and the version code, and makes sure the app's cache directory exists. It also reports
 * resume and pause to Umeng analytics.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;

import com.belrerel.yanwenzi.api2.ExpressionApi;
import com.belrerel.yanwenzi.business.service.ExpressionService;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.config.AppConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 侧滑菜单Activity基类
 * 
 */
public class BaseThemedActivity extends com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity {


	static ClipboardManager clipboardManager;
	// 通知管理器
	public NotificationManager notificationManager;
	// 业务管理器
	public static ExpressionService businessManager = ExpressionService
			.getInstance();
	private static ExpressionApi cacheManager = ExpressionApi
			.getInstance();
	// 通知ID
	public final int notificationId = 9384;

	public int appMode = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The static clipboard is reassigned by each instance from the application context.
		clipboardManager = (ClipboardManager) MyApplication.getInstance()
				.getSystemService(
						MyApplication.getInstance().CLIPBOARD_SERVICE);
		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		appMode = MyApplication.getInstance().getVersionCode();
		// Runs on every creation so the directory is recreated if it was deleted while the app was
		// away.
		createCacheDirectory();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * mkdirs also creates any missing parent folders; an existing directory is left alone, and the
	 * boolean result is not checked.
	 */
	public void createCacheDirectory() {
		File file = new File(AppConfig.appDir);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

}
