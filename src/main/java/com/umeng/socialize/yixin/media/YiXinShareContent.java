/*
 * Stores text or media in base fields and reports the YIXIN target. The Parcel creator rebuilds
 * instances through the protected constructor, which reads only what BaseShareContent wrote.
 */
package com.umeng.socialize.yixin.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMediaObject;

/**
 * 易信分享内容载体
 */
public class YiXinShareContent extends BaseShareContent {

	public YiXinShareContent() {
		super();
		
	}
	
	/**
	 * Sets only the text; use the media constructor to share an image or other object.
	 */
	public YiXinShareContent(String content) {
  		mShareContent = content;
  		
  	}
  	
  	public YiXinShareContent(UMediaObject media) {
  		mShareMedia = media;
  	}
  	
  	protected YiXinShareContent(Parcel in) {
  		super(in);
  	}
  	
    public static final Parcelable.Creator<YiXinShareContent> CREATOR = new Parcelable.Creator<YiXinShareContent>() {
  		public YiXinShareContent createFromParcel(Parcel in) {
  			return new YiXinShareContent(in);
  		}
  
  		public YiXinShareContent[] newArray(int size) {
  			return new YiXinShareContent[size];
  		}
  	};
  
    @Override
  	public SHARE_MEDIA getTargetPlatform() {
  		return SHARE_MEDIA.YIXIN;
  	}
}
