/*
 * Issues blocking GET and POST calls for the ad endpoints through ConnectionUtil's shared client.
 * get turns both an unparsable URL and a network failure into "", so callers only test for empty.
 */
package com.belrerel.yanwenzi.common.util;

import com.belrerel.yanwenzi.common.constant.AppConstants;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;

/* 启动配置、插屏广告和广告事件（阻塞，在工作线程调用） */
public class HttpClientUtil {

	/* 启动配置（广告开关、壁纸、闪屏），失败时返回 "" */
	private static final String adConfigUrl = AppConstants.MAIN_HOST + "/api/getAppConfig.do";
	/* 插屏广告 */
	private static final String innerAdUrl = AppConstants.TERTIARY_HOST + "/api/getInnerAd.do";
	/* 广告事件：2 点击，3 下载完成，4 安装完成 */
	private static final String adEventUrl = AppConstants.TERTIARY_HOST + "/api/reportAdEvent.do";

	/**
	 * Returns the raw body text, or "" on failure.
	 */
	public static String fetchAdConfig() {
		return get(adConfigUrl);
	}

	public static String fetchInnerAd() {
		return get(innerAdUrl);
	}

	public static void reportAdEvent(String packageName, long adId, int type) {
		// The result is ignored, so a failed report is neither retried nor signalled. Values are
		// joined into the form body as given.
		ConnectionUtil.post(null, adEventUrl, "pkg_name=" + packageName + "&ad_id=" + adId + "&type=" + type);
	}

	private static String get(String url) {
		// Checked here as well because execute does not validate the URL itself.
		if (HttpUrl.parse(url) == null) {
			return "";
		}
		String result = ConnectionUtil.execute(new Request.Builder().url(url).build());
		// Only NETWORK_FAIL becomes ""; any other body, including an error message from the
		// server, is returned unchanged.
		return ConnectionUtil.NETWORK_FAIL.equals(result) ? "" : result;
	}
}
