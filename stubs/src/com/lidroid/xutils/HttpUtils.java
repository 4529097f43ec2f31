/*
 * Stand-in for xUtils' HttpUtils (com.lidroid.xutils, served by no registry): download(url, target,
 * autoResume, autoRename, callback) saves the answer to the target file on a worker thread; the
 * file keeps the target's name.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class HttpUtils {

	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callback) {
		HttpHandler<File> handler = new HttpHandler<File>(url, target, autoResume, callback);
		new Thread(handler, "xutils-download").start();
		return handler;
	}
}
