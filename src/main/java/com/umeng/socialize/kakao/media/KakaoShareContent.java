/*
 * Share content type whose target platform is always KAKAO, which UMKakaoHandler unwraps into its
 * own text and image before sharing.
 */
package com.umeng.socialize.kakao.media;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.SimpleShareContent;

/**
 * describe: kakao sharecontent
 */
public class KakaoShareContent extends SimpleShareContent {

    public KakaoShareContent() {

    }

	@Override
	public SHARE_MEDIA getTargetPlatform() {
		return SHARE_MEDIA.KAKAO;
	}

}
