/*
 * Reports a named event to Umeng analytics through MobclickAgent, and logs the key for debugging.
 */
package com.belrerel.yanwenzi.business;

import android.content.Context;

import com.belrerel.yanwenzi.common.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

public class EventTracker {

    private final static String TAG = EventTracker.class.getSimpleName();

    public static void onEvent(Context context, String key) {
        MobclickAgent.onEvent(context, key);
        LogUtil.info(TAG, "key:" + key);
    }

}
