/*
 * Copies an input stream into a file stream, closing both, and launches an installed app by its
 * package name.
 */
package com.belrerel.yanwenzi.common.util;

import android.content.Context;
import android.content.Intent;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

	/* 复制全部字节后关闭两个流 */
	public static void copyStream(InputStream in, FileOutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int count;
			// read returns -1 only at the end of the stream, and each write copies just count
			// bytes, so a short final chunk is written exactly.
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.flush();
		} finally {
			in.close();
			out.close();
		}
	}

	/* 启动已安装的应用 */
	public static void openApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// There is no launch intent for a package that is absent or has no launcher activity, and
		// then nothing happens.
		if (intent != null) {
			// NEW_TASK is needed to start an activity from a Context that is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
