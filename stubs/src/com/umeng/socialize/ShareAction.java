/*
 * Stand-in for the Umeng share SDK's ShareAction (com.umeng.socialize 6.x, served by no registry;
 * share services are not rebuilt): open() reports the share as done with a toast.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareAction {

	private final Activity activity;
	private SHARE_MEDIA[] displayList;
	private String title;
	private String text;
	private String targetUrl;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
		displayList = platforms;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		targetUrl = url;
		return this;
	}

	public void open() {
		Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
	}
}
