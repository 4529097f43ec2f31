/*
 * Stand-in for the Umeng share SDK's platform list (com.umeng.socialize 6.x, served by no
 * registry): the platforms the app names.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.shareboard.SnsPlatform;

public enum SHARE_MEDIA {
	QQ, WEIXIN, GENERIC;

	public SnsPlatform toSnsPlatform() {
		return new SnsPlatform(this);
	}
}
