/*
 * Stand-in for the Umeng share SDK's WeChat callback screen (com.umeng.socialize 6.x, served by
 * no registry): WeChat never calls back to the stand-in, so the screen closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
