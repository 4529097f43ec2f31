/*
 * Keeps bitmaps in memory in two tiers: a strong LRU cache bounded by bytes and, behind it, up to
 * 15 soft references in an access-ordered map. Whatever leaves the LRU, whether by eviction,
 * replacement or removal, drops into the soft tier, and a soft hit moves back into the LRU. Both
 * tiers are static and guarded by the lruCache monitor. Constructing an instance replaces both of
 * them.
 */
package com.belrerel.yanwenzi.business.helper;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Image内存缓存
 * 图片内存缓存是使用“最近最多使用缓存”方法来进行管理的
 */
public class ImageMemoryCache {
	private static LruCache<String, Bitmap> lruCache;
	private static LinkedHashMap<String, SoftReference<Bitmap>> softReferenceCache;
	private static ImageMemoryCache instance;


	public static ImageMemoryCache getInstance(Context context) {
		if (instance == null) {
			instance = new ImageMemoryCache(context);
		}
		return instance;
	}


	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public ImageMemoryCache(Context context) {
		int memClass = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// getMemoryClass is in megabytes, so a class of 64 gives 1024*1024*64/4 = 16,777,216
		// bytes, a quarter of the app's heap budget.
		int cacheSize = 1024 * 1024 * memClass / 4;

		lruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
				moveToSoftReference(evicted, key, oldValue, newValue);
			}


			@Override
			protected int sizeOf(String key, Bitmap value) {
				return sizeOfBitmap(key, value);
			}


			protected int sizeOfBitmap(String key, Bitmap value) {
				// Sizes are in bytes to match cacheSize: a 100x100 ARGB_8888 bitmap has 400 row
				// bytes, giving 40,000.
				return value != null ? value.getRowBytes() * value.getHeight() : 0;
			}


			protected void moveToSoftReference(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
				// The evicted flag is ignored, so explicit removals and replacements also store
				// the old bitmap. The remove-and-put refresh in get therefore leaves a soft copy
				// as well.
				if (oldValue != null) {
					softReferenceCache.put(key, new SoftReference<>(oldValue));
				}
			}
		};

		// 一级缓存中超过一定大小后使用软引用无法保证不被释放掉(内存不足时系统才会释放)
		// 15个（15张图片）LinkedHashMap对图片进行缓存
		int initialCapacity = 15, softReferenceMaxCapacity = 15;
		// The true flag orders entries by access, and removeEldestEntry drops the least recently
		// used entry as soon as a 16th one is added.
		softReferenceCache = new LinkedHashMap<String, SoftReference<Bitmap>>(initialCapacity, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
				return size() > softReferenceMaxCapacity;
			}
		};
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public Bitmap get(String key) {
		Bitmap bmp = null;

		synchronized (lruCache) {
			// 先从一级缓存中查找
			bmp = lruCache.get(key);
			if (bmp != null) {
				// 将这个数据再写一次,将其后移保证最久未用的原则,
				lruCache.remove(key);
				lruCache.put(key, bmp);
				return bmp;
			}
		}

		// The soft map is read under the same lock because get on an access-ordered LinkedHashMap
		// reorders the map.
		synchronized (lruCache) { // 再从二级缓存中查找
			SoftReference<Bitmap> sr = softReferenceCache.get(key);
			if (sr != null) {
				bmp = sr.get();
				if (bmp != null) {
					// 从二级缓存中取出将直接放入一级缓存,
					lruCache.put(key, bmp);
					// Once the bitmap is strongly held again, its soft entry is dropped so it
					// lives in one tier only.
					softReferenceCache.remove(key);
				}
				else {
					// SoftReference被回收之后就一定已经被系统回收了,这个不容易把握,如果不移除对象的话,那么内存将一直被占用,
					softReferenceCache.remove(key);
				}
			}
		}

		return bmp;
	}


	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public void put(String key, Bitmap bmp) {
		if (bmp != null) {
			synchronized (lruCache) {
				lruCache.put(key, bmp);
			}
		}
	}
}
