/*
 * Wraps ConnectionUtil for JSON posts, multipart uploads and bitmap downloads, and adds two checks
 * that callers apply in turn: isValidResponse on the raw body, then isSuccess on the parsed
 * JSONObject. The fetch methods are static, but the checks need an instance.
 */
package com.belrerel.yanwenzi.remote;

import android.content.Context;
import android.graphics.Bitmap;

import com.belrerel.yanwenzi.common.util.ConnectionUtil;
import com.belrerel.yanwenzi.common.util.StringUtils;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*远程服务客户端*/
public class RemoteClient {

	public static String fetchString(Context context, String urlString,String jsonString) {
		return ConnectionUtil.post(context, urlString, jsonString);
	}

	public static String postForm(Context context, String urlString, Map<String, String> stringParams,Map<String,InputStream> fileParams) {
		return ConnectionUtil.postMultipart(context, urlString,stringParams,fileParams);
	}
	
	public static Bitmap fetchBitmap(Context context, String urlString) {
		return ConnectionUtil.downloadBitmap(context, urlString);
	}

	public boolean isValidResponse(String response) {
		// The matches are exact, so a sentinel body with different spacing or quoting still counts
		// as valid.
		if (StringUtils.isEmpty(response) || StringUtils.isEqual(response, "{msg:'url error'}") || StringUtils.isEqual(response,"{msg:'network fail'}")) {
			return false;
		}
		return true;
	}

	public boolean isSuccess(JSONObject json) {
		if (json != null) {
			try {
				// A missing or non-integer status throws JSONException, which is printed and falls
				// through to false. Any status other than 1 also gives false.
				if (json.getInt("status") == 1) {// 成功
					return true;
				} else {// 失败
					return false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
