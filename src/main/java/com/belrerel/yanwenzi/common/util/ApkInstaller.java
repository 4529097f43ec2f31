/*
 * Opens the system package installer for an APK file.
 */
package com.belrerel.yanwenzi.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ApkInstaller {

	/* 打开系统安装界面 */
	public static void install(Context context, File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Needed because callers may pass a non-Activity context, which requires a new task to
		// start an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
