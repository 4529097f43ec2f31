/*
 * Shows one recommended app from the static adList and lets the user cycle through the entries.
 * Depending on what is already on the device, it starts, resumes, installs or opens that app's
 * download. State that must outlive the activity is kept in the default SharedPreferences: the
 * JSON of the entry the user committed to, the time of that commit, a finish flag and a success
 * flag. onCreate calls initViews before showGuide, because showGuide and loadAppInfo write into
 * the views that initViews looks up. When the finish flag is set, the app card is hidden and the
 * action button is enabled; otherwise loadAppInfo fills the card and DownloadStateReceiver mirrors
 * the download's progress.
 */
package com.belrerel.yanwenzi.business.activity.main;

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
import com.belrerel.yanwenzi.business.AppUtils2;
import com.belrerel.yanwenzi.business.EventTracker;
import com.belrerel.yanwenzi.business.helper.ImageLoader;
import com.belrerel.yanwenzi.business.download.DownloadInfoStore;
import com.belrerel.yanwenzi.common.util.ApkUtil;
import com.belrerel.yanwenzi.common.util.Logger;
import com.belrerel.yanwenzi.common.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoAdActivity extends BaseActivity {

	private static final String TAG = NoAdActivity.class.getName();

	/**
	 * Static, so it is shared by every instance; each entry is a JSON object whose keys are read
	 * in loadAppInfo, and adIndex points into it.
	 */
	public static JSONArray adList = null;

	/**
	 * Static and shared; it selects the branch in the click handlers, registerDownloadReceiver and
	 * loadAppInfo, and the action click overwrites it from the saved entry.
	 */
	public static int adId;
	private String pkgName;
	private String appId;
	private String appName;
	private String apkUrl;
	private String iconUrl;
	private Drawable iconDrawable;

	/**
	 * 60 * 60 * 1000 = 3,600,000 ms, one hour.
	 */
	public static long refreshIntervalMillis = 60 * 60 * 1000;// ms
	public static int percentThreshold = 70;
	/**
	 * 200 * 1024 * 1024 = 209,715,200 bytes, which still fits in an int before it is widened to
	 * long.
	 */
	public static long maxCacheBytes = 200 * 1024 * 1024;

	private ImageView backButton;
	private RelativeLayout backLayout;
	private TextView stateView;
	private RelativeLayout percentLayout;
	private ProgressBar progressBar;
	private TextView percentView;
	private ImageView iconView;
	private TextView nameView;
	private TextView downloadCountView;
	private TextView sizeView;
	private TextView sloganView;
	private LinearLayout changeLayout;
	private TextView actionView;
	private LinearLayout appLayout;

	private DownloadStateReceiver downloadReceiver;
	/**
	 * Index of the adList entry on screen; the change click wraps it back to 0 after the last
	 * entry.
	 */
	private int adIndex;
	private int appIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_ad);

		initViews();
		showGuide();

		// The receiver is registered only while the flow is unfinished, and onDestroy unregisters
		// it only when the field is non-null.
		if (!isAppFinished(this)) {
			registerDownloadReceiver();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (isAppFinished(this)) {
			appLayout.setVisibility(View.GONE);
			actionView.setEnabled(true);
			actionView.setBackgroundResource(R.drawable.bg_btn_no_add_n);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// registerDownloadReceiver leaves the field null for adIds other than 0 and 6, so this
		// check avoids unregistering a receiver that was never registered.
		if (downloadReceiver != null) {
			try {
				unregisterReceiver(downloadReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// iconDrawable stays null when no icon bitmap was loaded; any exception from the
			// release is only printed.
			AppUtils2.releaseDrawable(iconDrawable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.layout_back);
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		iconView = (ImageView) findViewById(R.id.no_ad_active_icon);
		nameView = (TextView) findViewById(R.id.no_ad_active_name);
		downloadCountView = (TextView) findViewById(R.id.no_ad_active_downloadcount);
		sizeView = (TextView) findViewById(R.id.no_ad_active_size);
		sloganView = (TextView) findViewById(R.id.no_ad_active_slogan);
		appLayout = (LinearLayout) findViewById(R.id.layout_app);

		percentLayout = (RelativeLayout) findViewById(R.id.rlyt_percent);
		percentLayout.setVisibility(View.GONE);
		progressBar = (ProgressBar) findViewById(R.id.pb_percent);
		percentView = (TextView) findViewById(R.id.tv_percent);

		stateView = (TextView) findViewById(R.id.tv_no_ad_active_state);
		stateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An equal string means this entry was already committed, so the tap continues it
				// by opening, installing or downloading; otherwise the else branch below commits
				// it first.
				String downloadInfo = getDownloadInfo(NoAdActivity.this);
				String currentInfo = adList.optJSONObject(adIndex).toString();

				// Only adIds 0 and 6 go through the APK flow; every other id only records the
				// choice.
				if (adId == 0 || adId == 6) {
					if (downloadInfo.equals(currentInfo)) {
						// Checks run in priority order: an installed app is opened, then an
						// already downloaded APK is installed, and only then is a download
						// started.
						if (ApkUtil.isAppInstalled(NoAdActivity.this, pkgName)) {
							ApkUtil.openApp(NoAdActivity.this, pkgName);
						} else if (ApkUtil.isApkDownloaded(
								NoAdActivity.this, appName)) {
							ApkUtil.installApk(NoAdActivity.this, appName);
						} else {
							if (apkUrl != null && !apkUrl.equals("")) {
								if (appName != null && !appName.equals("")
										&& pkgName != null
										&& !pkgName.equals("")) {
									// Hides the change button so the entry cannot be switched
									// mid-download, which keeps appName equal to the APK name the
									// receiver filters on.
									changeLayout.setEnabled(false);
									changeLayout.setVisibility(View.GONE);

									// adId 0 uses the bare prefix; other ids append themselves, so
									// adId 6 gives "APP_POINT_DOWN_6_".
									if (adId == 0) {
										ApkUtil.downloadApk(NoAdActivity.this,
												apkUrl, appName, pkgName, "",
												"APP_POINT_DOWN_", false);
									} else {
										ApkUtil.downloadApk(NoAdActivity.this,
												apkUrl, appName, pkgName, "",
												"APP_POINT_DOWN_" + adId + "_", false);
									}
								} else {
									ToastUtil.show(NoAdActivity.this,
											"名称或包名不存在");
								}
							} else {
								ToastUtil.show(NoAdActivity.this,
										"未获取下载地址");
							}
						}
					} else {
						if (apkUrl != null && !apkUrl.equals("")) {
							if (appName != null && !appName.equals("")
									&& pkgName != null && !pkgName.equals("")) {
								DownloadInfoStore dis = new DownloadInfoStore(
										NoAdActivity.this);
								// A store record is created only when none exists for this
								// appName, and the store is closed afterwards.
								if (dis.getInfo(appName) == null) {
									dis.upsertInfo(appName, apkUrl, 0L, 1, "");
								}
								dis.close();

								// Info and time are saved before the download starts, so a later
								// tap takes the committed branch and the five-minute check in the
								// action click counts from now.
								saveDownloadInfo(NoAdActivity.this, currentInfo);
								saveDownloadTime(NoAdActivity.this);

								changeLayout.setEnabled(false);
								changeLayout.setVisibility(View.GONE);

								if (adId == 0) {
									ApkUtil.downloadApk(NoAdActivity.this,
											apkUrl, appName, pkgName, "",
											"APP_POINT_DOWN_", false);
								} else {
									ApkUtil.downloadApk(NoAdActivity.this,
											apkUrl, appName, pkgName, "",
											"APP_POINT_DOWN_" + adId + "_", false);
								}
							} else {
								ToastUtil.show(NoAdActivity.this,
										"名称或包名不存在");
							}
						} else {
							ToastUtil.show(NoAdActivity.this, "未获取下载地址");
						}
					}
				} else {
					// For other adIds the choice and its time are recorded without any download.
					changeLayout.setEnabled(false);
					changeLayout.setVisibility(View.GONE);

					saveDownloadInfo(NoAdActivity.this, currentInfo);
					saveDownloadTime(NoAdActivity.this);

					switch (adId) {
					case 2:
						break;
					case 3:
						break;
					case 4:
						break;
					case 5:
						break;
					}
				}
			}
		});

		changeLayout = (LinearLayout) findViewById(R.id.no_ad_active_change);
		// With no list, or only one entry, there is nothing to switch to; this is decided once,
		// from adList as it stands at creation.
		if (adList == null || adList.length() <= 1) {
			changeLayout.setVisibility(View.GONE);
		} else {
			changeLayout.setVisibility(View.VISIBLE);
			changeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventTracker.onEvent(NoAdActivity.this,
							"OPTIMIZE_ACTIVE_CHANCE_CLICK");

					// Stays disabled until loadAppInfo re-enables it, which blocks repeat taps
					// while the icon loads. With 3 entries, index 2 advances to 3 and wraps to 0.
					changeLayout.setEnabled(false);
					adIndex++;
					if (adIndex == adList.length()) {
						adIndex = 0;
					}
					loadAppInfo();
				}
			});
		}

		actionView = (TextView) findViewById(R.id.tv_no_ad_action);
		// Starts disabled; only showGuide and onResume enable it, and only in the finished state.
		actionView.setEnabled(false);
		actionView.setBackgroundResource(R.drawable.bg_btn_no_ad_unactive);
		actionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Parses the committed entry; an empty string or a missing key throws
				// JSONException, which is caught, so the tap then does nothing.
				String downloadInfo = getDownloadInfo(NoAdActivity.this);

				try {
					JSONObject jsonObject = new JSONObject(downloadInfo);
					adId = jsonObject.getInt("adId");
					appId = jsonObject.getString("appId");
					pkgName = jsonObject.getString("pkgName");
					String guide2 = jsonObject.getString("guide2");

					Logger.info(TAG, "adId:" + adId + " pkgName:" + pkgName
							+ " guide2:" + guide2);

					switch (adId) {
					case 1:
						getDownloadTime(NoAdActivity.this);
						// Requires 5 * 60 * 1000 = 300,000 ms since saveDownloadTime, so a tap at
						// 299,999 ms does nothing. When no time is stored the default is 0, so the
						// difference equals the current time and passes.
						if (System.currentTimeMillis()
								- getDownloadTime(NoAdActivity.this) >= 5 * 60 * 1000) {
							ToastUtil.show(NoAdActivity.this, "有米激活成功");
							// Records success, then closes this screen and opens the guide
							// activity without extras.
							setNoAdSuccess(NoAdActivity.this, true);
							finish();
							startActivity(new Intent(NoAdActivity.this,
									NoAdGuideActivity.class));
						}
						break;
					case 2:
						break;
					case 3:
						break;
					case 4:
						break;
					case 5:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * In the finished state it shows the committed entry's guide text, using defaults where a
	 * value is empty, and hides the card; otherwise it shows the first entry.
	 */
	private void showGuide() {
		if (isAppFinished(this)) {
			String downloadInfo = getDownloadInfo(this);
			try {
				JSONObject jsonObject = new JSONObject(downloadInfo);
				String guide1 = jsonObject.optString("guide1");
				String guide2 = jsonObject.optString("guide2");
				String guide3 = jsonObject.optString("guide3");

				TextView guideView1 = (TextView) findViewById(R.id.tv_guide_1);
				guideView1.setText("1."
						+ (guide1.equals("") ? "安装并打开推荐应用" : guide1));
				TextView guideView2 = (TextView) findViewById(R.id.tv_guide_2);
				guideView2.setText("2." + (guide2.equals("") ? "试用3分钟" : guide2));
				TextView guideView3 = (TextView) findViewById(R.id.tv_guide_3);
				guideView3.setText("3."
						+ (guide3.equals("") ? "返回本页面并点击“立即激活”按钮"
								: guide3));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// These steps run even when parsing the saved JSON failed.
			appLayout.setVisibility(View.GONE);
			actionView.setEnabled(true);
			actionView.setBackgroundResource(R.drawable.bg_btn_no_add_n);
		} else {
			adIndex = 0;
			loadAppInfo();
		}
	}

	/**
	 * Synchronized on the activity; it is reached from showGuide and from the change click.
	 */
	private synchronized void loadAppInfo() {
		try {
			// Keys read with get* are required, and a missing one throws into the catch, which
			// re-enables the change button. Keys read with optString fall back to "".
			JSONObject jsonObject = adList.getJSONObject(adIndex);
			appIndex = jsonObject.getInt("index");
			appId = jsonObject.getString("appId");
			appName = jsonObject.getString("appName");
			pkgName = jsonObject.getString("pkgName");
			apkUrl = jsonObject.getString("apkUrl");
			iconUrl = jsonObject.getString("iconUrl");
			String count = jsonObject.getString("count");
			long size = jsonObject.getLong("size");
			String slogan = jsonObject.optString("slogan");
			String guide1 = jsonObject.optString("guide1");
			String guide2 = jsonObject.optString("guide2");
			String guide3 = jsonObject.optString("guide3");

			Logger.info(TAG, adIndex + "|" + appIndex + "|" + appId + "|"
					+ appName + "|" + pkgName + "|" + count + "|" + size + "|"
					+ guide1 + "|" + guide2 + "|" + guide3);

			Logger.info(TAG, "apkUrl:" + apkUrl);
			Logger.info(TAG, "iconUrl:" + iconUrl);

			nameView.setText(appName);
			sizeView.setText(AppUtils2.formatFileSize(size));
			// An empty count hides the download-count label instead of showing a bare suffix.
			if (count.equals("")) {
				downloadCountView.setVisibility(View.GONE);
			} else {
				downloadCountView.setVisibility(View.VISIBLE);
				downloadCountView.setText(count + "人下载");
			}
			sloganView.setText(slogan);

			if (iconUrl != null && !iconUrl.equals("")) {
				// The bitmap loads on a background thread. Both outcomes post back to the UI
				// thread, set an image and re-enable the change button.
				new Thread() {
					@Override
					public void run() {
						Bitmap bitmap = ImageLoader.loadBitmap(iconUrl,
								NoAdActivity.this);
						if (bitmap != null) {
							iconDrawable = new BitmapDrawable(getResources(),
									bitmap);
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

			TextView guideView1 = (TextView) findViewById(R.id.tv_guide_1);
			guideView1.setText("1."
					+ (guide1.equals("") ? "安装并打开推荐应用" : guide1));
			TextView guideView2 = (TextView) findViewById(R.id.tv_guide_2);
			guideView2.setText("2." + (guide2.equals("") ? "试用3分钟" : guide2));
			TextView guideView3 = (TextView) findViewById(R.id.tv_guide_3);
			guideView3.setText("3."
					+ (guide3.equals("") ? "返回本页面并点击“激活”按钮" : guide3));

			// State labels are computed only for adId 0. For an entry that is not the committed
			// one, an existing APK with this appName is deleted and the label is reset.
			String downloadInfo = getDownloadInfo(this);
			if (adId == 0) {
				if (downloadInfo.equals(jsonObject.toString())) {
					if (ApkUtil.isAppInstalled(this, pkgName)) {
						stateView.setText("打开");
					} else {
						if (ApkUtil.isApkDownloaded(this, appName)) {
							stateView.setText("安装");
						} else {
							if (ApkUtil.isTempDownloaded(this, appName)) {
								stateView.setText("继续下载");
							} else {
								stateView.setText("马上安装");
							}
						}
					}
				} else {
					if (ApkUtil.isApkDownloaded(this, appName)) {
						ApkUtil.deleteApk(this, appName);
					}
					stateView.setText("马上安装");
				}
			} else {
				stateView.setText("马上安装");
			}

			switch (adId) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				break;
			case 3:
				break;
			case 4:
				break;
			case 5:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			changeLayout.setEnabled(true);
		}
	}

	/**
	 * Reacts only to the download action whose APK extra equals the appName on screen. STATE 0
	 * means connecting, 1 progress, 2 paused, 3 finished.
	 */
	private class DownloadStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null && action.equals("com.mivinex.yanwenzi.download.A_D")) {
				String apk = intent.getStringExtra("APK");
				if (apk != null && apk.equals(appName)) {
					int state = intent.getIntExtra("STATE", 0);
					long size = intent.getLongExtra("SIZE", 0);
					long total = intent.getLongExtra("TOTAL", 0);

					switch (state) {
					case 0:
						try {
							stateView.setText("连接中");
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 1:
						try {
							// Multiplying before dividing keeps integer precision: a size of
							// 5,242,880 and a total of 10,485,760 give 50, shown as
							// "5.00M/10.00M". A total of 0 throws ArithmeticException, which the
							// catch absorbs.
							int percent = (int) (100 * size / total);
							progressBar.setProgress(percent);
							String percentStr = String.format("%.2f", size
									/ 1024.0 / 1024.0)
									+ "M/"
									+ String.format("%.2f", total / 1024.0
											/ 1024.0) + "M";
							percentView.setText(percentStr);
							stateView.setText("下载中");

							percentLayout.setVisibility(View.VISIBLE);
							changeLayout.setEnabled(false);
							changeLayout.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 2:
						try {
							stateView.setText("继续下载");
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 3:
						try {
							// On completion the progress bar is hidden and switching stays
							// disabled, since the APK for this entry is ready to install.
							stateView.setText("安装");
							percentLayout.setVisibility(View.GONE);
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
	}

	private void registerDownloadReceiver() {
		// Only adIds 0 and 6 produce downloads that broadcast progress, so only they get a
		// receiver.
		if (adId == 0 || adId == 6) {
			downloadReceiver = new DownloadStateReceiver();
			try {
				registerReceiver(downloadReceiver, new IntentFilter(
						"com.mivinex.yanwenzi.download.A_D"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			switch (adId) {
			case 2:
				break;
			case 3:
				break;
			case 4:
				break;
			case 5:
				break;
			}
		}
	}

	/**
	 * commit() writes synchronously; static synchronized serializes writers on the class.
	 */
	public static synchronized void saveDownloadInfo(Context context,
			String info) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putString("POINT_AD_DOWNLOAD_INFO", info).commit();
	}

	public static String getDownloadInfo(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Defaults to "" when nothing was committed; an entry's JSON is never empty, so the
		// equality checks against it fail.
		return prefs.getString("POINT_AD_DOWNLOAD_INFO", "");
	}

	public static synchronized void saveDownloadTime(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putLong("POINT_AD_DOWNLOAD_TIME", System.currentTimeMillis())
				.commit();
	}

	public static long getDownloadTime(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Defaults to 0 when no commit time was saved.
		return prefs.getLong("POINT_AD_DOWNLOAD_TIME", 0);
	}

	public static boolean isAppFinished(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Defaults to false, which shows the app card and registers the receiver.
		return prefs.getBoolean("POINT_APP_FINISH", false);
	}

	public static void setNoAdSuccess(Context context, boolean success) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("NO_AD_SUCCESS", success).commit();
	}

	public static boolean isNoAdSuccess(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean("NO_AD_SUCCESS", false);
	}
}
