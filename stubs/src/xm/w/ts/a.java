/*
 * Stand-in for the offer-wall SDK's ad manager (the SDK ships under this renamed package and cannot
 * be had). a(Context) gives the one instance; a(appId, appSecret, testMode, log) only keeps the
 * settings, as no offer-wall service is reached.
 */
package xm.w.ts;

import android.content.Context;

public class a {

	private static a instance;

	String appId;
	String appSecret;
	boolean testMode;
	boolean log;

	public static synchronized a a(Context context) {
		if (instance == null) {
			instance = new a();
		}
		return instance;
	}

	public void a(String appId, String appSecret, boolean testMode, boolean log) {
		this.appId = appId;
		this.appSecret = appSecret;
		this.testMode = testMode;
		this.log = log;
	}
}
