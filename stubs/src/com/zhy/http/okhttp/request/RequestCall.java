/*
 * Stand-in for okhttputils' built request (com.zhy.http.okhttp, served by no registry) and its
 * builder: url, tag and content, then build() and execute(callback) on okhttp 2.7.5.
 */
package com.zhy.http.okhttp.request;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

public class RequestCall {

	private static final MediaType TEXT_PLAIN = MediaType.parse("text/plain;charset=utf-8");

	private final Request request;

	RequestCall(Request request) {
		this.request = request;
	}

	/** Sends the request; the callback gets the body of a 2xx answer, else the error. */
	public void execute(final StringCallback callback) {
		final OkHttpUtils utils = OkHttpUtils.getInstance();
		// Only onResponse or onError is ever called here, unlike okhttputils, whose execute also
		// calls the callback's onBefore before sending and onAfter once the answer or error has
		// been delivered.
		utils.getOkHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request failed, IOException e) {
				deliverError(failed, e);
			}

			@Override
			public void onResponse(Response response) {
				try {
					if (!response.isSuccessful()) {
						throw new IOException("request failed, response's code is : " + response.code());
					}
					final String body = response.body().string();
					utils.getDelivery().post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onResponse(body);
							}
						}
					});
				} catch (Exception e) {
					deliverError(request, e);
				}
			}

			private void deliverError(final Request failed, final Exception e) {
				utils.getDelivery().post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onError(failed, e);
						}
					}
				});
			}
		});
	}

	public static class Builder {

		private final String method;
		private String url;
		private Object tag;
		private String content = "";

		public Builder(String method) {
			this.method = method;
		}

		public Builder url(String url) {
			this.url = url;
			return this;
		}

		public Builder tag(Object tag) {
			this.tag = tag;
			return this;
		}

		public Builder content(String content) {
			this.content = content;
			return this;
		}

		public RequestCall build() {
			Request.Builder builder = new Request.Builder().url(url).tag(tag);
			if ("POST".equals(method)) {
				builder.post(RequestBody.create(TEXT_PLAIN, content));
			}
			return new RequestCall(builder.build());
		}
	}
}
