/*
 * Shares text and an optional image to the Youdao note client by firing an ACTION_SEND intent
 * aimed at that app's package. A click on the platform button stores the context and entity, then
 * handleOnClick checks for the client and calls shareTo. shareTo pulls text, media and title from
 * the entity, rejects empty or audio/video content, and resolves an image to a file path,
 * converting it when its extension is unknown. Authorization does nothing, and an analytics report
 * follows once the intent starts.
 */
package com.umeng.socialize.ynote.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.BitmapUtils;
import com.umeng.socialize.utils.DeviceConfig;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.SocializeUtils;
import com.umeng.socialize.ynote.media.YNoteShareContent;

import java.io.File;
import java.util.List;

public class UMYNoteHandler extends UMSsoHandler {

	private static final String TAG = UMYNoteHandler.class.getSimpleName();
	private static final String PACKAGE_NAME = "com.youdao.note";

	/**
	 * This platform needs no login, so both authorization hooks return at once without touching
	 * the listener.
	 */
	@Override
	public void authorize(Activity activity, SocializeListeners.UMAuthListener listener) {
		return;
	}

	@Override
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		return;
	}

	/**
	 * Builds the share-panel entry with its label and normal and gray icons. Its click listener
	 * sets mContext and the class-level mEntity before handleOnClick, because shareTo reads that
	 * entity.
	 */
	@Override
	protected CustomPlatform createNewPlatform() {
		String clickContent = ResContainer.getString(mContext, "ynote_showword");
		int iconId = ResContainer.getResourceId(mContext,
				ResContainer.ResType.DRAWABLE, "umeng_socialize_ynote");

		mCustomPlatform = new CustomPlatform("ynote", clickContent, iconId);
		int grayId = ResContainer.getResourceId(mContext,
		        ResContainer.ResType.DRAWABLE, "umeng_socialize_ynote_gray");
		mCustomPlatform.mGrayIcon = grayId;
		mCustomPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
			@Override
			public void onClick(Context context, SocializeEntity entity,
					SocializeListeners.SnsPostListener listener) {
				UMYNoteHandler.this.mContext = context;
				UMYNoteHandler.mEntity = entity;
				UMYNoteHandler.this.handleOnClick(UMYNoteHandler.this.mCustomPlatform, entity,
						listener);
			}
		};
		return mCustomPlatform;
	}

	public UMYNoteHandler(Context context) {
		mContext = context;
	}

	@Override
	protected void handleOnClick(CustomPlatform platform, SocializeEntity entity,
			SocializeListeners.SnsPostListener listener) {
        // The caller's listener is registered first; if the client is missing, only a toast is
        // shown and shareTo never runs.
        SocializeConfig.setSelectedPlatfrom(SHARE_MEDIA.YNOTE);
		mSocializeConfig.registerListener(listener);
        if (isClientInstalled()) {
            shareTo();
        } else {
            String content = ResContainer
                    .getString(mContext, "ynote_no_client");
            Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean isClientInstalled() {
        return DeviceConfig.isAppInstalled("com.youdao.note", mContext);
    }

	@Override
	public boolean shareTo() {
        // Parsing must come before checkData, which tests the fields it fills.
        parseShareContent();
	    if (!checkData()) {
	        return false;
        }
	    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
	    shareIntent.setType("*/*");

	    boolean isSupportIntent = false;
	    final PackageManager pm = mContext.getPackageManager();
	    // Lists every app that accepts a send of any type; an empty list ends the share with
	    // false.
	    final List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
	    if (!activityList.isEmpty()) {
	        for (final ResolveInfo app : activityList) {
	            // The first app whose package or activity name contains the package name, compared
	            // in lower case, gets the intent. If none matches, the method returns false
	            // without starting anything.
	            if (app.activityInfo.packageName.toLowerCase().contains(PACKAGE_NAME) ||
	                    app.activityInfo.name.toLowerCase().contains(PACKAGE_NAME)) {

	                // YNote is available
	                shareIntent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
	                // Intent.EXTRA_TEXT里面不用传title
	                shareIntent.putExtra(Intent.EXTRA_TEXT, mShareContent);

	                String snsImgPaht = getImagePath();
	                if (!TextUtils.isEmpty(snsImgPaht)) {
	                    shareIntent.putExtra(Intent.EXTRA_STREAM,
	                            Uri.fromFile(new File(snsImgPaht)));
	                }
	                shareIntent.setPackage(app.activityInfo.packageName);
	                isSupportIntent = true;
	                break;
	            }
	        }

	        if (!isSupportIntent) {
	            return false;
	        }
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
	        mContext.startActivity(shareIntent);
	        // The report is sent as soon as the intent starts, not when the note is saved.
	        sendReport(true);
	    } else {
	        Log.w(TAG, "don't scan package name...");
	        return false;
	    }
		return true;
	}

    /**
     * Matches the text after the last dot exactly against ImageFormat.FORMAT_NAMES, so
     * "/cache/a.png" gives "png". A path with no dot, or one ending in a dot, returns false.
     */
    private boolean isValidImage(String target) {
        int dotIndex = target.lastIndexOf(".");
        if (dotIndex > 0 && dotIndex < target.length() - 1) {
            String format = target.substring(dotIndex + 1);
            for (String f : ImageFormat.FORMAT_NAMES) {
                if (format.equals(f)) {
                    return true;
                }
            }
        }
        return false;
    }

	/**
	 * Returns null unless the media is a UMImage. For an image it blocks until the image is
	 * serialized so its cache file exists, then uses that file or a converted copy.
	 */
	private String getImagePath() {
		String path = null;
		if (mShareMedia != null && mShareMedia instanceof UMImage) {
		    UMImage image = (UMImage) mShareMedia;
		    if (!image.isSerialized()) {
		        image.waitImageToSerialize();
		    }

            String cachePath = image.getImageCachePath();
            // 如果是支持的图片格式，采用原图
            if (!isValidImage(cachePath)) {
                // 不支持的格式，需要先转换
                String format = ImageFormat.checkFormat(image.toByte());
                path = convertImage(cachePath, format);
            } else {
                path = cachePath;
            }
		}
		return path;
	}

	/**
	 * True only when there is text or media and the media is neither music nor video; each
	 * rejection shows a toast.
	 */
	private boolean checkData() {
	    if (TextUtils.isEmpty(mShareContent) && mShareMedia == null) {
	        String content = ResContainer.getString(mContext, "ynote_no_content");
	        Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();

	    } else if (mShareMedia instanceof UMusic || mShareMedia instanceof UMVideo) {
            String content = ResContainer.getString(mContext, "ynote_content");
            Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();

        } else {
	        return true;
        }
	    return false;
	}

	/**
	 * Starts from the entity's text and media. If the media is a YNoteShareContent, its text,
	 * image and title replace them; otherwise mTitle keeps any value from setTitle.
	 */
	private void parseShareContent() {
        mShareContent = mEntity.getShareContent();
        mShareMedia = mEntity.getMedia();
        if (mShareMedia instanceof YNoteShareContent) {
            YNoteShareContent shareMedia = (YNoteShareContent) mShareMedia;
            mShareContent = shareMedia.getShareContent();
            mShareMedia = shareMedia.getShareImage();
            mTitle = shareMedia.getTitle();

        }
	}

	@Override
	protected void sendReport(boolean isSuccess) {
        SocializeUtils.sendAnalytic(mContext, mEntity.mDescriptor,
                mShareContent, mShareMedia, SHARE_MEDIA.YNOTE.toString());

	}

	@Override
	public int getRequstCode() {
		return 10099;
	}

	/**
	 * Becomes the intent subject unless parseShareContent overwrites it with a YNoteShareContent
	 * title.
	 */
	public void setTitle(String title) {
		mTitle = title;
	}

	/**
	 * Decodes the file and saves it under a name that BitmapUtils.getFileName builds from path
	 * plus format, for example "/cache/img" and "jpg" give "/cache/img.jpg". The bitmap is
	 * recycled after saving. If decoding fails it returns an empty string, which shareTo skips.
	 */
	private String convertImage(String path, String format) {
        Bitmap bitmap = BitmapUtils.getBitmapFromFile(path);
        String imgPath = "";
        if (bitmap == null) {
            Log.e("", "分享到有道云的图片不存在");
        } else {
            imgPath = BitmapUtils.getFileName(path + "." + format);
            BitmapUtils.saveBitmap(imgPath, bitmap);
            bitmap.recycle();
        }
        return imgPath;
    }
}
