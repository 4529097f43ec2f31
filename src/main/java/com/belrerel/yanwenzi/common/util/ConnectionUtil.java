/*
 * Wraps one shared OkHttp client for blocking form posts, multipart uploads and bitmap downloads.
 * post and postMultipart check the URL first and hand the request to execute. execute returns the
 * body text on success, and failures come back as fixed JSON strings instead of exceptions.
 * HttpClientUtil and ApkUtil reuse the client and execute.
 */
package com.belrerel.yanwenzi.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/* 网络请求（阻塞，在工作线程调用）；失败时返回 {msg:'url error'} 或 {msg:'network fail'} */
public class ConnectionUtil {

	/**
	 * Returned for a null or unparsable URL, before any request is made.
	 */
	static final String URL_ERROR = "{msg:'url error'}";
	/**
	 * Returned for an I/O failure or a non-2xx response; HttpClientUtil compares against it to
	 * detect failure.
	 */
	static final String NETWORK_FAIL = "{msg:'network fail'}";

	private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

	/**
	 * Shared by every request, so the timeouts below apply to all callers, including ApkUtil and
	 * HttpClientUtil.
	 */
	static final OkHttpClient client = new OkHttpClient();

	static {
		// Runs at class initialisation, before any call can use the client.
		client.setConnectTimeout(15, TimeUnit.SECONDS);
		client.setReadTimeout(30, TimeUnit.SECONDS);
	}

	/* formBody 为 k=v&k=v，原样发送 */
	public static String post(Context context, String url, String formBody) {
		if (url == null || HttpUrl.parse(url) == null) {
			return URL_ERROR;
		}
		Request request = new Request.Builder().url(url)
				.post(RequestBody.create(FORM, formBody == null ? "" : formBody)).build();
		return execute(request);
	}

	public static String postMultipart(Context context, String url, Map<String, String> stringParams,
			Map<String, InputStream> fileParams) {
		if (url == null || HttpUrl.parse(url) == null) {
			return URL_ERROR;
		}
		try {
			MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
			if (stringParams != null) {
				for (Map.Entry<String, String> entry : stringParams.entrySet()) {
					// A null text value is sent as an empty field rather than skipped.
					builder.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
				}
			}
			if (fileParams != null) {
				for (Map.Entry<String, InputStream> entry : fileParams.entrySet()) {
					// Null streams are skipped. Each file part is named key.png and typed
					// image/png whatever its content.
					if (entry.getValue() != null) {
						builder.addFormDataPart(entry.getKey(), entry.getKey() + ".png",
								RequestBody.create(MediaType.parse("image/png"), readAll(entry.getValue())));
					}
				}
			}
			return execute(new Request.Builder().url(url).post(builder.build()).build());
		} catch (Exception e) {
			e.printStackTrace();
			return NETWORK_FAIL;
		}
	}

	/* 失败时返回 null */
	public static Bitmap downloadBitmap(Context context, String url) {
		if (url == null || HttpUrl.parse(url) == null) {
			return null;
		}
		try {
			Response response = client.newCall(new Request.Builder().url(url).build()).execute();
			// A non-2xx status returns null after closing the body, so no decode is attempted.
			if (!response.isSuccessful()) {
				response.body().close();
				return null;
			}
			InputStream in = response.body().byteStream();
			try {
				// BitmapFactory returns null when the bytes are not a decodable image, so callers
				// get null for that case too.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	static String execute(Request request) {
		try {
			Response response = client.newCall(request).execute();
			// The body is read in full even for error statuses; string() also closes it.
			String body = response.body().string();
			return response.isSuccessful() ? body : NETWORK_FAIL;
		} catch (IOException e) {
			e.printStackTrace();
			return NETWORK_FAIL;
		}
	}

	/**
	 * Copies in 8 KB chunks until end of stream, then closes the input stream.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		in.close();
		return out.toByteArray();
	}
}
