/*
 * Runs a task screen where the user installs a listed app and then presses an action button to
 * earn the no-ad state. The entries come from the static appList, which this class never assigns.
 * bindCurrentApp shows the entry at currentPosition, and the change button cycles through the
 * entries. Tapping the state text starts a download and stores the entry's JSON and start time in
 * default SharedPreferences. Progress returns through DownloadStateReceiver broadcasts (adType 0
 * or 6) or a listener object (adType 1). When POINT_APP_FINISH is true, the app card hides and the
 * action button, which rereads the stored JSON, is enabled.
 */
package com.belrerel.yanwenzi.business.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.BaseActivity;
import com.belrerel.yanwenzi.business.activity.main.NoAdGuideActivity;
import com.belrerel.yanwenzi.business.EventTracker;
import com.belrerel.yanwenzi.business.AppUtil;
import com.belrerel.yanwenzi.business.download.DownloadManager;
import com.belrerel.yanwenzi.business.main.helper.ImageLoader;
import com.belrerel.yanwenzi.common.util.AppInstallUtils;
import com.belrerel.yanwenzi.common.util.Logger;
import com.belrerel.yanwenzi.common.util.ToastUtil;
import com.wifi.net.os.d_2;
import com.wifi.net.os.df.AppSummaryObjectList;
import com.wifi.net.os.df.b;
import com.wifi.net.os.df.c;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoAdActivity extends BaseActivity {

	private static final String TAG = NoAdActivity.class.getName();

	/**
	 * Picks the download path: 0 and 6 use broadcasts and local downloads, and 1 uses the listener
	 * from registerDownloadListener. The action button overwrites it with the stored JSON's adId.
	 */
	public static int adType = 0;

	/**
	 * One hour in milliseconds: 1 * 60 * 60 * 1000 = 3,600,000.
	 */
	public static long adCacheInterval = 1 * 60 * 60 * 1000L;
	public static int completePercent = 70;
	/**
	 * 200 * 1024 * 1024 = 209,715,200 bytes, held as a long.
	 */
	public static long maxApkSize = 200 * 1024 * 1024L;

	/**
	 * Each entry needs index, appId, appName, pkgName, apkUrl, iconUrl, count and size, read with
	 * get*, so a missing key throws and ends bindCurrentApp early; slogan and guide1 to guide3 are
	 * optional.
	 */
	public static JSONArray appList;
	/**
	 * Indexed by the shown entry's index field when adType is 1 and the state text is tapped.
	 */
	public static AppSummaryObjectList appSummaryList;

	/**
	 * Position in appList of the shown entry; the change button wraps it back to 0 after the last
	 * entry.
	 */
	private int currentPosition;
	/**
	 * These fields mirror the shown entry and are refilled by bindCurrentApp; the action button
	 * also overwrites appId and pkgName from the stored JSON.
	 */
	private String appId;
	private int index;
	private String appName;
	private String pkgName;
	private String apkUrl;
	private String iconUrl;

	/**
	 * Set only for adType 1, and kept so onDestroy can pass the same object back through c.
	 */
	private b downloadListener;
	/**
	 * Stays null unless adType is 0 or 6 and the task was unfinished in onCreate; onDestroy checks
	 * for null.
	 */
	private DownloadStateReceiver downloadReceiver;
	/**
	 * Written by the icon thread, shown on the UI thread, and only the latest one is released in
	 * onDestroy.
	 */
	private Drawable iconDrawable;

	private RelativeLayout backLayout;
	private ImageView backButton;

	private ImageView iconView;
	private TextView nameView;
	private TextView downloadCountView;
	private TextView sizeView;
	private TextView sloganView;
	private LinearLayout appLayout;
	private RelativeLayout percentLayout;
	private ProgressBar progressBar;
	private TextView percentText;
	private TextView stateText;
	private LinearLayout changeLayout;
	private TextView actionButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_ad);
		com.wifi.net.a_2.a(this).a("YOUR_APP_ID", "YOUR_APP_SECRET");
		// initViews must run first, because showGuide and bindCurrentApp write into the views it
		// looks up. No listener is needed once the task is finished, since the app card is hidden.
		initViews();
		showGuide();
		boolean isFinished = isAppFinished(NoAdActivity.this);
		if (!isFinished) {
			registerDownloadListener();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adType 1 listener can set the flag after onCreate, so each resume rechecks it and
		// switches to the same activation layout that showGuide uses.
		boolean isFinished = isAppFinished(NoAdActivity.this);
		if (isFinished) {
			appLayout.setVisibility(View.GONE);
			actionButton.setEnabled(true);
			actionButton.setBackgroundResource(R.drawable.bg_btn_no_add_n);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (downloadReceiver != null) {
			// registerDownloadListener assigns the receiver before its own guarded register call,
			// so it may be non-null yet unregistered; the catch absorbs the resulting exception.
			try {
				unregisterReceiver(downloadReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (downloadListener != null) {
			c.a(NoAdActivity.this).b(downloadListener);
		}
		try {
			AppUtil.releaseDrawable(iconDrawable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initViews() {

		backLayout = (RelativeLayout) findViewById(R.id.layout_back);
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NoAdActivity.this.finish();
			}
		});

		iconView = (ImageView) findViewById(R.id.no_ad_active_icon);
		nameView = (TextView) findViewById(R.id.no_ad_active_name);
		downloadCountView = (TextView) findViewById(R.id.no_ad_active_downloadcount);
		sizeView = (TextView) findViewById(R.id.no_ad_active_size);
		sloganView = (TextView) findViewById(R.id.no_ad_active_slogan);
		appLayout = (LinearLayout) findViewById(R.id.layout_app);
		percentLayout = (RelativeLayout) findViewById(R.id.rlyt_percent);
		// Kept hidden until a progress update shows it.
		percentLayout.setVisibility(View.GONE);
		progressBar = (ProgressBar) findViewById(R.id.pb_percent);
		percentText = (TextView) findViewById(R.id.tv_percent);
		stateText = (TextView) findViewById(R.id.tv_no_ad_active_state);

		stateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Comparing the stored JSON with this entry's toString tells whether this entry is
				// the one already started. Before any download the stored value is "", so the
				// first tap takes the new-download branch.
				String downloadInfo = getDownloadInfo(NoAdActivity.this);
				String appJson = appList.optJSONObject(currentPosition).toString();
				if (NoAdActivity.adType == 0 || NoAdActivity.adType == 6) {
					if (downloadInfo.equals(appJson)) {
						// Priority is to open an installed app, then install a downloaded APK,
						// then refuse on a missing URL, name or package, and only then download.
						if (AppInstallUtils.isAppInstalled(NoAdActivity.this, pkgName)) {
							AppInstallUtils.openApp(NoAdActivity.this, pkgName);
						} else if (AppInstallUtils.isApkDownloaded(NoAdActivity.this, appName)) {
							AppInstallUtils.installApk(NoAdActivity.this, appName);
						} else if (apkUrl == null || apkUrl.equals("")) {
							ToastUtil.show(NoAdActivity.this, "未获取下载地址");
						} else if (appName == null || appName.equals("") || pkgName == null
								|| pkgName.equals("")) {
							ToastUtil.show(NoAdActivity.this, "名称或包名不存在");
						} else {
							// The change button is hidden before downloading, so the shown entry
							// cannot switch mid-download.
							changeLayout.setEnabled(false);
							changeLayout.setVisibility(View.GONE);
							AppInstallUtils.downloadApp(NoAdActivity.this, apkUrl, appName, pkgName, "",
									"APP_POINT_DOWN_", false);
							if (NoAdActivity.adType == 0) {
								AppInstallUtils.downloadApp(NoAdActivity.this, apkUrl, appName, pkgName, "",
										"APP_POINT_DOWN_", false);
							} else {
								AppInstallUtils.downloadApp(NoAdActivity.this, apkUrl, appName, pkgName, "",
										"APP_POINT_DOWN_", false);
							}
						}
					} else {
						if (apkUrl == null || apkUrl.equals("")) {
							ToastUtil.show(NoAdActivity.this, "未获取下载地址");
						} else if (appName == null || appName.equals("") || pkgName == null
								|| pkgName.equals("")) {
							ToastUtil.show(NoAdActivity.this, "名称或包名不存在");
						} else {
							DownloadManager downloadManager = new DownloadManager(NoAdActivity.this);
							// A task is added only when none exists for this name, so repeated
							// taps just restart the same task. The info and time are then saved,
							// so the next tap matches the stored entry.
							if (downloadManager.findTask(appName) == null) {
								downloadManager.addTask(appName, apkUrl, 0L, 1, "");
							}
							downloadManager.start();
							saveDownloadInfo(NoAdActivity.this, appJson);
							saveDownloadTime(NoAdActivity.this);
							changeLayout.setEnabled(false);
							changeLayout.setVisibility(View.GONE);
							if (NoAdActivity.adType == 0) {
								AppInstallUtils.downloadApp(NoAdActivity.this, apkUrl, appName, pkgName, "",
										"APP_POINT_DOWN_", false);
							} else {
								// For non-zero types the prefix carries adType, so 6 gives
								// "APP_POINT_DOWN_6_".
								AppInstallUtils.downloadApp(NoAdActivity.this, apkUrl, appName, pkgName, "",
										"APP_POINT_DOWN_" + NoAdActivity.adType + "_", false);
							}
						}
					}
				} else {
					// Other types download nothing here: they record the entry and time, and for
					// adType 1 they pass the summary at the entry's index to c.
					changeLayout.setEnabled(false);
					changeLayout.setVisibility(View.GONE);
					saveDownloadInfo(NoAdActivity.this, appJson);
					saveDownloadTime(NoAdActivity.this);
					if (NoAdActivity.adType == 1) {
						c.a(NoAdActivity.this).a(NoAdActivity.this, appSummaryList.get(index));
					}
				}
			}
		});

		changeLayout = (LinearLayout) findViewById(R.id.no_ad_active_change);
		// Switching needs at least two entries; a null list also hides the button.
		if (appList != null && appList.length() > 1) {
			changeLayout.setVisibility(View.VISIBLE);
			changeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventTracker.onEvent(NoAdActivity.this, "OPTIMIZE_ACTIVE_CHANCE_CLICK");
					// Disabled until bindCurrentApp finishes the icon, which enables it again, so
					// fast taps can't overlap binds.
					changeLayout.setEnabled(false);
					currentPosition++;
					// With 3 entries, position 2 becomes 3, which equals the length and resets to
					// 0.
					if (currentPosition == appList.length()) {
						currentPosition = 0;
					}
					bindCurrentApp();
				}
			});
		} else {
			changeLayout.setVisibility(View.GONE);
		}

		actionButton = (TextView) findViewById(R.id.tv_no_ad_action);
		// Enabled only when the finished flag is seen, by showGuide or onResume.
		actionButton.setEnabled(false);
		actionButton.setBackgroundResource(R.drawable.bg_btn_no_ad_unactive);

		actionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String downloadInfo = getDownloadInfo(NoAdActivity.this);
				try {
					// An empty stored value or a missing adId, appId, pkgName or guide2 key throws
					// JSONException, so the tap does nothing.
					JSONObject obj = new JSONObject(downloadInfo);
					adType = obj.getInt("adId");
					appId = obj.getString("appId");
					pkgName = obj.getString("pkgName");
					String guide2 = obj.getString("guide2");
					Logger.debug(TAG, "adId:" + adType + " pkgName:" + pkgName + " guide2:" + guide2);
					// Only adType 1 has an outcome here; other adId values just update the fields.
					switch (adType) {
					case 1:
						int POINT_YOUMI = (int) d_2.a(NoAdActivity.this).a();
						getDownloadTime(NoAdActivity.this);
						// Within 5 minutes (300,000 ms) of the saved time, success needs a
						// positive point value; otherwise the guide2 tip is shown. With a press
						// 120,000 ms after saving, the check applies. After 5 minutes, or with no
						// saved time (0), success is granted directly.
						if (System.currentTimeMillis() - getDownloadTime(NoAdActivity.this) < 5 * 60 * 1000L) {
							Logger.debug(TAG, "POINT_YOUMI = " + POINT_YOUMI);
							if (POINT_YOUMI > 0) {
								d_2.a(NoAdActivity.this).a(POINT_YOUMI);
								ToastUtil.show(NoAdActivity.this, "有米激活成功");
								NoAdActivity.setNoAdSuccess(NoAdActivity.this, true);
								// finish() only schedules closing, so the following startActivity
								// still launches the guide screen.
								NoAdActivity.this.finish();
								startActivity(new Intent(NoAdActivity.this, NoAdGuideActivity.class));
							} else if (guide2 != null && !guide2.equals("")) {
								String tips = "您还未完成任务哦，请打开下载的产品" + guide2 + "就可以啦！么么哒~";
								ToastUtil.show(NoAdActivity.this, tips);
								NoAdActivity.setNoAdSuccess(NoAdActivity.this, false);
							}
						} else {
							ToastUtil.show(NoAdActivity.this, "有米激活成功");
							NoAdActivity.setNoAdSuccess(NoAdActivity.this, true);
							NoAdActivity.this.finish();
							startActivity(new Intent(NoAdActivity.this, NoAdGuideActivity.class));
						}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 初始化引导界面
	private void showGuide() {
		// 判断是否激活完成
		boolean isFinished = isAppFinished(NoAdActivity.this);
		if (isFinished) {

			// The guide texts come from the stored entry, and empty fields fall back to defaults.
			// If parsing fails, the layout's own texts remain and the button is still enabled
			// below.
			String jsonStr = getDownloadInfo(NoAdActivity.this);
			try {
				JSONObject jsonObj = new JSONObject(jsonStr);
				String guide1 = jsonObj.optString("guide1");
				String guide2 = jsonObj.optString("guide2");
				String guide3 = jsonObj.optString("guide3");
				TextView guide1Tv = (TextView) findViewById(R.id.tv_guide_1);
				TextView guide2Tv = (TextView) findViewById(R.id.tv_guide_2);
				TextView guide3Tv = (TextView) findViewById(R.id.tv_guide_3);
				guide1Tv.setText("1." + ((guide1.equals("")) ? "安装并打开推荐应用" : guide1));
				guide2Tv.setText("2." + ((guide2.equals("")) ? "试用3分钟" : guide2));
				guide3Tv.setText("3." + ((guide3.equals("")) ? "返回本页面并点击“立即激活”按钮" : guide3));
			} catch (Exception e) {
				e.printStackTrace();
			}

			appLayout.setVisibility(View.GONE);
			actionButton.setEnabled(true);
			actionButton.setBackgroundResource(R.drawable.bg_btn_no_add_n);
		} else {
			// 激活流程初始化
			this.currentPosition = 0;
			bindCurrentApp();
		}
	}

	// 绑定应用信息
	private synchronized void bindCurrentApp() {
		// Any exception aborts the rest of the bind, leaving earlier views updated: a null
		// appList, a missing key, or a non-numeric appId in Integer.valueOf.
		try {
			JSONObject app = appList.getJSONObject(currentPosition);
			index = app.getInt("index");
			appId = app.getString("appId");
			appName = app.getString("appName");
			pkgName = app.getString("pkgName");
			apkUrl = app.getString("apkUrl");
			iconUrl = app.getString("iconUrl");
			String count = app.getString("count");
			long size = app.getLong("size");
			String slogan = app.optString("slogan");
			String guide1 = app.optString("guide1");
			String guide2 = app.optString("guide2");
			String guide3 = app.optString("guide3");
			Logger.debug(TAG, currentPosition + "|" + index + "|" + appId + "|" + appName + "|" + pkgName + "|" + count
					+ "|" + size + "|" + guide1 + "|" + guide2 + "|" + guide3);
			Logger.debug(TAG, "apkUrl:" + apkUrl);
			Logger.debug(TAG, "iconUrl:" + iconUrl);

			nameView.setText(appName);
			sizeView.setText(AppUtil.formatSize(size));
			// An empty count hides the row; "1200" shows "1200人下载".
			if (count.equals("")) {
				downloadCountView.setVisibility(View.GONE);
			} else {
				downloadCountView.setVisibility(View.VISIBLE);
				downloadCountView.setText(count + "人下载");
			}
			sloganView.setText(slogan);
			if (iconUrl != null && !iconUrl.equals("")) {
				// The icon loads off the main thread, and both outcomes enable the change button
				// again on the UI thread. With no icon URL it is enabled at once.
				new Thread() {
					@Override
					public void run() {
						Bitmap bitmap = ImageLoader.loadBitmap(iconUrl, NoAdActivity.this);
						if (bitmap != null) {
							iconDrawable = new BitmapDrawable(getResources(), bitmap);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									iconView.setImageDrawable(iconDrawable);
									changeLayout.setEnabled(true);
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									iconView.setImageResource(R.drawable.ic_download_apk);
									changeLayout.setEnabled(true);
								}
							});
						}
					}
				}.start();
			} else {
				changeLayout.setEnabled(true);
			}

			TextView guide1Tv = (TextView) findViewById(R.id.tv_guide_1);
			TextView guide2Tv = (TextView) findViewById(R.id.tv_guide_2);
			TextView guide3Tv = (TextView) findViewById(R.id.tv_guide_3);
			guide1Tv.setText("1." + ((guide1.equals("")) ? "安装并打开推荐应用" : guide1));
			guide2Tv.setText("2." + ((guide2.equals("")) ? "试用3分钟" : guide2));
			// The third default here says "激活", while showGuide's says "立即激活".
			guide3Tv.setText("3." + ((guide3.equals("")) ? "返回本页面并点击“激活”按钮" : guide3));

			String downloadInfo = getDownloadInfo(NoAdActivity.this);
			// For adType 0, the stored entry gets a label from its real state: open, install,
			// continue download, or install now. For any other entry, a leftover APK under this
			// name is deleted and the label starts at "马上安装".
			if (NoAdActivity.adType == 0) {
				if (downloadInfo.equals(app.toString())) {
					if (AppInstallUtils.isAppInstalled(NoAdActivity.this, pkgName)) {
						stateText.setText("打开");
					} else if (AppInstallUtils.isApkDownloaded(NoAdActivity.this, appName)) {
						stateText.setText("安装");
					} else if (AppInstallUtils.isDownloadUnfinished(NoAdActivity.this, appName)) {
						stateText.setText("继续下载");
					} else {
						stateText.setText("马上安装");
					}
				} else {
					if (AppInstallUtils.isApkDownloaded(NoAdActivity.this, appName)) {
						AppInstallUtils.deleteApk(NoAdActivity.this, appName);
					}
					stateText.setText("马上安装");
				}
			} else {
				stateText.setText("马上安装");
			}

			// Only adType 0 reports that the entry was shown.
			if (NoAdActivity.adType == 0) {
				EventTracker.onAppEvent(NoAdActivity.this, appId,
						com.mivinex.plugin.statistics.common.g.a, com.mivinex.plugin.statistics.common.g.e);
				EventTracker.reportAd(Integer.valueOf(appId).intValue(), 1, 1);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 下载状态监听
	private void registerDownloadListener() {
		if (NoAdActivity.adType == 0 || NoAdActivity.adType == 6) {
			downloadReceiver = new DownloadStateReceiver();
			try {
				// This action string must match the one DownloadStateReceiver checks.
				registerReceiver(downloadReceiver, new IntentFilter(
						"com.mivinex.yanwenzi.download.A_D"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			switch (NoAdActivity.adType) {
			case 1:
				Logger.debug(TAG, "注册有米SDK下载监听");
				downloadListener = new b() {
					@Override
					public void a(int index) {
						Logger.debug(TAG, "开始下载");
						// appId is parsed on each callback, so only events for the shown entry
						// touch the views.
						if (index == Integer.parseInt(appId)) {
							stateText.setText("连接中");
							changeLayout.setEnabled(false);
							changeLayout.setVisibility(View.GONE);
							EventTracker.onEvent(NoAdActivity.this,
									"APP_POINT_DOWN_START_" + NoAdActivity.adType);
						}
					}

					@Override
					public void a(int index, long total, long downloadSize, int percent, long speed) {
						if (index == Integer.parseInt(appId)) {
							progressBar.setProgress(percent);
							// Bytes become MB with two decimals: 1,572,864 of 3,145,728 gives
							// "1.50M/3.00M".
							double downloadSizeD = downloadSize / 1024.0 / 1024.0;
							double totalSizeD = total / 1024.0 / 1024.0;
							String percentValue = String.format("%.2f", downloadSizeD) + "M" + "/"
									+ String.format("%.2f", totalSizeD) + "M";
							percentText.setText(percentValue);
							stateText.setText("下载中");
							percentLayout.setVisibility(View.VISIBLE);
							changeLayout.setEnabled(false);
							changeLayout.setVisibility(View.GONE);
						}
					}

					@Override
					public void b(int index) {
						if (index == Integer.parseInt(appId)) {
							stateText.setText("安装");
							percentLayout.setVisibility(View.GONE);
							changeLayout.setEnabled(false);
							changeLayout.setVisibility(View.GONE);
							EventTracker.onEvent(NoAdActivity.this,
									"APP_POINT_DOWN_FINISH_" + NoAdActivity.adType);
						}
					}

					@Override
					public void c(int index) {
						if (index == Integer.parseInt(appId)) {
							ToastUtil.show(NoAdActivity.this, "下载失败，请稍候重试");
							stateText.setText("重新下载");
							percentLayout.setVisibility(View.GONE);
							changeLayout.setEnabled(true);
							changeLayout.setVisibility(View.VISIBLE);
							EventTracker.onEvent(NoAdActivity.this,
									"APP_POINT_DOWN_FAILED_" + NoAdActivity.adType);
						}
					}

					@Override
					public void d(int index) {
						if (index == Integer.parseInt(appId)) {
							// The persisted flag lets onResume and a later onCreate enable the
							// action button.
							NoAdActivity.setAppFinished(NoAdActivity.this, true);
							changeLayout.setEnabled(false);
							changeLayout.setVisibility(View.GONE);
						}
					}
				};
				c.a(NoAdActivity.this).a(downloadListener);
				break;
			}
		}
	}

	// 下载状态接收器
	private class DownloadStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null && action.equals("com.mivinex.yanwenzi.download.A_D")) {
				String nameStr = intent.getStringExtra("APK");
				// Broadcasts for other APK names, or without a name, are ignored.
				if (nameStr == null || !nameStr.equals(appName)) {
					return;
				}
				int state = intent.getIntExtra("STATE", 0); // 下载状态
				long percent = intent.getLongExtra("SIZE", 0); // 已下载大小
				long total = intent.getLongExtra("TOTAL", 0); // 文件总大小

				// State 0 shows connecting, 1 shows progress, 2 shows continue download and 3
				// shows install; other codes change nothing.
				switch (state) {
				case 0:
					try {
						stateText.setText("连接中");
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 3:
					try {
						stateText.setText("安装");
						percentLayout.setVisibility(View.GONE);
						changeLayout.setEnabled(false);
						changeLayout.setVisibility(View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:
					try {
						stateText.setText("继续下载");
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1:
					try {
						// The percent is computed in long before dividing: 5,242,880 of 20,971,520
						// gives 25. A TOTAL of 0 throws ArithmeticException, which the catch
						// absorbs, leaving the views unchanged.
						int percentValue = (int) (100 * percent / total);
						progressBar.setProgress(percentValue);
						double percentSize = percent / 1024.0 / 1024.0;
						double totalSize = total / 1024.0 / 1024.0;
						String percentStr = String.format("%.2f", percentSize) + "M" + "/" + String.format("%.2f", totalSize)
								+ "M";
						percentText.setText(percentStr);
						stateText.setText("下载中");
						percentLayout.setVisibility(View.VISIBLE);
						changeLayout.setEnabled(false);
						changeLayout.setVisibility(View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
	}

	// 下载应用信息保存
	public static synchronized void saveDownloadInfo(Context context, String downloadInfo) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// commit() writes synchronously, so the value is in place before saveDownloadTime and the
		// later comparisons read it.
		sp.edit().putString("POINT_AD_DOWNLOAD_INFO", downloadInfo).commit();
	}

	// 下载应用信息取得
	public static String getDownloadInfo(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns "" when nothing is stored, which never equals an entry's JSON and fails to parse
		// in the action handler.
		String downloadInfo = sp.getString("POINT_AD_DOWNLOAD_INFO", "");
		return downloadInfo;
	}

	// 下载开始时间保存
	public static synchronized void saveDownloadTime(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Wall-clock time that the action button's 5-minute window is measured from.
		sp.edit().putLong("POINT_AD_DOWNLOAD_TIME", System.currentTimeMillis()).commit();
	}

	// 下载开始时间取得
	public static long getDownloadTime(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		long time = sp.getLong("POINT_AD_DOWNLOAD_TIME", 0L);
		return time;
	}

	// 应用激活完成标识取得
	public static boolean isAppFinished(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to false; within this class only the adType 1 listener sets it true.
		boolean isFinished = sp.getBoolean("POINT_APP_FINISH", false);
		return isFinished;
	}

	// 应用激活完成标识保存
	public static synchronized void setAppFinished(Context context, boolean finished) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putBoolean("POINT_APP_FINISH", finished).commit();
	}

	public static void setNoAdSuccess(Context context, boolean isSuccess) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Set true on activation and false when the guide2 tip is shown; isNoAdSuccess reads it
		// back, defaulting to false.
		sp.edit().putBoolean("NO_AD_SUCCESS", isSuccess).commit();
	}

	public static boolean isNoAdSuccess(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		boolean isSuccess = sp.getBoolean("NO_AD_SUCCESS", false);
		return isSuccess;
	}
}
