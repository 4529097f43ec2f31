/*
 * Shares plain text to the LinkedIn app by sending an ACTION_SEND intent straight to the LinkedIn
 * client, with no authorization step. A platform click stores the context and entity, and
 * handleOnClick checks the install and calls shareTo. shareTo reads the text, rejects empty text
 * with a toast, picks the first LinkedIn activity and launches it. It fires the registered post
 * listeners itself: start just before launch, then complete with code 200 from sendReport. Media
 * is never attached.
 */
package com.umeng.socialize.linkedin.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.common.ResContainer;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.SimpleShareContent;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.DeviceConfig;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.SocializeUtils;

import java.util.List;

/**
 * LinkedIn客户端API
 */

public class UMLinkedInHandler extends UMSsoHandler {

	/**
	 * LinkedIn客户端包名
	 */
	private static final String PACKAGE_NAME = "com.linkedin.android";

	private static final String TAG = UMLinkedInHandler.class.getSimpleName();

	/**
	 * Kept because the resource lookups, install check and shareTo all read mContext; each click
	 * replaces it.
	 */
	public UMLinkedInHandler(Context context) {
		super();
		this.mContext = context;
	}

	@Override
	protected CustomPlatform createNewPlatform() {
		// The label and both icons are resolved by name from the host app's resources.
		String word = ResContainer.getString(mContext, "linkedin_showword");
		int id = ResContainer.getResourceId(mContext, ResContainer.ResType.DRAWABLE, "umeng_socialize_linkedin");
		mCustomPlatform = new CustomPlatform("linkedin", word, id);
		mCustomPlatform.mGrayIcon = ResContainer.getResourceId(mContext, ResContainer.ResType.DRAWABLE, "umeng_socialize_linkedin_gray");
		mCustomPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {

			@Override
			public void onClick(Context context, SocializeEntity entity, SocializeListeners.SnsPostListener snsPostListener) {
				// Set before handleOnClick because shareTo and sendReport read these fields, not
				// parameters.
				mContext = context;
				mEntity = entity;
				UMLinkedInHandler.this.handleOnClick(mCustomPlatform, entity, snsPostListener);
			}
		};
		return mCustomPlatform;
	}

	/**
	 * Both authorization callbacks do nothing; this handler never calls them.
	 */
	@Override
	public void authorize(Activity activity, SocializeListeners.UMAuthListener listener) {
	}

	@Override
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void handleOnClick(CustomPlatform platform, SocializeEntity entity, SocializeListeners.SnsPostListener snsPostListener) {
		SocializeConfig.setSelectedPlatfrom(SHARE_MEDIA.LINKEDIN);
		mSocializeConfig.registerListener(snsPostListener);
		// Without the client only the linkedin_no_client toast is shown.
		if (isClientInstalled()) {
			shareTo();
		} else {
			String text = ResContainer.getString(mContext, "linkedin_no_client");
			Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public int getRequstCode() {
		return 10097;
	}

	/**
	 * 是否安装LinkedIn客户端
	 */
	@Override
	public boolean isClientInstalled() {
		return DeviceConfig.isAppInstalled(PACKAGE_NAME, mContext);
	}

	@Override
	public boolean shareTo() {
		// Must run first, since checkData reads the text it sets.
		parseShareContent();
		if (!checkData()) {
			// Empty text only shows a toast; no listener is fired.
			String text = ResContainer.getString(mContext, "linkedin_content");
			Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
			return false;
		}

		boolean shareSucc = false;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// Any type matches here; only the text is ever attached.
		shareIntent.setType("*/*");
		List<ResolveInfo> resInfo = mContext.getPackageManager().queryIntentActivities(shareIntent, 0);
		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				// Keeps the first activity whose lower-cased package or class name contains the
				// LinkedIn package name.
				if (info.activityInfo.packageName.toLowerCase().contains(PACKAGE_NAME) ||
						info.activityInfo.name.toLowerCase().contains(PACKAGE_NAME)) {
					shareIntent.putExtra(Intent.EXTRA_TEXT, mShareContent);
					shareIntent.setPackage(info.activityInfo.packageName);
					shareSucc = true;
					break;
				}
			}
			// No LinkedIn activity matched, so nothing launches and listeners never hear onStart.
			if (!shareSucc) {
				return false;
			}
			// onStart fires only after a target is found, just before launch.
			SocializeConfig.getSocializeConfig().fireAllListenersOnStart(SocializeListeners.SnsPostListener.class);

			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			mContext.startActivity(shareIntent);
			// Completion is fired as soon as the activity starts, because sendReport calls
			// onComplete with 200.
			sendReport(true);
			return true;
		} else {
			Log.w(TAG, "don't scan package name...");
			return false;
		}
	}

	/**
	 * Only text counts; a null or empty string fails.
	 */
	private boolean checkData() {
		if (TextUtils.isEmpty(mShareContent)) {
			return false;
		}
		return true;
	}

	/**
	 * Text comes from SimpleShareContent media, which includes LineShareContent, when present,
	 * otherwise from the entity; a null result fails checkData.
	 */
	private void parseShareContent() {
		UMediaObject object = mEntity.getMedia();
		if (object instanceof SimpleShareContent) {
			SimpleShareContent share = (SimpleShareContent) object;
			mShareContent = share.getShareContent();
		} else {
			mShareContent = mEntity.getShareContent();
		}
	}

	@Override
	protected void sendReport(boolean send) {
		// Media is passed as null because only text is shared.
		SocializeUtils.sendAnalytic(mContext, mEntity.mDescriptor, mShareContent,null, SHARE_MEDIA.LINKEDIN.toString());

		SocializeConfig.getSocializeConfig().fireAllListenersOnComplete(SocializeListeners.SnsPostListener.class, SHARE_MEDIA.LINKEDIN, 200, mEntity);
	}
}
