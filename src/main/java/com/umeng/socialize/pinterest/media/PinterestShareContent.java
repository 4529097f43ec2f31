/*
 * Holds either an image or a text for a Pinterest share and names Pinterest as its target;
 * UMPinterestHandler unwraps it to its inner media. The Parcel constructor and CREATOR rebuild it
 * from a Parcel through the base class.
 */
package com.umeng.socialize.pinterest.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

public class PinterestShareContent extends BaseShareContent {

	public PinterestShareContent(UMImage image) {
		mShareMedia = image;
	}

	/**
	 * Text-only content has no image, so UMPinterestHandler shows its image-only toast for it.
	 */
	public PinterestShareContent(String content) {
		mShareContent = content;
	}

	protected PinterestShareContent(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<PinterestShareContent> CREATOR = new Parcelable.Creator<PinterestShareContent>() {
		@Override
		public PinterestShareContent createFromParcel(Parcel source) {
			return new PinterestShareContent(source);
		}

		@Override
		public PinterestShareContent[] newArray(int size) {
			return new PinterestShareContent[size];
		}
	};

	@Override
	public SHARE_MEDIA getTargetPlatform() {
		return SHARE_MEDIA.PINTEREST;
	}
}
