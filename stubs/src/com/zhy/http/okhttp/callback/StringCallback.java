/*
 * Stand-in for okhttputils' StringCallback (com.zhy.http.okhttp, served by no registry): the
 * answer's body, or the failed okhttp 2 request and its error; both on the main thread.
 */
package com.zhy.http.okhttp.callback;

import com.squareup.okhttp.Request;

public abstract class StringCallback {

	public abstract void onError(Request request, Exception e);

	public abstract void onResponse(String response);
}
