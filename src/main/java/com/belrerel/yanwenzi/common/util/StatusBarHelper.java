/*
 * The constructor reads the status bar height once into a BarConfig. The first
 * setStatusBarEnabled(true) adds a top-aligned view of that height to the decor view, and each
 * later call toggles its visibility and the content's top padding. setStatusBarColor needs that
 * view, so enable first.
 */
package com.belrerel.yanwenzi.common.util;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/* 状态栏着色：透明状态栏下面放一条状态栏高的色条，内容放在色条之下 */
public class StatusBarHelper {

	private final Activity activity;
	private final BarConfig barConfig;
	private View statusBarView;

	public StatusBarHelper(Activity activity) {
		this.activity = activity;
		this.barConfig = new BarConfig(activity.getResources());
	}

	public void setStatusBarEnabled(boolean enabled) {
		// Disabling before ever enabling does nothing, because no view exists yet.
		if (enabled && statusBarView == null) {
			statusBarView = new View(activity);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, barConfig.getStatusBarHeight());
			params.gravity = Gravity.TOP;
			((ViewGroup) activity.getWindow().getDecorView()).addView(statusBarView, params);
		}
		if (statusBarView != null) {
			statusBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
			// setPadding replaces all four sides of the content padding, leaving left, right and
			// bottom at 0.
			activity.getWindow().getDecorView().findViewById(android.R.id.content).setPadding(0, enabled ? barConfig.getStatusBarHeight() : 0, 0, 0);
		}
	}

	/* colorResId 为颜色资源 id */
	public void setStatusBarColor(int colorResId) {
		// Before the first enable, the color is silently dropped.
		if (statusBarView != null) {
			statusBarView.setBackgroundColor(activity.getResources().getColor(colorResId));
		}
	}

	public BarConfig getBarConfig() {
		return barConfig;
	}

	public static class BarConfig {

		private final int statusBarHeight;

		BarConfig(Resources resources) {
			int id = resources.getIdentifier("status_bar_height", "dimen", "android");
			// If the platform dimension is not found, the height is 0, and both the bar and the
			// padding collapse.
			statusBarHeight = id > 0 ? resources.getDimensionPixelSize(id) : 0;
		}

		public int getStatusBarHeight() {
			return statusBarHeight;
		}
	}
}
