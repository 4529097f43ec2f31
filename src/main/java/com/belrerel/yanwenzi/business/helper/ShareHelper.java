/*
 * Opens the share panel, limited to QQ and WeChat, with a fixed title and the given text.
 * shareContribution builds the target link by appending the contribution id to a fixed share-page
 * address, while shareUrl uses the given URL as is. In both methods an empty value leaves the
 * share without a link.
 */
package com.belrerel.yanwenzi.business.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享助手类（QQ、微信）
 */
public class ShareHelper {

    public static void shareContribution(Activity activity, String title, String contributionId) {
        //分享
        ShareAction shareAction = new ShareAction(activity).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN)
                .withTitle("喵呜颜文字分享")
                .withText(title);
        if (!TextUtils.isEmpty(contributionId)) {
            shareAction.withTargetUrl("http://share.example/api/sharePage.do?contribution_id=" + contributionId);
        }
        shareAction.open();
    }

    public static void shareUrl(Activity activity, String title, String url) {
        //分享
        ShareAction shareAction = new ShareAction(activity).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN)
                .withTitle("喵呜颜文字分享")
                .withText(title);
        if (!TextUtils.isEmpty(url)) {
            shareAction.withTargetUrl(url);
        }
        shareAction.open();
    }

}
