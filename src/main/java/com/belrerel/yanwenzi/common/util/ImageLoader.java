/*
 * Loads network images into ImageViews through Glide, with an optional placeholder and an optional
 * circular crop. The crop is a Glide BitmapTransformation that delegates to toRoundBitmap.
 * toRoundBitmap and toRoundCorner can also be called directly; they draw a mask shape and then
 * paint the source through it with SRC_IN.
 */
package com.belrerel.yanwenzi.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/* 网络图片加载（Glide）：加载中和失败时显示占位图，round 为 true 时裁成圆形 */
public class ImageLoader {

	private final Context context;
	/**
	 * 0 means no placeholder; the same resource is used while loading and on error.
	 */
	private final int placeholderResId;
	/**
	 * When true, every image passes through CircleTransformation before display.
	 */
	private final boolean round;

	public ImageLoader(Context context, int placeholderResId, boolean round) {
		this.context = context;
		this.placeholderResId = placeholderResId;
		this.round = round;
	}

	public void displayImage(String url, ImageView imageView) {
		// Glide ties the request to the context's lifecycle.
		DrawableRequestBuilder<String> request = Glide.with(context).load(url);
		if (placeholderResId != 0) {
			request = request.placeholder(placeholderResId).error(placeholderResId);
		}
		if (round) {
			request = request.bitmapTransform(new CircleTransformation(context));
		}
		request.into(imageView);
	}

	/* 居中裁成圆形 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		// Takes a centred square: a 300x200 bitmap gives size 200, left 50, top 0, so 50px are cut
		// from each side.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The opaque circle is drawn first so that SRC_IN below keeps bitmap pixels only inside
		// it.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/* 圆角，pixels 为圆角半径 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		// The output keeps the source size; only the corners outside the rounded rectangle become
		// transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Makes Glide apply the circular crop when it decodes images for displayImage.
	 */
	private static class CircleTransformation extends BitmapTransformation {

		CircleTransformation(Context context) {
			super(context);
		}

		@Override
		protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
			// The output size follows the source's shorter side, not outWidth and outHeight, and
			// the pool is not used.
			return toRoundBitmap(toTransform);
		}

		@Override
		public String getId() {
			// Glide uses this id in its cache key, so cached circular results are kept apart from
			// untransformed ones.
			return "ImageLoader.circle";
		}
	}
}
