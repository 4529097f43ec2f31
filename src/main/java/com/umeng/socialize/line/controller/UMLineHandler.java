/*
 * Shares text or a single image to the LINE app by sending an ACTION_SEND intent straight to the
 * LINE client, with no authorization step. A click on the platform entry stores the context and
 * entity, then handleOnClick checks that the client is installed and calls shareTo. shareTo reads
 * text and media from the entity, unwrapping LineShareContent, and requires at least one of them.
 * It then finds a LINE activity for the intent type and attaches either an image file URI or the
 * text. mContext, mEntity, mShareContent and mShareMedia are shared fields, so parseShareContent
 * must fill them before the other steps read them.
 */
package com.umeng.socialize.line.controller;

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
import com.umeng.socialize.line.media.LineShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.BitmapUtils;
import com.umeng.socialize.utils.DeviceConfig;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.SocializeUtils;

import java.io.File;
import java.util.List;

/**
 * LINE客户端API,用于分享内容到LINE
 */
public class UMLineHandler extends UMSsoHandler {

	/**
	 * LINE客户端包名
	 */
	private static final String PACKAGE_NAME = "jp.naver.line.android";

	private static final String TAG = UMLineHandler.class.getSimpleName();

	/**
	 * The context is kept because createNewPlatform, the install check and shareTo all read
	 * mContext; each click later replaces it with the click's context.
	 */
	public UMLineHandler(Context context) {
		super();
		this.mContext = context;
	}

	@Override
	protected CustomPlatform createNewPlatform() {
		// The label and both icons are resolved by name from the host app's resources at runtime.
		String word = ResContainer.getString(mContext, "line_showword");
		int id = ResContainer.getResourceId(mContext, ResContainer.ResType.DRAWABLE, "umeng_socialize_line");
		mCustomPlatform = new CustomPlatform("line", word, id);
		mCustomPlatform.mGrayIcon = ResContainer.getResourceId(mContext, ResContainer.ResType.DRAWABLE, "umeng_socialize_line_gray");
		mCustomPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
			@Override
			public void onClick(Context context, SocializeEntity entity, SocializeListeners.SnsPostListener snsPostListener) {
				// These fields are set before handleOnClick because it, shareTo and sendReport
				// read the fields rather than parameters.
				mContext = context;
				mEntity = entity;
				UMLineHandler.this.handleOnClick(mCustomPlatform, entity, snsPostListener);
			}
		};
		return mCustomPlatform;
	}

	/**
	 * Both authorization callbacks do nothing; no path in this handler calls them.
	 */
	@Override
	public void authorize(Activity activity, SocializeListeners.UMAuthListener listener) {
	}

	@Override
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void handleOnClick(CustomPlatform platform, SocializeEntity entity, SocializeListeners.SnsPostListener snsPostListener) {
		SocializeConfig.setSelectedPlatfrom(SHARE_MEDIA.LINE);
		// The caller's listener is registered before the install check, whichever branch follows.
		mSocializeConfig.registerListener(snsPostListener);
		if (isClientInstalled()) {
			shareTo();
		} else {
			// With no LINE client, the user only sees a short toast and nothing is shared.
			String text = ResContainer.getString(mContext, "line_no_client");
			Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 是否安装LINE客户端
	 */
	@Override
	public boolean isClientInstalled() {
		return DeviceConfig.isAppInstalled(PACKAGE_NAME, mContext);
	}

	@Override
	public boolean shareTo() {
		// Must run first, since checkData and the intent setup read the fields it fills.
		parseShareContent();
		if (!checkData()) {
			return false;
		}
		boolean shareSuccess = false;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		if (mShareMedia != null) {
			shareIntent.setType("image/*");
		} else {
			shareIntent.setType("text/*");
		}
		// The loop keeps the first activity whose lower-cased package or class name contains the
		// LINE package name.
		List<ResolveInfo> resInfo = mContext.getPackageManager().queryIntentActivities(shareIntent, 0);
		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				if (info.activityInfo.packageName.toLowerCase().contains(PACKAGE_NAME) ||
						info.activityInfo.name.toLowerCase().contains(PACKAGE_NAME)) {

					// An image file wins over text: when a path exists only EXTRA_STREAM is set
					// and the text is not attached.
					String path = getImagePath();
					if (!TextUtils.isEmpty(path)) {
						shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
					} else {
						shareIntent.putExtra(Intent.EXTRA_TEXT, mShareContent);
					}
					shareIntent.setPackage(info.activityInfo.packageName);
					shareSuccess = true;
					break;
				}
			}
			// LINE is installed but no matching activity accepts this type, so nothing launches
			// and no report is sent.
			if (!shareSuccess) {
				return false;
			}

			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			mContext.startActivity(shareIntent);
			sendReport(true);
			return true;

		} else {
			Log.w(TAG, "don't scan package name...");
			return false;
		}
	}

	/**
	 * Takes everything after the first dot as the extension and compares it case-sensitively with
	 * ImageFormat.FORMAT_NAMES; no dot, a leading dot or a trailing dot counts as invalid, e.g.
	 * "photo.jpg" yields "jpg".
	 */
	private boolean isValidImage(String path) {
		boolean result = false;
		int index = path.indexOf(".");
		if(index <= 0 || index >= path.length() - 1){
			return result;
		}
		String format = path.substring(index + 1);
		for(String s : ImageFormat.FORMAT_NAMES){
			if(format.equals(s)){
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns null unless the media is a UMImage; otherwise blocks until the image is written to
	 * its cache file and returns that path, or a converted copy.
	 */
	private String getImagePath() {
		String path = null;
		if (mShareMedia != null && mShareMedia instanceof UMImage) {
			UMImage image = (UMImage) mShareMedia;
			if (!image.isSerialized()) {
				image.waitImageToSerialize();
			}

			path = image.getImageCachePath();
			if(!isValidImage(path)){
				path = convertImage(path, ImageFormat.checkFormat(image.toByte()));
			}
		}
		return path;
	}

	/**
	 * Passes on non-empty text or a UMImage; anything else makes shareTo return false with no
	 * message.
	 */
	private boolean checkData() {
		if (TextUtils.isEmpty(mShareContent) && !(mShareMedia != null && mShareMedia instanceof UMImage)) {
			return false;
		}
		return true;
	}

	/**
	 * Defaults to the entity's text and media; a LineShareContent replaces both with its own text
	 * and image, even null ones.
	 */
	private void parseShareContent() {
		mShareContent = mEntity.getShareContent();
		mShareMedia = mEntity.getMedia();
		if (mShareMedia instanceof LineShareContent) {
			LineShareContent content = (LineShareContent) mShareMedia;
			mShareContent = content.getShareContent();
			mShareMedia = content.getShareImage();
		}
	}

	@Override
	protected void sendReport(boolean send) {
		SocializeUtils.sendAnalytic(mContext, mEntity.mDescriptor, mShareContent, mShareMedia, SHARE_MEDIA.LINE.toString());
	}

	@Override
	public int getRequstCode() {
		return 10101;
	}

	/**
	 * Decodes the file and saves it under BitmapUtils.getFileName(path + "." + format), so format
	 * "png" adds a ".png" name; if decoding fails, the old path is returned.
	 */
	private String convertImage(String path, String format) {
		Bitmap bitmap = BitmapUtils.getBitmapFromFile(path);
		if(bitmap != null) {
			String pathDir = BitmapUtils.getFileName(path+"."+format);
			path = pathDir;
			BitmapUtils.saveBitmap(path, bitmap);
			bitmap.recycle();
		}
		return path;
	}
}
