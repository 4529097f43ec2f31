/*
 * Report packet whose payload is set through setData and emitted by toJson under DATA. While
 * unset, it is null.
 */
package com.mivinex.plugin.statistics.model;

import android.content.Context;

public class ValuePacket extends ReportPacket {

	private Object data;

	public ValuePacket(Context context, short fid) {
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
