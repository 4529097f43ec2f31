/*
 * Instagram-targeted share content, built empty or from an image, that can be passed through a
 * Parcel.
 */
package com.umeng.socialize.instagram.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.SimpleShareContent;
import com.umeng.socialize.media.UMImage;

/**
 *  Instagram分享内容
 *
 */
public class InstagramShareContent extends SimpleShareContent {
    public InstagramShareContent() {
        super("");
    }

    public InstagramShareContent(UMImage image) {
        super(image);
    }

    @Override
    public SHARE_MEDIA getTargetPlatform() {
        return SHARE_MEDIA.INSTAGRAM;
    }

    /**
     * Reading is left entirely to the superclass, so it matches whatever the superclass writes.
     */
    protected InstagramShareContent(Parcel in) {
        super(in);
    }

    /**
     * Parcelable needs this public static CREATOR. Creating the subclass keeps getTargetPlatform
     * returning INSTAGRAM after unparcelling.
     */
    public static final Parcelable.Creator<InstagramShareContent> CREATOR = new Parcelable.Creator<InstagramShareContent>() {
        @Override
        public InstagramShareContent createFromParcel(Parcel in) {
            return new InstagramShareContent(in);
        }

        @Override
        public InstagramShareContent[] newArray(int size) {
            return new InstagramShareContent[size];
        }
    };
}
