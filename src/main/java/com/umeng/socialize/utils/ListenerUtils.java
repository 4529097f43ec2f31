/*
 * Factory methods that return share, auth and data listeners whose callbacks all do nothing. They
 * suit callers that must pass a listener but need no notifications.
 */
package com.umeng.socialize.utils;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

public class ListenerUtils {
	public static SocializeListeners.SnsPostListener createSnsPostListener(){
		// Each call builds a new anonymous instance that keeps no state and reports nothing back.
		return new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA media, int code, SocializeEntity entity) {
			}
		};
	}
	
	public static SocializeListeners.UMAuthListener creAuthListener(){
		// All four auth callbacks are empty, so errors and cancels passed to this listener are
		// silently dropped.
		return new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA media) {
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA media) {
			}

			@Override
			public void onComplete(Bundle bundle, SHARE_MEDIA media) {
			}

			@Override
			public void onCancel(SHARE_MEDIA media) {
			}
		};
	}
	
	public static SocializeListeners.UMDataListener createDataListener(){
		return new SocializeListeners.UMDataListener() {
			@Override
			public void onStart() {
			}
			
			@Override
			public void onComplete(int status, Map<String, Object> data) {
			}
		};
	}
}
