/*
 * Shares a link to the Pocket app, offered as a custom share-panel entry. A panel click stores the
 * click context and entity, then handleOnClick checks that Pocket is installed and calls shareTo.
 * shareTo takes the text from the entity, requires it to be an http or https link, and sends it
 * through an ACTION_SEND intent aimed at Pocket's own activity. Authorization does nothing, and a
 * report is sent after each started share.
 */
package com.umeng.socialize.pocket.controller;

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
 * Pocket sso
 * 
 */
public class UMPocketHandler extends UMSsoHandler {
	private static final String TAG = UMPocketHandler.class.getSimpleName();
	/**
	 * Matched as a substring of resolved package or activity names, not as an exact package only.
	 */
	private static final String PACKAGE_NAME = "com.ideashower.readitlater.pro";

	public UMPocketHandler(Context context) {
		mContext = context;
	}

	@Override
	public int getRequstCode() {
		return 10096;
	}

	@Override
	protected CustomPlatform createNewPlatform() {
		String showWord = ResContainer.getString(mContext, "pocket_showword");
		int iconId = ResContainer.getResourceId(mContext, ResContainer.ResType.DRAWABLE, "umeng_socialize_pocket");
		mCustomPlatform = new CustomPlatform("pocket", showWord, iconId);
		mCustomPlatform.mGrayIcon = ResContainer.getResourceId(mContext, ResContainer.ResType.DRAWABLE,
				"umeng_socialize_pocket_gray");
		mCustomPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
			@Override
			public void onClick(Context context, SocializeEntity mEntity,
					SocializeListeners.SnsPostListener listener) {
				// Replacing mContext with the click's context means later toasts and startActivity
				// use it.
				mContext = context;
				// mEntity is reached through the class name, so it is a static field shared by
				// every handler instance; parseShareContent and sendReport read it from there.
				UMPocketHandler.mEntity = mEntity;
				handleOnClick(mCustomPlatform, mEntity, listener);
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
	protected void handleOnClick(CustomPlatform platform,
			SocializeEntity entity, SocializeListeners.SnsPostListener listener) {
		SocializeConfig.setSelectedPlatfrom(SHARE_MEDIA.POCKET);
		// Registered before the install check, so the listener stays registered even when no
		// client is found.
		mSocializeConfig.registerListener(listener);
		boolean installed = isClientInstalled();
		if (installed) {
			// The result is not used; failures inside shareTo show their own toast or return
			// quietly.
			shareTo();
		} else {
			String tipContent = ResContainer.getString(mContext, "pocket_no_client");
			Toast.makeText(mContext, tipContent, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean isClientInstalled() {
		return DeviceConfig.isAppInstalled(PACKAGE_NAME, mContext);
	}

	@Override
	public boolean shareTo() {
		parseShareContent();
		// 检查数据完整性
		if (!checkData()) {
			String tipContent = ResContainer.getString(mContext, "pocket_content");
			Toast.makeText(mContext, tipContent, Toast.LENGTH_SHORT).show();
			return false;
		}
		
		Intent share = new Intent(Intent.ACTION_SEND);
		// A wildcard type lists every app that accepts any share, so Pocket can be picked out of
		// the list.
		share.setType("*/*");
		List<ResolveInfo> infoList = mContext.getPackageManager().queryIntentActivities(share, 0);
		if (!infoList.isEmpty()) {
			boolean found = false;
			for (ResolveInfo info : infoList) {
				// Lower-casing makes the match ignore case in the found names; PACKAGE_NAME itself
				// is already lower case.
				String packageName = info.activityInfo.packageName.toLowerCase();
				if (packageName.contains(PACKAGE_NAME)
						|| info.activityInfo.name.toLowerCase().contains(PACKAGE_NAME)) {
					share.putExtra(Intent.EXTRA_TEXT, mShareContent);
					// Setting the package sends the intent straight to Pocket instead of opening a
					// chooser.
					share.setPackage(info.activityInfo.packageName);
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}

			// FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
			share.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(share);
			
			// sendReport ignores its flag and always sends, so this is the only place that
			// reports.
			sendReport(true);
			return true;
		}
		com.umeng.socialize.utils.Log.w(TAG, "don't scan package name...");
		return false;
	}

	private boolean checkData() {
		return !TextUtils.isEmpty(mShareContent) && (mShareContent.startsWith("http:") || mShareContent.startsWith("https:"));
	}

	/**
	 * 解析分享参数
	 */
	private void parseShareContent() {
		UMediaObject mediaObject = mEntity.getMedia();
		if (mediaObject instanceof SimpleShareContent) {
			// Text from a SimpleShareContent media wins over the entity's plain share text.
			mShareContent = ((SimpleShareContent) mediaObject).getShareContent();
		} else {
			mShareContent = mEntity.getShareContent();
		}
	}

	@Override
	protected void sendReport(boolean isSuccess) {
		// Only the text is reported, with no media, under the POCKET platform name.
		SocializeUtils.sendAnalytic(mContext, mEntity.mDescriptor, mShareContent, null,
				SHARE_MEDIA.POCKET.toString());
	}
}
