/*
 * Stand-in for glide-transformations' BlurTransformation for Glide 3 (jp.wasabeef, the Glide 3
 * line is served by no registry): scales the image down by the sampling factor, then blurs it
 * with three passes of a box blur of the given radius, which comes close to a Gaussian blur.
 */
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class BlurTransformation extends BitmapTransformation {

	private final int radius;
	private final int sampling;

	public BlurTransformation(Context context, int radius, int sampling) {
		super(context);
		this.radius = radius;
		this.sampling = Math.max(1, sampling);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		int width = Math.max(1, toTransform.getWidth() / sampling);
		int height = Math.max(1, toTransform.getHeight() / sampling);
		Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(bitmap);
		canvas.scale(1f / sampling, 1f / sampling);
		canvas.drawBitmap(toTransform, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
		if (radius > 0) {
			int[] pixels = new int[width * height];
			int[] buffer = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			for (int pass = 0; pass < 3; pass++) {
				boxBlur(pixels, buffer, width, height, true);
				boxBlur(buffer, pixels, width, height, false);
			}
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		}
		return bitmap;
	}

	/** Averages each pixel with the radius pixels on either side along rows or columns, edges repeated. */
	private void boxBlur(int[] in, int[] out, int width, int height, boolean alongRows) {
		int lines = alongRows ? height : width;
		int length = alongRows ? width : height;
		int step = alongRows ? 1 : width;
		int count = 2 * radius + 1;
		for (int line = 0; line < lines; line++) {
			int start = alongRows ? line * width : line;
			int[] sums = new int[4];
			for (int i = -radius; i <= radius; i++) {
				add(sums, in[start + clamp(i, length) * step], 1);
			}
			for (int i = 0; i < length; i++) {
				out[start + i * step] = (sums[0] / count) << 24 | (sums[1] / count) << 16
						| (sums[2] / count) << 8 | sums[3] / count;
				add(sums, in[start + clamp(i + radius + 1, length) * step], 1);
				add(sums, in[start + clamp(i - radius, length) * step], -1);
			}
		}
	}

	private static void add(int[] sums, int pixel, int sign) {
		sums[0] += sign * (pixel >>> 24);
		sums[1] += sign * (pixel >> 16 & 0xff);
		sums[2] += sign * (pixel >> 8 & 0xff);
		sums[3] += sign * (pixel & 0xff);
	}

	private static int clamp(int index, int length) {
		return index < 0 ? 0 : index >= length ? length - 1 : index;
	}

	@Override
	public String getId() {
		return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
	}
}
