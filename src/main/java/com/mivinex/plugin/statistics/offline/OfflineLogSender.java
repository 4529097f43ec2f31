/*
 * Sends the statistics logs cached in StatConfig.cacheDir, one file each, by HttpUtils.post to
 * StatConfig.serverUrl + "/mivinex/report.do", and deletes each file the server accepts. Runs on
 * its own thread, holding StatConfig.lock, and does nothing while the network is down.
 */
package com.mivinex.plugin.statistics.offline;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import android.content.Context;

import com.mivinex.plugin.statistics.common.DeviceUtils;
import com.mivinex.plugin.statistics.common.HttpUtils;
import com.mivinex.plugin.statistics.common.StatConfig;

public class OfflineLogSender extends Thread {

	private final Context context;

	public OfflineLogSender(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		if (!DeviceUtils.isNetworkAvailable(context)) {
			return;
		}
		synchronized (StatConfig.lock) {
			File[] logs = new File(StatConfig.cacheDir).listFiles();
			if (logs == null) {
				return;
			}
			for (File log : logs) {
				try {
					String content = read(log);
					if (content.length() == 0 || HttpUtils.post(
							StatConfig.serverUrl + "/mivinex/report.do", content).isSuccess()) {
						log.delete();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static String read(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int read; (read = in.read(buffer)) != -1;) {
				out.write(buffer, 0, read);
			}
			return out.toString();
		} finally {
			in.close();
		}
	}
}
