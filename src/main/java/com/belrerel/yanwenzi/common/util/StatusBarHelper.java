package com.belrerel.yanwenzi.common.util;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/* 状态栏着色 */
public class StatusBarHelper {

	private final Activity activity;
	private boolean statusBarEnabled;
	private final BarConfig barConfig;

	public StatusBarHelper(Activity activity) {
		this.activity = activity;
		this.barConfig = new BarConfig(activity.getResources());
	}

	public void setStatusBarEnabled(boolean enabled) {
		statusBarEnabled = enabled;
	}

	/* colorResId 为颜色资源 id */
	public void setStatusBarColor(int colorResId) {
		if (!statusBarEnabled || Build.VERSION.SDK_INT < 21) {
			return;
		}
		Window window = activity.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(activity.getResources().getColor(colorResId));
	}

	public BarConfig getBarConfig() {
		return barConfig;
	}

	public static class BarConfig {

		private final int statusBarHeight;

		BarConfig(Resources resources) {
			int id = resources.getIdentifier("status_bar_height", "dimen", "android");
			statusBarHeight = id > 0 ? resources.getDimensionPixelSize(id) : 0;
		}

		public int getStatusBarHeight() {
			return statusBarHeight;
		}
	}
}
