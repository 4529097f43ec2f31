/*
 * Report packet carrying an arbitrary payload set through setData. toJson emits it as DATA, or
 * omits DATA while it is null.
 */
package com.mivinex.plugin.statistics.model;

import android.content.Context;

public class DataPacket extends ReportPacket {
	private Object data = null;

	public DataPacket(Context context, short fid) {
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
