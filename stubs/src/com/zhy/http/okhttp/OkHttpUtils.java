/*
 * Stand-in for okhttputils' OkHttpUtils (com.zhy.http.okhttp, the okhttp 2 line, served by no
 * registry): builds GET and string-body POST requests and hands them on to okhttp 2.7.5; the
 * callbacks run on the main thread. Requests can be cancelled by their tag.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.OkHttpClient;
import com.zhy.http.okhttp.request.RequestCall;

public class OkHttpUtils {

	private static OkHttpUtils instance;

	private final OkHttpClient client = new OkHttpClient();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized OkHttpUtils getInstance() {
		if (instance == null) {
			instance = new OkHttpUtils();
		}
		return instance;
	}

	public static RequestCall.Builder get() {
		return new RequestCall.Builder("GET");
	}

	/** A POST whose body is the string given to content(), as text/plain. */
	public static RequestCall.Builder postString() {
		return new RequestCall.Builder("POST");
	}

	public OkHttpClient getOkHttpClient() {
		return client;
	}

	public Handler getDelivery() {
		return mainHandler;
	}

	public void cancelTag(Object tag) {
		client.cancel(tag);
	}
}
