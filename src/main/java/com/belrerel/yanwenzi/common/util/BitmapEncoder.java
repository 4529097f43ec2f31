/*
 * Encodes bitmaps to PNG streams held in memory, through one shared stateless instance.
 */
package com.belrerel.yanwenzi.common.util;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/* 把图片压成 PNG，供上传 */
public class BitmapEncoder {

	private static final BitmapEncoder instance = new BitmapEncoder();

	public static BitmapEncoder getInstance() {
		return instance;
	}

	public InputStream toInputStream(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so Android ignores the quality value of 100.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		// The whole image is buffered in memory before being wrapped as a stream.
		return new ByteArrayInputStream(out.toByteArray());
	}

	public InputStream encode(Bitmap bitmap) {
		// Same as toInputStream.
		return toInputStream(bitmap);
	}
}
