/*
 * Abstract base for response objects built from a JSON object.
 */
package com.umeng.socialize.net.utils;

import org.json.JSONObject;

/**
 * UMENG 网络返回结果封装类
 * 
 */
public abstract class UResponse {

	public static enum STATUS {
		SUCCESS, FAIL
	};

	public UResponse(JSONObject obj) {}

}
