/*
 * Shares text or an image to KakaoTalk by handing an ACTION_SEND intent straight to the installed
 * Kakao app. The platform entry's click listener stores the current context and entity, then calls
 * handleOnClick, which registers the post listener and either calls shareTo or shows a toast when
 * the app is missing. shareTo reads the entity's content, unwrapping KakaoShareContent, and
 * targets the first matching Kakao activity. The image file comes from the UMImage cache and is
 * re-saved with a known extension when needed. mContext and mEntity must be set before shareTo
 * runs.
 */
package com.umeng.socialize.kakao.controller;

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
import com.umeng.socialize.kakao.media.KakaoShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.BitmapUtils;
import com.umeng.socialize.utils.DeviceConfig;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.SocializeUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class UMKakaoHandler extends UMSsoHandler {

    private static final String TAG = UMKakaoHandler.class.getSimpleName();
    /**
     * Used both for the install check and as a lowercase substring matched against resolved
     * package and activity names.
     */
    private static final String PACKAGE_NAME = "com.kakao.talk";

    public UMKakaoHandler(Context context) {
        super();
        this.mContext = context;
    }

    @Override
    protected CustomPlatform createNewPlatform() {

        String Show_Word = ResContainer.getString(mContext, "kakao_showword");
        int iconId = ResContainer.getResourceId(mContext, ResContainer.ResType.DRAWABLE, "umeng_socialize_kakao");
        mCustomPlatform = new CustomPlatform("kakao", Show_Word, iconId);
        mCustomPlatform.mGrayIcon = ResContainer.getResourceId(mContext, ResContainer.ResType.DRAWABLE,
                "umeng_socialize_kakao_gray");

        // The click handler swaps in the context of the click, so later Toast and startActivity
        // calls use it. It also stores the entity, because shareTo reads its content from mEntity.
        mCustomPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {

            @Override
            public void onClick(Context context, SocializeEntity mEntity,
                    SocializeListeners.SnsPostListener mListener) {
                mContext = context;
                UMKakaoHandler.mEntity = mEntity;
                handleOnClick(mCustomPlatform, mEntity, mListener);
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
    protected void handleOnClick(CustomPlatform mCustomPlatform2, SocializeEntity mEntity2,
            SocializeListeners.SnsPostListener mListener) {
        // The listener is registered before the install check, so it stays registered even when
        // only the toast is shown.
        SocializeConfig.setSelectedPlatfrom(SHARE_MEDIA.KAKAO);
        mSocializeConfig.registerListener(mListener);
        if (isClientInstalled()) {
            shareTo();
        } else {
            String noKakaoClientWord = ResContainer.getString(mContext, "kakao_no_client");
            Toast.makeText(mContext, noKakaoClientWord, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean isClientInstalled() {
        return DeviceConfig.isAppInstalled(PACKAGE_NAME, mContext);
    }

    @Override
    public boolean shareTo() {
        parseShareContent();
        if (!checkData()) {
            return false;
        }
        boolean isSucess = false;
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (mShareMedia != null) {
            intent.setType("image/*");
        } else {
            intent.setType("text/*");
        }

        List<ResolveInfo> shares = mContext.getPackageManager().queryIntentActivities(intent, 0);
        if (!shares.isEmpty()) {
            Iterator<ResolveInfo> it = shares.iterator();
            while (it.hasNext()) {
                ResolveInfo resolveInfo = it.next();
                // Lowercased names are matched, and the first activity matching by package or
                // class name wins. If none matches, nothing is launched and false is returned.
                if (resolveInfo.activityInfo.packageName.toLowerCase().contains(PACKAGE_NAME)
                        || resolveInfo.activityInfo.name.toLowerCase().contains(PACKAGE_NAME)) {
                    // Only one payload is attached: a non-empty image path sends just the file
                    // stream and drops the text.
                    String imgPath = getImagePath();
                    if (!TextUtils.isEmpty(imgPath)) {
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imgPath)));
                    } else {
                        intent.putExtra(Intent.EXTRA_TEXT, mShareContent);
                    }

                    intent.setPackage(resolveInfo.activityInfo.packageName);
                    isSucess = true;
                    break;
                }
            }
            if (isSucess) {
                // NEW_TASK is needed because mContext may be a non-Activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                mContext.startActivity(intent);
                // The analytics report is sent only after the activity has been started.
                sendReport(true);
            } else {
                return false;
            }
        } else {
            Log.w(TAG, "don't scan package name...");
            return false;
        }
        return true;
    }

    private boolean isValidImage(final String path) {
        boolean isValid = false;
        // The extension is the text after the first dot. For "a.png", index 1 gives "png". A dot
        // at index 0 or at the very end is rejected.
        int index = path.indexOf(".");
        if (index <= 0 || index >= path.length() - 1) {
            return isValid;
        }

        String endwith = path.substring(index + 1);
        for (String fm : ImageFormat.FORMAT_NAMES) {
            if (endwith.equals(fm)) {
                isValid = true;
                break;
            }
        }
        return isValid;
    }

    private String getImagePath() {
        String path = null;
        // Media that is not a UMImage yields null, which makes shareTo fall back to text.
        if (mShareMedia instanceof UMImage) {
            UMImage umImage = (UMImage) mShareMedia;
            // Blocks until serialization finishes, so the cache path below exists.
            if (!umImage.isSerialized()) {
                // 等待序列化完成
                umImage.waitImageToSerialize();
            }

            path = umImage.getImageCachePath();
            if (!isValidImage(path)) {

                // 如不是定义的类型，需要转换一下
                String format = ImageFormat.checkFormat(umImage.toByte());
                path = convertImage(path, format);
            }
        }
        return path;
    }

    /**
     * Sharing proceeds if there is an image or non-empty text.
     */
    private boolean checkData() {
        if ((mShareMedia instanceof UMImage)
                || !TextUtils.isEmpty(mShareContent)) {
            return true;
        }

        return false;
    }

    /**
     * Kakao-specific content replaces both the entity's text and media with its own text and
     * image.
     */
    private void parseShareContent() {
        mShareContent = mEntity.getShareContent();
        mShareMedia = mEntity.getMedia();

        if (mShareMedia instanceof KakaoShareContent) {
            KakaoShareContent shareContent = (KakaoShareContent) mShareMedia;
            mShareContent = shareContent.getShareContent();
            mShareMedia = shareContent.getShareImage();
        }

    }

    @Override
    protected void sendReport(boolean isSucess) {
        SocializeUtils.sendAnalytic(mContext, mEntity.mDescriptor, mShareContent, mShareMedia,
                SHARE_MEDIA.KAKAO.toString());
    }

    @Override
    public int getRequstCode() {
        return 10104; // 0x2778
    }

    /**
     * Decodes the cached file and re-saves it under a name with the detected format appended. If
     * decoding returns null, the original path is returned unchanged.
     */
    private String convertImage(String path, final String format) {
        Bitmap bmp = BitmapUtils.getBitmapFromFile(path);
        if (bmp != null) {
            path = BitmapUtils.getFileName(path + "." + format);
            BitmapUtils.saveBitmap(path, bmp);
            bmp.recycle();
        }
        return path;
    }

}
