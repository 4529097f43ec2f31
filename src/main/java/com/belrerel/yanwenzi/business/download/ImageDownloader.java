/*
 * Fetches a batch of image urls one after another on a single new thread and hands each decoded
 * bitmap to the listener on that same thread.
 */
package com.belrerel.yanwenzi.business.download;

import android.content.Context;
import android.graphics.Bitmap;

import com.belrerel.yanwenzi.business.helper.ImageLoader;

/**
 * 在后台线程中依次下载图片，每张下载成功后回调一次
 */
public class ImageDownloader {

	public static void download(final Context context, final DownloadListener listener, final String[] urls) {
		new Thread() {
			@Override
			public void run() {
				for (String url : urls) {
					// Null or empty entries are skipped, so they cost no load attempt.
					if (url == null || url.length() == 0) {
						continue;
					}
					Bitmap bitmap = ImageLoader.loadBitmap(url, context);
					// A failed load returns null and gives no callback, so the listener may be
					// called fewer times than there are urls.
					if (bitmap != null) {
						listener.onImageDownloaded(url, bitmap);
					}
				}
			}
		}.start();
	}
}
