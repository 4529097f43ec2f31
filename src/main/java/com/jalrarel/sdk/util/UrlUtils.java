/*
 * Static helpers for launching a URI, loading image assets from the classpath and UTF-8
 * URL-encoding strings.
 */
package com.jalrarel.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtils {

	public static void openUrl(Context context, String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent();
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.setData(uri);
		context.startActivity(intent);
	}

	public static BitmapDrawable loadAssetDrawable(Context context, String fileName) {
		BitmapDrawable drawable = null;
		if (context != null && !TextUtils.isEmpty(fileName)) {
			// Reads from the /assets/ path on the classpath; a null context or empty fileName
			// skips loading and returns null.
			InputStream inputStream = context.getClass().getResourceAsStream("/assets/" + fileName);
			try {
				drawable = new BitmapDrawable(inputStream);
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return drawable;
	}

	public static String encodeUrl(String str) {
		if (!TextUtils.isEmpty(str)) {
			try {
				// Form encoding turns spaces into '+'; null or empty input is returned unchanged.
				str = URLEncoder.encode(str, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return str;
	}
}
