/*
 * Stand-in for the Umeng share SDK's sign-in listener (com.umeng.socialize 6.x, served by no
 * registry). onComplete's data holds "uid", "name" and "iconurl".
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {

	void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

	void onError(SHARE_MEDIA platform, int action, Throwable t);

	void onCancel(SHARE_MEDIA platform, int action);
}
