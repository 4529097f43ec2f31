/*
 * Holds the process-wide application object. It registers social-sharing credentials when
 * constructed and publishes itself through a static instance on creation. It then initialises
 * device info, utility, sharing and analytics libraries. It keeps a list of live activities so
 * exitApp can finish them before ending the process, and it offers package queries for the app's
 * version and for marking which listed apps are downloaded or installed.
 */
package com.belrerel.yanwenzi.common.application;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.blankj.utilcode.util.Utils;
import com.belrerel.yanwenzi.business.DeviceInfo;
import com.belrerel.yanwenzi.business.model.AppModel;
import com.belrerel.yanwenzi.common.config.AppConfig;
import com.belrerel.yanwenzi.common.config.AppConstants;
import com.belrerel.yanwenzi.common.util.Logger;
import com.belrerel.yanwenzi.common.util.PrefsUtil;
import com.belrerel.yanwenzi.common.util.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application {

	{
		// Runs in an instance initializer, so the sharing credentials are set before onCreate and
		// before any sharing call.
		PlatformConfig.setWeixin(AppConstants.weixinAppId, AppConstants.weixinAppSecret);
		PlatformConfig.setQQZone(AppConstants.qqAppId, AppConstants.qqAppKey);
	}

	// 所有的Activity
	private List<Activity> activities = new LinkedList<Activity>();
	/**
	 * Set in onCreate; getInstance returns null if it is called before the framework creates the
	 * application.
	 */
	private static MyApplication instance;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Assigned first so that code reached from the initialisation calls below can already use
		// getInstance.
		instance = this;

		Logger.debug("initTest", "onCreate: 1");
		DeviceInfo.collectDeviceInfo(this);

		Config.DEBUG = false;
		Config.isJumptoAppStore = true;
		Utils.init(instance);
		UMShareAPI.get(this);
		MobclickAgent.setDebugMode(false);

		if (PrefsUtil.getInt(this, "sp_key_yg_switch", 1) == 1) {
		}
	}

	public String getVersionName() {
		PackageManager packageManager = this.getPackageManager();
		PackageInfo packInfo;
		// Stays null when the package lookup fails.
		String version = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public int getVersionCode() {
		// Defaults to 1 when the lookup fails, so callers always get a number.
		int version = 1;
		try {
			version = this
					.getApplicationContext()
					.getPackageManager()
					.getPackageInfo(
							this.getApplicationContext().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	/**
	 * Marks each model in place and returns a new list of the same objects in the same order. An
	 * app counts as downloaded when a file named after its package, with dots replaced by
	 * underscores (com.a.b becomes com_a_b.apk in the download directory), exists and its byte
	 * length equals the model's size. It counts as installed when its package name matches any
	 * installed package. Models with an empty package name pass through unmarked.
	 */
	public List<AppModel> attachAppStatus(List<AppModel> list) {
		List<AppModel> result = new ArrayList<AppModel>();

		PackageManager packageManager = this.getPackageManager();
		// Fetched once before the loop, so every model is compared against the same snapshot
		// instead of querying per model.
		List<PackageInfo> packInfos = packageManager.getInstalledPackages(0);
		AppModel t = null;
		for (int i = 0; i < list.size(); i++) {
			t = list.get(i);
			
			if (!StringUtils.isEmpty(t.getPackagename())) {
				File f = new File(AppConfig.downloadDir + "/" + list.get(i).getPackagename().replace(".", "_") + ".apk");
				if (f.exists() && f.length() == list.get(i).getSize()) {
					t.setDownloadflag(1);
				}
				for (int j = 0; j < packInfos.size(); j++) {
					if (t.getPackagename().equals(packInfos.get(j).packageName)) {
						t.setInstallflag(1);
						break;
					}
				}
			}
			result.add(t);
		}

		return result;
	}

	/**
	 * 添加Activity到容器中
	 * 
	 * @param activity
	 */
	public void registerActivity(Activity activity) {
		// Drops activities that are already finishing before adding the new one, so the list does
		// not keep closing screens.
		Iterator<Activity> it = activities.iterator();
		while (it.hasNext()) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		activities.add(activity);
	}

	/**
	 * 遍历所有Activity并finish
	 */
	public void exitApp() {
		// Finishes every registered activity; System.exit then ends the process whatever the
		// activities do.
		for (Activity activity : activities) {
			activity.finish();
		}

		try {
			boolean enabled = AppConfig.enabled;
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.exit(0);
	}
}
