/*
 * Entry of the statistics plug-in, written from its callers (ReportService, DeviceUtils): the
 * action of the periodic report broadcast and the per-app online settings.
 */
package com.mivinex.plugin.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivinex.plugin.statistics.common.DeviceUtils;

public class StatisticsAgent {

	/**
	 * The action that ReportService's repeating alarm broadcasts, one per app.
	 */
	public static String getPeriodKey(Context context) {
		return context.getPackageName() + ".mivinex.REPORT";
	}

	/**
	 * The online settings ("report_policy", "report_interval_time"): the same file that
	 * ReportService reads.
	 */
	public static SharedPreferences getOnlinePreferences(Context context) {
		return context.getSharedPreferences(
				"mivinex_agent_online_setting_"
						+ DeviceUtils.getTopPackageName(context),
				Context.MODE_PRIVATE);
	}
}
