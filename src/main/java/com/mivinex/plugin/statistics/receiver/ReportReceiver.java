/*
 * Every broadcast received starts a new daemon OfflineLogSender thread with the received context.
 * Unlike ReportService, it does not check whether one is already running.
 */
package com.mivinex.plugin.statistics.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivinex.plugin.statistics.offline.OfflineLogSender;

public class ReportReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Thread worker = new OfflineLogSender(context);
		worker.setDaemon(true);
		worker.start();
	}
}
