/*
 * Shares an entity's image to the installed Flickr app through an ACTION_SEND intent. A platform
 * click stores its context and entity. handleOnClick then either calls shareTo or shows a toast
 * when the app is missing. shareTo unpacks the content, rejects anything that is not an image, and
 * picks a Flickr send activity. It then attaches the image file, starts the activity and reports
 * analytics.
 */
package com.umeng.socialize.flickr.controller;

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
import com.umeng.socialize.flickr.media.FlickrShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.BitmapUtils;
import com.umeng.socialize.utils.DeviceConfig;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.SocializeUtils;

import java.io.File;
import java.util.List;

public class UMFlickrHandler extends UMSsoHandler {
	private static final String TAG = UMFlickrHandler.class.getSimpleName();
	
	/**
	 * Matched as a substring of lowercased package and activity names, not as an exact package.
	 */
	private static final String PACKAGE_NAME = "com.yahoo.mobile.client.android.flickr";

	public UMFlickrHandler(Context context) {
		mContext = context;
	}

	@Override
	protected CustomPlatform createNewPlatform() {
		String title = ResContainer.getString(mContext, "flickr_showword");
		int icon = ResContainer.getResourceId(mContext,
				ResContainer.ResType.DRAWABLE, "umeng_socialize_flickr");
		mCustomPlatform = new CustomPlatform("flickr", title, icon);
		mCustomPlatform.mGrayIcon = ResContainer.getResourceId(mContext, ResContainer.ResType.DRAWABLE, "umeng_socialize_flickr_gray");
		// Context and entity are stored in the handler's fields before handling, because
		// parseShareContent reads mEntity and every toast and intent uses mContext.
		mCustomPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {

			@Override
			public void onClick(Context context, SocializeEntity mSocialEntity,
					SocializeListeners.SnsPostListener snsPostListener) {
				mContext = context;
				mEntity = mSocialEntity;
				handleOnClick(mCustomPlatform, mSocialEntity, snsPostListener);
			}
		};

		return mCustomPlatform;
	}

	@Override
	protected void handleOnClick(CustomPlatform customPlatform,
			SocializeEntity mSocialEntity, SocializeListeners.SnsPostListener snsPostListener) {
		// Flickr is marked selected and the listener registered before the install check, so both
		// happen even when the app is missing.
		SocializeConfig.setSelectedPlatfrom(SHARE_MEDIA.FLICKR);
		this.mSocializeConfig.registerListener(snsPostListener);

		if (isClientInstalled()) {
			shareTo();
		} else {
			String installLink = ResContainer.getString(mContext,
					"flickr_no_client");
			Toast.makeText(mContext, installLink, Toast.LENGTH_SHORT).show();
		}
	}

	public boolean isClientInstalled() {
		return DeviceConfig.isAppInstalled(PACKAGE_NAME, mContext);
	}

	/**
	 * Returns true only when an activity was started. It returns false for content without an
	 * image, when nothing handles the send, or when no match belongs to Flickr.
	 */
	public boolean shareTo() {
		// Must run first, since checkData and getImagePath read the fields it fills.
		parseShareContent();
		if (!checkData()) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		List<ResolveInfo> resInfo = mContext.getPackageManager()
				.queryIntentActivities(intent, 0);
		if (!resInfo.isEmpty()) {
			Boolean canPost = false;
			for (ResolveInfo info : resInfo) {
				// The first matching activity wins, and setPackage pins the intent to it so no
				// chooser appears.
				if (info.activityInfo.packageName.toLowerCase().contains(PACKAGE_NAME)
						|| info.activityInfo.name.toLowerCase().contains(PACKAGE_NAME)) {

					String imagePath = getImagePath();
					if (!TextUtils.isEmpty(imagePath)) {
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(
								imagePath)));
					}
					
					intent.setPackage(info.activityInfo.packageName);
					canPost = true;
					break;
				}
			}
			if (!canPost) {
				return false;
			}
			// NEW_TASK lets startActivity work when mContext is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			mContext.startActivity(intent);
			sendReport(true);
			return true;

		} else {
			Log.w(TAG, "don't scan package name...");
		}
		return false;

	}
	
	private boolean isValidImage(String name) {
		// The extension is the text after the first dot. For example, "abc.png" gives pos 3 and
		// "png", which must equal one of FORMAT_NAMES. Names with no dot, a leading dot or a
		// trailing dot are rejected.
		int pos = name.indexOf(".");
		if (pos > 0 && pos < name.length() -1) {
			pos++;
			String str = name.substring(pos);
			for (String format : ImageFormat.FORMAT_NAMES) {
				if (str.equals(format)) {
					return true;
				}
			}
		}
		return false;
	}
	
	private String getImagePath() {
		if (mShareMedia != null && mShareMedia instanceof UMImage) {
			UMImage local = (UMImage) mShareMedia;
			// Blocks until the image is written to its cache file, so the path below exists.
			if (!local.isSerialized()) {
				local.waitImageToSerialize();
			}
			String path = local.getImageCachePath();
			if (!isValidImage(path)) {
				// The format is sniffed from the image bytes, not from the path.
				path = convertImage(path, ImageFormat.checkFormat(local.toByte()));
			}
			return path;
		}
		return null;
	}
	
	private boolean checkData() {
		// Only an image passes. Text with no media shows a hint toast, and any other media fails
		// silently.
		if (mShareMedia != null && mShareMedia instanceof UMImage) {
			return true;
		} else if (!TextUtils.isEmpty(mShareContent) && mShareMedia == null) {
			String imageTip = ResContainer
					.getString(mContext, "flickr_content");
			Toast.makeText(mContext, imageTip, Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	

	private void parseShareContent() {
		mShareContent = mEntity.getShareContent();
		mShareMedia = mEntity.getMedia();
		// Wrapped content supplies its own text and image, replacing the entity's.
		if (mShareMedia instanceof FlickrShareContent) {
			FlickrShareContent tmp = (FlickrShareContent) mShareMedia;
			mShareContent = tmp.getShareContent();
			mShareMedia = tmp.getShareImage();
		}
	}

	protected void sendReport(boolean isSuccess) {
		SocializeUtils.sendAnalytic(mContext, mEntity.mDescriptor,
				mShareContent, mShareMedia, SHARE_MEDIA.FLICKR.toString());
	}

	@Override
	public int getRequstCode() {
		return 10102;
	}

	@Override
	public void authorize(Activity context, SocializeListeners.UMAuthListener authListener) {
	}

	@Override
	public void authorizeCallBack(int requestCode, int resultCode,
			Intent intent) {

	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	
	/**
	 * Decodes rel and re-saves it under a name built from rel + "." + format, so "/cache/x" with
	 * "png" uses "/cache/x.png". If decoding yields null, rel is returned unchanged.
	 */
	private String convertImage(String rel, String format) {
		Bitmap src = BitmapUtils.getBitmapFromFile(rel);
		if (src != null) {
			String filename = BitmapUtils.getFileName(rel + "." + format);
			BitmapUtils.saveBitmap(filename, src);
			src.recycle();
			return filename;
		}
		return rel;
	}
}
