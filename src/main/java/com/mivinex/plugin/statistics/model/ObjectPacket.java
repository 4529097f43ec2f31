/*
 * Report packet whose DATA is whatever object setData last stored. Until then it is null, and
 * toJson leaves DATA out.
 */
package com.mivinex.plugin.statistics.model;

import android.content.Context;

/**
 * 对象类型
 */
public class ObjectPacket extends ReportPacket {

	private Object data = null;

	public ObjectPacket(Context context, short fid) {
		super(context, fid);
	}

	@Override
	protected Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

}
