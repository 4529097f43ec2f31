/*
 * Stand-in for the Umeng share SDK's UMShareAPI (com.umeng.socialize 6.x, served by no registry;
 * sign-in services are not rebuilt). Asking a platform for the user completes at once, on the main
 * thread, with a user made from the platform's name: uid "<platform>_user" (lower case), name
 * "<PLATFORM>用户", no avatar. Signing out completes with no data.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UMShareAPI {

	private static final int ACTION_DELETE = 1;
	private static final int ACTION_GET_PROFILE = 2;

	private static UMShareAPI instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		final Map<String, String> data = new HashMap<String, String>();
		data.put("uid", platform.name().toLowerCase(Locale.US) + "_user");
		data.put("name", platform.name() + "用户");
		data.put("iconurl", "");
		complete(platform, ACTION_GET_PROFILE, data, listener);
	}

	public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		complete(platform, ACTION_DELETE, new HashMap<String, String>(), listener);
	}

	/** A sign-in cut off by the activity's restart: the stand-in leaves none behind. */
	public void fetchAuthResultWithBundle(Activity activity, Bundle savedInstanceState, UMAuthListener listener) {
	}

	/** The platform apps' answers: the stand-in starts no platform app. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	/** Drops the answers not yet delivered. */
	public void release() {
		mainHandler.removeCallbacksAndMessages(null);
	}

	private void complete(final SHARE_MEDIA platform, final int action, final Map<String, String> data,
			final UMAuthListener listener) {
		if (listener == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, action, data);
			}
		});
	}
}
