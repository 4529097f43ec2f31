/*
 * Manages downloaded APKs under one directory, with each app's file path derived from its name.
 * downloadApk fetches into a .tmp file on a new thread and renames it to .apk only after the whole
 * body has been copied. isTempDownloaded and isApkDownloaded can therefore tell a partial or
 * failed download from a finished one. After the rename it opens the installer.
 */
package com.belrerel.yanwenzi.common.util;

import android.content.Context;

import com.belrerel.yanwenzi.common.config.AppConfig;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/* 免广告任务的应用：下载到 AppConfig.downloadDir/<appName>.apk（下载中为 .apk.tmp），安装和打开 */
public class ApkUtil {

	/**
	 * appName is used directly as the file name, so two apps with the same name share one file.
	 */
	private static File apkFile(String appName) {
		return new File(AppConfig.downloadDir, appName + ".apk");
	}

	private static File tempFile(String appName) {
		return new File(AppConfig.downloadDir, appName + ".apk.tmp");
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		return NetworkUtil2.isAppInstalled(context, packageName);
	}

	public static void openApp(Context context, String packageName) {
		StreamUtil.openApp(context, packageName);
	}

	public static boolean isApkDownloaded(Context context, String appName) {
		return apkFile(appName).exists();
	}

	public static boolean isTempDownloaded(Context context, String appName) {
		return tempFile(appName).exists();
	}

	public static void installApk(Context context, String appName) {
		ApkInstaller.install(context, apkFile(appName));
	}

	public static void deleteApk(Context context, String appName) {
		apkFile(appName).delete();
	}

	/* 后台下载，完成后打开安装界面 */
	public static void downloadApk(final Context context, final String url, final String appName, String packageName,
			String iconUrl, final String statTag, boolean flag) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File temp = tempFile(appName);
				try {
					// Creates the download directory if it is missing; this is done before the
					// request so the temp file can be opened.
					temp.getParentFile().mkdirs();
					Response response = ConnectionUtil.client.newCall(new Request.Builder().url(url).build()).execute();
					// On an HTTP error the body is closed and nothing is written, so no .tmp file
					// is created.
					if (!response.isSuccessful()) {
						response.body().close();
						return;
					}
					InputStream in = response.body().byteStream();
					StreamUtil.copyStream(in, new FileOutputStream(temp));
					// Install runs only if the rename succeeds; otherwise the finished .tmp file
					// stays in place.
					if (temp.renameTo(apkFile(appName))) {
						LogUtil.info(statTag, "downloaded " + appName);
						installApk(context, appName);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
