/*
 * Stand-in for xUtils' HttpHandler (com.lidroid.xutils, served by no registry): one download
 * running on its own thread. It reads the answer into the target file, resuming a partial file
 * with a Range request when asked, and reports start, progress (at most every 300 ms, when the
 * size is known), success or failure on the main thread. cancel() stops it and reports
 * onCancelled. The file keeps the target's name (autoRename is not followed).
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final String url;
	private final File target;
	private final boolean autoResume;
	private final RequestCallBack<T> callback;
	private volatile boolean cancelled;

	public HttpHandler(String url, String target, boolean autoResume, RequestCallBack<T> callback) {
		this.url = url;
		this.target = new File(target);
		this.autoResume = autoResume;
		this.callback = callback;
	}

	public void cancel() {
		cancelled = true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		post(new Runnable() {
			@Override
			public void run() {
				callback.onStart();
			}
		});
		HttpURLConnection connection = null;
		try {
			File parent = target.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			long done = autoResume && target.exists() ? target.length() : 0;
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (done > 0) {
				connection.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = connection.getResponseCode();
			if (code == 416) {
				throw new HttpException("maybe the file has downloaded completely", null);
			}
			if (code < 200 || code >= 300) {
				throw new HttpException(connection.getResponseMessage(), null);
			}
			boolean append = done > 0 && code == 206;
			if (!append) {
				done = 0;
			}
			long length = connection.getContentLength();
			final long total = length < 0 ? -1 : length + done;
			File file = target;
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file, append);
			try {
				byte[] buffer = new byte[8192];
				long lastReport = 0;
				int read;
				while (!cancelled && (read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					done += read;
					long now = System.currentTimeMillis();
					if (now - lastReport >= 300) {
						lastReport = now;
						reportProgress(total, done);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (cancelled) {
				post(new Runnable() {
					@Override
					public void run() {
						callback.onCancelled();
					}
				});
				return;
			}
			reportProgress(total, done);
			final ResponseInfo<T> info = new ResponseInfo<T>((T) file, code);
			post(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(info);
				}
			});
		} catch (final Exception e) {
			final HttpException error = e instanceof HttpException ? (HttpException) e
					: new HttpException(e.toString(), e);
			post(new Runnable() {
				@Override
				public void run() {
					callback.onFailure(error, error.getMessage());
				}
			});
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void reportProgress(final long total, final long current) {
		if (total <= 0) {
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				callback.onLoading(total, current, false);
			}
		});
	}

	private void post(Runnable runnable) {
		if (callback != null) {
			mainHandler.post(runnable);
		}
	}
}
