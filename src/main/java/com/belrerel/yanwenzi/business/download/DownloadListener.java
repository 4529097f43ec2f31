/*
 * Receives each bitmap ImageDownloader fetches, together with the url it came from.
 */
package com.belrerel.yanwenzi.business.download;

import android.graphics.Bitmap;

/**
 * 图片下载回调（在下载线程中调用）
 */
public interface DownloadListener {

	void onImageDownloaded(String url, Bitmap bitmap);
}
