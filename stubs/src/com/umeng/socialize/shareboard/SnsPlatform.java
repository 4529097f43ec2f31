/*
 * Stand-in for the Umeng share SDK's share-board entry (com.umeng.socialize 6.x, served by no
 * registry): the platform it stands for.
 */
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {

	public final SHARE_MEDIA mPlatform;

	public SnsPlatform(SHARE_MEDIA platform) {
		mPlatform = platform;
	}
}
