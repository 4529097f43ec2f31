/*
 * Copies ad-style intent extras into the names the parent download service reads, then delegates
 * to it.
 */
package com.belrerel.yanwenzi.common.service;

import android.content.Intent;

/**
 * 下载广告应用（横幅、开屏、壁纸和悬浮窗广告）：附加参数 PKG、NAME、URL、ICON，
 * 下载、通知栏进度和安装同 ApkDownloadService
 */
public class DownloadApkService extends ApkDownloadService {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Remapping happens only when NAME is present; a null intent or other extras pass through
		// unchanged, and ICON is not copied.
		if (intent != null && intent.hasExtra("NAME")) {
			intent.putExtra("appName", intent.getStringExtra("NAME"));
			intent.putExtra("appPkgName", intent.getStringExtra("PKG"));
			intent.putExtra("appUrl", intent.getStringExtra("URL"));
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
