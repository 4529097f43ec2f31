/*
 * Shares an image to the Pinterest app by firing its pin-it intent, offered as a custom entry in
 * the share panel. createNewPlatform builds that entry, and a click on it runs handleOnClick.
 * handleOnClick checks the client, then setupShareContent copies text and media from the entity
 * into an image URL or a file URI field. shareTo packs those fields with the partner id into the
 * intent. A report is sent only when the intent was started, and authorize and authorizeCallBack
 * do nothing.
 */
package com.umeng.socialize.pinterest.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.ShareType;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.common.ResContainer;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.pinterest.media.PinterestShareContent;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.DeviceConfig;
import com.umeng.socialize.utils.SocializeUtils;

import java.io.File;

public class UMPinterestHandler extends UMSsoHandler {
	private static final String INTENT_PIN_IT = "com.pinterest.action.PIN_IT";
	private static final String EXTRA_IMAGE = "com.pinterest.EXTRA_IMAGE";
	private static final String EXTRA_DESCRIPTION = "com.pinterest.EXTRA_DESCRIPTION";
	private static final String EXTRA_PARTNER_ID = "com.pinterest.EXTRA_PARTNER_ID";
	private static final String EXTRA_PARTNER_PACKAGE = "com.pinterest.EXTRA_PARTNER_PACKAGE";
	private static final String EXTRA_URL = "com.pinterest.EXTRA_URL";
	private static final String EXTRA_URI = "com.pinterest.EXTRA_URI";
	/**
	 * Label of the panel entry, read once when createNewPlatform builds it.
	 */
	private String mShowWord = "Pinterest";
	/**
	 * Partner id sent as EXTRA_PARTNER_ID; shareTo refuses to share when it is empty.
	 */
	private String mClientId;
	/**
	 * Remote image address; when non-empty it wins over mImageUri in shareTo.
	 */
	private String mImageUrl;
	/**
	 * File URI of a locally cached image, used only when mImageUrl is empty.
	 */
	private Uri mImageUri;

	public UMPinterestHandler(Context context, String clientId) {
		mContext = context;
		mClientId = clientId;
		assert mContext != null;
	}

	@Override
	public int getRequstCode() {
		return SHARE_MEDIA.PINTEREST.getReqCode();
	}

	@Override
	public void authorize(Activity activity, SocializeListeners.UMAuthListener listener) {

	}

	@Override
	protected CustomPlatform createNewPlatform() {
		mCustomPlatform = new CustomPlatform("pinterest", mShowWord,
				ResContainer.getResourceId(mContext, ResContainer.ResType.DRAWABLE,
						"umeng_socialize_pinterest"));
		mCustomPlatform.mGrayIcon = ResContainer.getResourceId(mContext,
				ResContainer.ResType.DRAWABLE, "umeng_socialize_pinterest_gray");
		// The context passed to onClick is ignored; the handler keeps the context given to its
		// constructor.
		mCustomPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
			@Override
			public void onClick(Context context, SocializeEntity entity,
					SocializeListeners.SnsPostListener listener) {
				handleOnClick(mCustomPlatform, entity, listener);
			}
		};

		return mCustomPlatform;
	}

	@Override
	protected void handleOnClick(CustomPlatform platform,
			SocializeEntity entity, SocializeListeners.SnsPostListener listener) {
		// Both an installed client and a non-null entity are needed; otherwise a toast is shown if
		// a context exists.
		if (isClientInstalled() && entity != null) {
			SocializeConfig.setSelectedPlatfrom(SHARE_MEDIA.PINTEREST);
			setupShareContent(entity);
			// The listener is registered before sharing, so it stays registered even when shareTo
			// returns false.
			mSocializeConfig.registerListener(listener);
			boolean success = shareTo();
			if (success) {
				// A false result from shareTo ends here without a report or a callback from this
				// method.
				sendReport(true);
			}
		} else if (mContext != null) {
			Toast.makeText(mContext, "未安装Pinterest客户端", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 设置分享内容
	 * 
	 * @param entity
	 */
	private void setupShareContent(SocializeEntity entity) {
		mEntity = entity;
		// 处理shake分享
		UMShareMsg msg = mEntity.getShareMsg();
		// For shake shares the share message supplies text and media instead of the entity's own.
		if (msg != null && mEntity.getShareType() == ShareType.SHAKE) {
			mShareContent = msg.mText;
			mShareMedia = msg.getMedia();
		} else {
			mShareContent = entity.getShareContent();
			mShareMedia = entity.getMedia();
		}

		// 处理pinterest分享
		if (mShareMedia instanceof PinterestShareContent) {
			PinterestShareContent pinterestShareContent = (PinterestShareContent) mShareMedia;
			mShareMedia = pinterestShareContent.getShareMedia();
		}

		mImageUrl = null;
		mImageUri = null;
		// 判断图片类型
		if (mShareMedia instanceof UMImage) {
			UMImage image = (UMImage) mShareMedia;
			if (mShareMedia.isUrlMedia()) {
				mImageUrl = mShareMedia.toUrl();
			} else {
				// Blocks until the local image has been written to its cache file, so the path
				// read next names a finished file.
				image.waitImageToSerialize();
				String imagePath = image.getImageCachePath();
				File file = new File(imagePath);
				mImageUri = Uri.fromFile(file);
			}
		} else {
			// Other media only produce a toast and a log; neither image field is set here.
			Toast.makeText(mContext, "Pinterest只支持有图的分享", Toast.LENGTH_SHORT)
					.show();
			Log.e("", "#### Pinterest只支持有图的分享");
		}
	}

	@Override
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public boolean isClientInstalled() {
		String pinItPkgName = "com.pinterest";
		PackageManager pManager = mContext.getPackageManager();
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, which lands
			// in the catch and returns false.
			PackageInfo mPackageInfo = pManager.getPackageInfo(pinItPkgName, 0);
			// True needs a version code above 16 and DeviceConfig also reporting the app as
			// installed.
			if (mPackageInfo != null 	&& mPackageInfo
					.versionCode > 16) {
				if (DeviceConfig.isAppInstalled(pinItPkgName,
						mContext)) {
					return true;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean shareTo() {

		Intent intent = new Intent();
		intent.setAction(INTENT_PIN_IT);

		// can either set Uri or imageUrl
		boolean havePin = false;
		// Example: with both mImageUrl and mImageUri set, only EXTRA_IMAGE is added, because the
		// URL branch is taken first.
		if (!TextUtils.isEmpty(mImageUrl)) {
			intent.putExtra(EXTRA_IMAGE, mImageUrl);
			havePin = true;
		} else if (mImageUri != null) {
			intent.putExtra(EXTRA_URI, mImageUri);
			havePin = true;
		}
		if (!havePin) {
			Log.d("imageUrl and/or imageUri cannot be null! Did you call setImageUrl(String) or setImageUri(Uri)?",
					"");
			return false;
		}

		// need to receive a unique identifier for your app from pinterest
		if (TextUtils.isEmpty(mClientId)) {
			Log.e("partnerId cannot be null! Did you call setPartnerId?", "");
			return false;
		} else {
			intent.putExtra(EXTRA_PARTNER_ID, mClientId);
		}

		// The target page goes in as EXTRA_URL only when non-empty; with none, a debug line is
		// logged only if there is also no image URL, and sharing goes on.
		if (TextUtils.isEmpty(mTargetUrl)) {
			if(TextUtils.isEmpty(mImageUrl)){
				Log.d("url cannot be null! Did you call setTargetUrl?", "");
			}
		} else {
			if (!TextUtils.isEmpty(mTargetUrl)) {
				intent.putExtra(EXTRA_URL, mTargetUrl);
			} else {
				if (!TextUtils.isEmpty(mImageUrl)) {
					intent.putExtra(EXTRA_URL, mImageUrl);
				}
			}

		}

		// The description is optional; an empty text only logs and the pin is still sent.
		if (TextUtils.isEmpty(mShareContent)) {
			Log.d("d", "escription is null. You can optionally set it with setDescription.");
		} else {

			intent.putExtra(EXTRA_DESCRIPTION, mShareContent);
			Log.d("", "### 内容  : " + mShareContent);
		}

		// The calling app's package is always attached next to the partner id.
		intent.putExtra(EXTRA_PARTNER_PACKAGE, mContext.getPackageName());
		try {
			// With no activity for the pin-it action, ActivityNotFoundException is caught and the
			// result becomes false.
			mContext.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void sendReport(boolean isSuccess) {
		// Reads the static platform selection that handleOnClick set before sharing.
		SHARE_MEDIA platform = SocializeConfig.getSelectedPlatfrom();
		if (isSuccess) {
			SocializeUtils.sendAnalytic(mContext, mEntity.mDescriptor,
					mShareContent, mShareMedia, platform.toString());
		}
	}

	/**
	 * Has effect only if called before createNewPlatform, since the label is copied into the
	 * platform there.
	 */
	public void setShowWord(String word) {
		mShowWord = word;
	}

}
