/*
 * Posts "user_id=<id>" through ConnectionUtil to queryUserVip.do and hands the raw response string
 * to a StringCallback, either on the main thread or synchronously. The pay call builds a fixed
 * PayResult and posts it to the main looper. Two helpers choose the no-ad type from a version
 * match and drop download ads whose app is already installed.
 */
package com.belrerel.yanwenzi.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.belrerel.yanwenzi.business.helper.LoginHelper;
import com.belrerel.yanwenzi.business.model.PayResult;
import com.belrerel.yanwenzi.business.model.WallpaperAdsBean;
import com.belrerel.yanwenzi.common.constant.AppConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员查询与支付。会员状态由服务器回答 {retcode, vipType, vipEndTime}（retcode 0 = 非会员）。
 * 支付是一个替身（支付宝 SDK 不可得）：不付款，总是回答未支付。
 */
public class PayAdUtil {

	private static final String queryUserVipUrl = AppConstants.MAIN_HOST + "/api/queryUserVip.do";

	public interface StringCallback {
		void onResult(String json);
	}

	public interface PayCallback {
		void onPayResult(PayResult payResult);
	}

	/* 当前登录用户的会员状态；回调在主线程 */
	public static void queryUserVip(Context context, StringCallback callback) {
		queryInBackground(LoginHelper.getCurrentUserId(), context, callback);
	}

	/* 工作线程中调用时在本线程查询并回调，主线程中调用时同 queryUserVip */
	public static void queryVipStatus(String userId, Context context, StringCallback callback) {
		// Looper.myLooper() is null on a plain thread, which also differs from the main looper, so
		// any non-main thread takes the blocking path.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			callback.onResult(ConnectionUtil.post(context, queryUserVipUrl, "user_id=" + userId));
		} else {
			queryInBackground(userId, context, callback);
		}
	}

	/**
	 * Each call starts its own thread, so the network post never blocks the main thread. Handing
	 * the result over through a main-looper Handler lets the callback touch views.
	 */
	private static void queryInBackground(final String userId, final Context context, final StringCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = ConnectionUtil.post(context, queryUserVipUrl, "user_id=" + userId);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(result);
					}
				});
			}
		}).start();
	}

	/* 支付替身：不付款，回答未支付（4000） */
	public static void startAlipayPay(Activity activity, String type, final PayCallback callback) {
		final PayResult payResult = new PayResult();
		payResult.setResultStatus("4000");
		payResult.setResult("");
		// Posting rather than calling directly means the callback runs on the main thread after
		// startAlipayPay has returned, even when called from the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onPayResult(payResult);
			}
		});
	}

	/* 配置的版本号与本应用的版本号相同时用配置的类型，否则为 1 */
	public static int resolveNoAdType(Context context, String no3rdADVerCode, int no3rdADType) {
		// The version comparison is a string comparison. With versionCode 12, a no3rdADVerCode of
		// "12" returns no3rdADType, while "13" or null returns 1. A failed package lookup also
		// falls back to 1.
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (String.valueOf(info.versionCode).equals(no3rdADVerCode)) {
				return no3rdADType;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;
	}

	/* 去掉已安装应用的下载广告 */
	public static List<WallpaperAdsBean> filterAds(Context context, List<WallpaperAdsBean> ads) {
		List<WallpaperAdsBean> result = new ArrayList<WallpaperAdsBean>();
		if (ads == null) {
			return result;
		}
		// An ad is dropped only if it is type "apk", has a non-empty package name, and that
		// package is installed. A "web" ad, or an "apk" ad with no package name, is kept. The
		// input list is left unchanged.
		for (WallpaperAdsBean ad : ads) {
			if (!("apk".equals(ad.getType()) && !StringUtils.isEmpty(ad.getPkgName())
					&& NetworkUtil2.isAppInstalled(context, ad.getPkgName()))) {
				result.add(ad);
			}
		}
		return result;
	}
}
