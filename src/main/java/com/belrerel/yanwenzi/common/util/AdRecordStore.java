/*
 * Keeps per-ad preference values: a shown counter and a clicked flag.
 */
package com.belrerel.yanwenzi.common.util;

import android.content.Context;

/* 壁纸广告的展示次数和点击记录 */
public class AdRecordStore {

	public static void addRecord(Context context, String adId) {
		String key = "wallpaperad_shown_" + adId;
		// Read, then write: the stored count goes from n to n+1, starting at 0.
		PreferenceUtil.putInt(context, key, PreferenceUtil.getInt(context, key, 0) + 1);
	}

	public static void setClicked(Context context, String adId, boolean clicked) {
		// The flag is stored as 1 for clicked and 0 otherwise.
		PreferenceUtil.putInt(context, "wallpaperad_clicked_" + adId, clicked ? 1 : 0);
	}
}
