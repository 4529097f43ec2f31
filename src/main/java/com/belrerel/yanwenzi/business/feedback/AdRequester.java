/*
 * Sends feedback text to the feedback endpoint and reports the result to a Handler through
 * msg.what. The network request runs on the calling thread. What stays 0 when the response is
 * invalid, reports no success or cannot be parsed, becomes 1 only on a valid successful response,
 * and is -1 when no network is available.
 */
package com.belrerel.yanwenzi.business.feedback;

import android.os.Handler;
import android.os.Message;

import com.belrerel.yanwenzi.api.ApiUrls;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.NetworkUtil2;
import com.belrerel.yanwenzi.remote.RemoteClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 意见反馈：what 1 成功，0 失败，-1 网络不可用
 */
public class AdRequester extends RemoteClient {

	private static AdRequester instance;

	/**
	 * The instance is created on the first call and reused by every later call.
	 */
	public static AdRequester getInstance() {
		if (instance == null) {
			instance = new AdRequester();
		}
		return instance;
	}

	public void submitFeedback(Handler handler, String content) {
		Message msg = new Message();
		if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
			try {
				// The text is URL-encoded as UTF-8, so characters such as & or = in the feedback
				// cannot split the form body.
				String result = fetchString(MyApplication.getInstance(), ApiUrls.addFeedbackUrl, "content=" + URLEncoder.encode(content, "UTF-8"));
				if (isValidResponse(result) && isSuccess(new JSONObject(result))) {
					msg.what = 1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			msg.what = -1;
		}
		handler.sendMessage(msg);
	}
}
