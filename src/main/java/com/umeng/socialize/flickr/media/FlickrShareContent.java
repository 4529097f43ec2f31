/*
 * Share content bound to Flickr, whose text and image the Flickr handler prefers over the
 * entity's.
 */
package com.umeng.socialize.flickr.media;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.SimpleShareContent;

/**
 *  Flickr分享内容
 *
 */
public class FlickrShareContent extends SimpleShareContent {
	@Override
	public SHARE_MEDIA getTargetPlatform() {
		return SHARE_MEDIA.FLICKR;
	}
}
