/*
 * Returns a stable device identifier for the app.
 */
package com.belrerel.yanwenzi.common.util;

import android.content.Context;

import java.util.UUID;

/* 设备标识：MyApplication 取得的 imei，没有时用一个保存在设置里的 UUID */
public class DeviceInfo {

	private final Context context;

	public DeviceInfo(Context context) {
		this.context = context;
	}

	public String getDeviceId() {
		// The IMEI, when present, always wins over the stored UUID.
		String imei = com.belrerel.yanwenzi.business.DeviceInfo.imei;
		if (!StringUtils.isEmpty(imei)) {
			return imei;
		}
		String uuid = PreferenceUtil.getString(context, "deviceuuid");
		// The UUID is generated and saved only the first time, so later calls return the same
		// value until app data is cleared.
		if (StringUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			PreferenceUtil.putString(context, "deviceuuid", uuid);
		}
		return uuid;
	}
}
