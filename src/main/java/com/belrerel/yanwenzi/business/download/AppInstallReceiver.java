/*
 * Handles the system's package broadcasts. When any package other than com.belrerel.yanwenzi is
 * installed, it rebroadcasts the package name under the custom action "app_installed_mw". If the
 * package matches the sign-in manager's inner ad, it also reports an ad event. It then clears the
 * download notification whose id DownloadRecordStore keeps under that package name. Removals and
 * replacements are only logged.
 */
package com.belrerel.yanwenzi.business.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrerel.yanwenzi.business.helper.SignInManager;
import com.belrerel.yanwenzi.business.model.InnerAdModel;
import com.belrerel.yanwenzi.common.util.AppInfoUtil;
import com.belrerel.yanwenzi.common.util.HttpClientUtil;
import com.belrerel.yanwenzi.common.util.LogUtil;

public class AppInstallReceiver extends BroadcastReceiver {

	private static final String LOG_TAG = AppInstallReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		// For package broadcasts the data is a package: URI, so the scheme-specific part is the
		// bare package name.
		String packageName = intent.getData().getSchemeSpecificPart();
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
			if (!"com.belrerel.yanwenzi".equals(packageName)) {
				//apk安装完成广播接收
				LogUtil.info(LOG_TAG, "安装成功" + packageName);

				Intent packageIntent = new Intent();
				packageIntent.setAction("app_installed_mw");
				packageIntent.putExtra("packageName", packageName);
				context.sendBroadcast(packageIntent);

				if(packageName.equals(SignInManager.getInstance().innerAd.getPkgName())) {
					// The report runs on its own thread, and innerAd is read again inside run, so
					// it uses whatever ad the manager holds when the thread starts.
					new Thread(new Runnable() {
						@Override
						public void run() {
							InnerAdModel ad = SignInManager.getInstance().innerAd;
							HttpClientUtil.reportAdEvent(ad.getPkgName(), ad.getId(), 4);
						}
					}).start();
				}
			}
		} else if(action.equals(Intent.ACTION_PACKAGE_REMOVED)){
			//apk安装卸载广播接收
			LogUtil.info(LOG_TAG, "卸载成功：" + packageName);
		} else if(action.equals(Intent.ACTION_PACKAGE_REPLACED)){
			LogUtil.info(LOG_TAG, "替换成功：" + packageName);
		}

		if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
			String appName = AppInfoUtil.getAppName(context, packageName);
			LogUtil.info(LOG_TAG, "INSALL APP " + appName);

			if (!"com.belrerel.yanwenzi".equals(packageName)) {
				DownloadRecordStore drs = new DownloadRecordStore(context);
				int notifyId = drs.getValue(packageName);
				// getValue returns 0 both when the key is absent and when the read fails, so only
				// a positive id means a notification was recorded.
				if (notifyId > 0) {

					// The key is removed before the notification is cancelled, so a later install
					// of the same package finds no id and cancels nothing.
					drs.removeKey(packageName);

					NotificationHelper.cancelNotification(context, notifyId);

					if (appName != null && !appName.equals("")) {
						LogUtil.info(LOG_TAG, "delShortcut " + appName);
					}

					// The store is closed on both branches because each receive opens a new one.
					drs.close();

				} else {

					drs.close();
				}
			}
		}
	}
}
