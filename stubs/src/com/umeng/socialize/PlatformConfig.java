/*
 * Stand-in for the Umeng share SDK's PlatformConfig (com.umeng.socialize 6.x, served by no
 * registry): keeps the WeChat and QQ app keys. No platform is reached with them.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {

	static final Map<SHARE_MEDIA, String[]> configs = new EnumMap<SHARE_MEDIA, String[]>(SHARE_MEDIA.class);

	public static void setWeixin(String appId, String appSecret) {
		configs.put(SHARE_MEDIA.WEIXIN, new String[] { appId, appSecret });
	}

	public static void setQQZone(String appId, String appKey) {
		configs.put(SHARE_MEDIA.QQ, new String[] { appId, appKey });
	}
}
