/*
 * Runs account and comment service requests on a new thread per call, so callers on the UI thread
 * are not blocked. Results come back only through the Handler passed in, which each method hands
 * straight to the service. Callers must therefore create that Handler on the thread that should
 * receive the results.
 */
package com.belrerel.yanwenzi.business.helper;

import android.content.Context;
import android.os.Handler;

import com.belrerel.yanwenzi.common.constant.AppConstants;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.belrerel.yanwenzi.common.util.StringUtils;
import com.belrerel.yanwenzi.business.service.AccountService;
import com.belrerel.yanwenzi.business.service.CommentService2;

/**
 * 在线程中执行API服务类
 */
public class ThreadedApiCalls {

    public static void sendMessageAsync(final Handler handler, final String userId) {
        new Thread() {
            @Override
            public void run() {
                AccountService.getInstance().queryCount(handler, userId);
            }
        }.start();
    }

    public static void sendMessageReadAsync(final Handler handler, final String userId) {
        new Thread() {
            @Override
            public void run() {
                AccountService.getInstance().loadMessageCount(handler, userId);
            }
        }.start();
    }

    public static void loadSystemMessageAsync(final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                Context context = MyApplication.getInstance();
                // An empty stored value falls back to AppConstants.DEFAULT_SYSMSG_UPDATE, so a
                // value is always passed even when none is stored.
                String time = PreferenceUtil.getString(context, "sysmsgupdate");
                if (StringUtils.isEmpty(time)) {
                    time = AppConstants.DEFAULT_SYSMSG_UPDATE;
                }
                CommentService2.getInstance().loadComments(handler, time);
            }
        }.start();
    }
}
