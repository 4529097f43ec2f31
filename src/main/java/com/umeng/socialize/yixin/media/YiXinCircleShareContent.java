/*
 * Holds text or a media object for sharing to the YIXIN_CIRCLE target. It adds no fields of its
 * own, so Parcel writing and reading both go through BaseShareContent.
 */
package com.umeng.socialize.yixin.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMediaObject;

/**
 * 易信朋友圈分享内容载体
 */
public class YiXinCircleShareContent extends BaseShareContent {

    public YiXinCircleShareContent() {
        super();

    }

    /**
     * Only the text is set here; the media stays as the base constructor leaves it.
     */
    public YiXinCircleShareContent(String content) {
        mShareContent = content;

    }

    public YiXinCircleShareContent(UMediaObject media) {
        mShareMedia = media;
    }

    protected YiXinCircleShareContent(Parcel in) {
        super(in);
    }

    /**
     * Writes only the base fields, which keeps it matched with the Parcel constructor that reads
     * back through super(in) alone.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<YiXinCircleShareContent> CREATOR = new Parcelable.Creator<YiXinCircleShareContent>() {
        public YiXinCircleShareContent createFromParcel(Parcel in) {
            return new YiXinCircleShareContent(in);
        }

        public YiXinCircleShareContent[] newArray(int size) {
            return new YiXinCircleShareContent[size];
        }
    };

    @Override
    public SHARE_MEDIA getTargetPlatform() {
        return SHARE_MEDIA.YIXIN_CIRCLE;
    }

}
