/*
 * Shares text or a cached image to the installed Tumblr client through an Android send intent. The
 * platform built by createNewPlatform gets a click listener that stores the context and entity on
 * the handler and then calls handleOnClick. handleOnClick records Tumblr as the selected platform,
 * registers the post listener, and then either calls shareTo or shows a toast when the client is
 * missing. shareTo reads the entity's content, unwrapping a TumblrShareContent into text, image
 * and title, and picks a MIME type. It then finds a resolving activity whose package or class name
 * contains the Tumblr package, fills the intent and launches it. authorize and authorizeCallBack
 * have empty bodies.
 */
package com.umeng.socialize.tumblr.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.common.ImageFormat;
import com.umeng.socialize.common.ResContainer;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.tumblr.media.TumblrShareContent;
import com.umeng.socialize.utils.BitmapUtils;
import com.umeng.socialize.utils.DeviceConfig;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.SocializeUtils;

import java.io.File;
import java.util.List;

public class UMTumblrHandler extends UMSsoHandler {
	private static final String TAG = UMTumblrHandler.class.getSimpleName();
	private static final String PACKAGE_NAME = "com.tumblr";

	public UMTumblrHandler(Context context) {
		this.mContext = context;
	}

	protected CustomPlatform createNewPlatform() {
		String name = ResContainer.getString(mContext, "tumblr_showword");
		int icon = ResContainer.getResourceId(mContext,
				ResContainer.ResType.DRAWABLE, "umeng_socialize_tumblr");
		mCustomPlatform = new CustomPlatform("tumblr", name, icon);
		mCustomPlatform.mGrayIcon = ResContainer.getResourceId(mContext,
				ResContainer.ResType.DRAWABLE, "umeng_socialize_tumblr_gray");
		// The listener overwrites mContext and mEntity before delegating, so shareTo and
		// sendReport use the entity of the latest click, not one set at construction.
		mCustomPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {

			@Override
			public void onClick(Context context, SocializeEntity entity,
					SocializeListeners.SnsPostListener listener) {
				mContext = context;
				mEntity = entity;
				handleOnClick(mCustomPlatform, entity, listener);
			}
		};
		return mCustomPlatform;
	}

	@Override
	public void authorize(Activity activity, SocializeListeners.UMAuthListener listener) {
	}

	@Override
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void handleOnClick(CustomPlatform platform, SocializeEntity entity,
			SocializeListeners.SnsPostListener listener) {
	    SocializeConfig.setSelectedPlatfrom(SHARE_MEDIA.TUMBLR);
		// The listener is registered before the install check, so it stays registered even when
		// only the toast is shown.
		mSocializeConfig.registerListener(listener);
		if (isClientInstalled()) {
			shareTo();
		} else {
			String msg = ResContainer.getString(mContext, "tumblr_no_client");
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean isClientInstalled() {
		return DeviceConfig.isAppInstalled(PACKAGE_NAME, mContext);
	}

	@Override
	public boolean shareTo() {
		// Parsing must run first because checkData, the MIME choice and getImagePath all read the
		// fields it sets.
		parseShareContent();
		if (!checkData()) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (mShareMedia != null) {
			intent.setType("image/*");
		} else {
			intent.setType("text/*");
		}
		List<ResolveInfo> resInfos = mContext.getPackageManager()
				.queryIntentActivities(intent, 0);
		if (!resInfos.isEmpty()) {
			boolean haveTumblr = false;
			// Names are lowercased before matching. The first match wins and the intent is pinned
			// to its package, so no chooser appears.
			for (ResolveInfo resolveInfo : resInfos) {
				String packageName = resolveInfo.activityInfo.packageName.toLowerCase();
				String name = resolveInfo.activityInfo.name.toLowerCase();
				if (packageName.contains(PACKAGE_NAME) || name.contains(PACKAGE_NAME)) {
					haveTumblr = true;
					intent.putExtra(android.content.Intent.EXTRA_SUBJECT, mTitle);
					String path = getImagePath();
					// EXTRA_TEXT is set only when there is no image path, so content with both
					// text and an image sends just the image and the subject.
					if (!TextUtils.isEmpty(path)) {
						Uri uri = Uri.fromFile(new File(path));
						intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
					} else {
						intent.putExtra(android.content.Intent.EXTRA_TEXT, mShareContent);
					}
					intent.setPackage(resolveInfo.activityInfo.packageName);
					break;
				}
			}
			
			if (haveTumblr == false) {
				return false;
			}
			// NEW_TASK lets startActivity work from a non-Activity context such as the one passed
			// to the constructor.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			mContext.startActivity(intent);
			// The report is sent as soon as the activity starts, without any result coming back
			// from the Tumblr client.
			sendReport(true);
			return true;
		}
		Log.w(TAG, "don't scan package name...");
		return false;
	}
	
	/**
	 * The suffix is whatever follows the first dot and must equal an ImageFormat.FORMAT_NAMES
	 * entry exactly. For "cache.jpg" the suffix is "jpg", while "cache", ".jpg" and "cache."
	 * return false because the dot is missing, first or last.
	 */
	private boolean isValidImage(String path) {
		int index = path.indexOf(".");
		if (index <= 0 || index >= path.length() - 1) {
			return false;
		}
		String suffix = path.substring(index + 1);
		for (String s : ImageFormat.FORMAT_NAMES) {
			if (suffix.equals(s)) {
				return true;
			}
		}
		return false;
	}
	
	private String getImagePath() {
		String path = null;
		if (mShareMedia != null && mShareMedia instanceof UMImage) {
			UMImage umimage = (UMImage)mShareMedia;
			// This blocks until the image has been written, since its cache path is read right
			// after.
			if (!umimage.isSerialized()) {
			    umimage.waitImageToSerialize();
			}
			path = umimage.getImageCachePath();
			if (!isValidImage(path)) {
				// When the cached name has no known suffix, the format detected from the bytes
				// names a converted copy. For example, path "x" with format "png" is saved under a
				// name built from "x.png".
				path = convertImage(path, ImageFormat.checkFormat(umimage.toByte()));
			}
		}
		return path;
	}
	
	/**
	 * Sharing needs non-empty text or a UMImage; other media with empty text make shareTo return
	 * false.
	 */
	private boolean checkData() {
		return !TextUtils.isEmpty(mShareContent) 
				|| (mShareMedia != null && mShareMedia instanceof UMImage);
	}

	private void parseShareContent() {
		mShareContent = mEntity.getShareContent();
		mShareMedia = mEntity.getMedia();
		if (mShareMedia instanceof TumblrShareContent) {
			TumblrShareContent shareMedia = (TumblrShareContent)mShareMedia;
			mShareContent = shareMedia.getShareContent();
			mShareMedia = shareMedia.getShareImage();
			mTitle = shareMedia.getTitle();
		}
	}
	
	protected void sendReport(boolean succeed) {
		SocializeUtils.sendAnalytic(mContext, mEntity.mDescriptor, mShareContent, mShareMedia, SHARE_MEDIA.TUMBLR.toString());
	}

	@Override
	public int getRequstCode() {
		return 10103;
	}
	
	/**
	 * Sets the title sent as EXTRA_SUBJECT; parseShareContent replaces it whenever the media is a
	 * TumblrShareContent.
	 */
	public void setTitle(String title) {
		mTitle = title;
	}
	
	/**
	 * If the file cannot be decoded, the original path is returned unchanged. Otherwise the bitmap
	 * is saved under the new name and then recycled, since only the file is needed afterwards.
	 */
	private String convertImage(String path, String imageFormat) {
		Bitmap bitmap = BitmapUtils.getBitmapFromFile(path);
		if (bitmap != null) {
			path = BitmapUtils.getFileName(path + "." + imageFormat);
			BitmapUtils.saveBitmap(path, bitmap);
			bitmap.recycle();
		}
		return path;
	}
}
