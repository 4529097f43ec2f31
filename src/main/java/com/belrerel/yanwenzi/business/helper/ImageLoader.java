/*
 * Resolves a URL to a bitmap by checking the memory cache first, then the disk cache, then
 * downloading it. A disk hit is copied into memory, and a download is written to both disk and
 * memory, so later calls for the same URL stop at the memory layer. A returned bitmap always has
 * positive width and height; when lookup fails or throws an exception, the result is null.
 */
package com.belrerel.yanwenzi.business.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belrerel.yanwenzi.common.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 图片加载器（先查内存缓存，再查磁盘缓存，最后从网络下载）
 */
public class ImageLoader {
	private static final String TAG = ImageLoader.class.getSimpleName();

	public static Bitmap loadBitmap(String url, Context context) {
		return ImageLoader.loadBitmapWithCaches(url, ImageMemoryCache.getInstance(context), DiskImageCache.getInstance(),
				context);
	}


	public static Bitmap loadBitmapWithCaches(String url, ImageMemoryCache memCache, DiskImageCache diskCache,
			Context context) {
		Bitmap bmp = null;

		try {
			bmp = memCache.get(url);

			if (bmp == null) {
				bmp = diskCache.getCachedBitmap(url, context);
				if (bmp == null) {
					bmp = ImageLoader.downloadBitmap(url);

					if (bmp != null) {
						// 将图片存入磁盘
						diskCache.saveBitmap(bmp, url);
						// 将图片存入内存
						memCache.put(url, bmp);
					}
				}
				else {
					// 将图片存入内存
					memCache.put(url, bmp);
				}
			}
			//防止加载一部分BYTE的图片 下面的代码把非正规图片排除掉
			if (bmp.getWidth() > 0 && bmp.getHeight() > 0) {
				return bmp;
			}
			
		}
		catch (Exception e) {
			LogUtil.warn(TAG, "getBitmap :" + e.getMessage());
		}

		return null;
	}

	public static Bitmap downloadBitmap(String url) {
		Bitmap bmp = null;
		InputStream in = null;

		try {
			in = new URL(url).openStream();
			bmp = BitmapFactory.decodeStream(in);
			in.close();
			// A stream that decodes to a bitmap without positive dimensions is discarded, so only
			// IOException handling and this check can produce null.
			if (bmp != null && bmp.getWidth() > 0 && bmp.getHeight() > 0)
				return bmp;
			bmp = null;
			
		}
		catch (IOException e) {
			bmp = null;
			LogUtil.warn(TAG, "getBitmapFromUrl :" + e.getMessage());
		}
		finally {
			try {
				if (in != null) {
					in.close();
				}
			}
			catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		return bmp;
	}
}
