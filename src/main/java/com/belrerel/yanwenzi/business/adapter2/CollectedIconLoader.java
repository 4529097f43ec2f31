/*
 * Shows or hides the "collected" marker of each expression row. display hides the marker and
 * records which content its view now stands for. A shared pool of 5 threads then asks
 * ExpressionDatabase whether that content is stored and posts the answer to the UI thread through
 * the view's Activity. The view-to-content map is checked both before the lookup and before the
 * visibility change, so a result that arrives for content the view no longer holds is dropped.
 */
package com.belrerel.yanwenzi.business.adapter2;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.belrerel.yanwenzi.business.dao.ExpressionDatabase;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CollectedIconLoader {

	/**
	 * Weak keys let views the list has dropped be collected, and the synchronized wrapper is
	 * needed because the UI thread writes to the map while worker threads read it. Calling display
	 * again for the same view replaces its entry.
	 */
	private Map<ImageView, String> pendingViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private ExpressionDatabase manager = ExpressionDatabase.getInstance();
	Context context;
	
	/**
	 * Static, so all loaders share it: at most 5 lookups run at a time and the rest wait in the
	 * queue.
	 */
	static ExecutorService executor = Executors.newFixedThreadPool(5);

	public CollectedIconLoader(Context context) {
		this.context = context;
	}

	public void display(String url, ImageView imageView) {
		pendingViews.put(imageView, url);
	
		// Hidden until the lookup answers, so a recycled row never briefly shows the marker of its
		// previous item.
		imageView.setVisibility(View.GONE);
		submitLoad(url, imageView);
	}

	private void submitLoad(String url, ImageView imageView) {
		PhotoToLoad p = new PhotoToLoad(url, imageView);
		executor.submit(new ImageLoadRunnable(p));
	}

	private Boolean isCached(String url) {
		return manager.hasOfficialExpression(url);
	}

	/**
	 * 判断该view是否已被分配给其他内容
	 */
	boolean isStale(PhotoToLoad photoToLoad) {
		// Example: a view is bound to "A" and then to "B" before A's task runs; the map now holds
		// "B", so the task for "A" sees the mismatch and returns.
		String tag = pendingViews.get(photoToLoad.view);
		return (tag == null || !tag.equals(photoToLoad.url));
	}

	class ImageLoadRunnable implements Runnable {
		PhotoToLoad photo;

		ImageLoadRunnable(PhotoToLoad photo) {
			this.photo = photo;
		}

		@Override
		public void run() {
			if (isStale(photo))
				return;
			Boolean status = isCached(photo.url);
			ImageUpdateRunnable update = new ImageUpdateRunnable(status, photo);
			// The view's context is cast to Activity, so this only works for views created with an
			// Activity context; any other context throws ClassCastException here.
			Activity a = (Activity) photo.view.getContext();
			a.runOnUiThread(update);
		}
	}

	/**
	 * 在UI线程中切换收藏标记的显示
	 */
	class ImageUpdateRunnable implements Runnable {
		Boolean cached;
		PhotoToLoad photo;

		public ImageUpdateRunnable(Boolean cached, PhotoToLoad photo) {
			this.cached = cached;
			this.photo = photo;
		}

		@Override
		public void run() {
			if (isStale(photo))
				return;
			if (cached) {
				photo.view.setVisibility(View.VISIBLE);
			} else {
				photo.view.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * 待检查的内容与对应的view
	 */
	private class PhotoToLoad {
		public String url;
		public ImageView view;

		public PhotoToLoad(String u, ImageView i) {
			url = u;
			view = i;
		}
	}
}
