/*
 * Abstract envelope for a statistics report. Subclasses supply only the payload through getData.
 * toJson wraps that payload with the packet's fid, the app key, the current time and a hash of
 * that time.
 */
package com.mivinex.plugin.statistics.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import com.mivinex.plugin.statistics.common.DeviceUtils;

/**
 * 报告数据包
 */
public abstract class ReportPacket {

	protected Context context;
	protected short fid;

	protected ReportPacket(Context context, short fid) {
		this.context = context;
		this.fid = fid;
	}

	/**
	 * On JSONException the stack trace is printed and the partly filled object is still returned,
	 * so the result is never null.
	 */
	public JSONObject toJson() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("FID", fid);
			jsonObject.put("AK", DeviceUtils.getAppKey(context));
			// One timestamp feeds both TM and IDM, so the two always match.
			final long now = System.currentTimeMillis();
			jsonObject.put("TM", now);
			jsonObject.put("IDM", DeviceUtils.buildKey(now));

			jsonObject.put("DATA", getData());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	protected abstract Object getData();
}
