/*
 * Provides Renren single sign-on for the UMSsoHandler framework. The constructor stores the app
 * ID, key and secret and obtains a client, and authorize reports the outcome to a UMAuthListener.
 * On success it passes a Bundle holding the token, uid, expiry and refresh token. Callback, click,
 * report and share hooks do nothing or return fixed values.
 */
package com.umeng.socialize.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.renn.rennsdk.AccessToken;
import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.utils.DeviceConfig;

public class RenrenSsoHandler extends UMSsoHandler {
  private static final String TAG = RenrenSsoHandler.class.getName();

  protected com.renn.rennsdk.a mRenrenClient = null;

  /**
   * A missing credential only logs an error here; authorize repeats the check and reports it to
   * the listener.
   */
  public RenrenSsoHandler(Context mContext, String mAppId, String mAppKey,
      String mSecretKey) {
    super();
    this.mContext = mContext;
    this.mAppId = mAppId;
    this.mAppKey = mAppKey;
    this.mSecretKey = mSecretKey;
    mRenrenClient = com.renn.rennsdk.a.a(mContext);

    if (!isKeyValid()) {
      Log.e(TAG, "请设置人人SSO授权时必须的APP ID，APP Key，Secret.否则将不能SSO授权.");
    }
  }

  private String mAppId;
  private String mAppKey;
  private String mSecretKey;

  @Override
  protected CustomPlatform createNewPlatform() {
    return null;
  }

  @Override
  public void authorize(Activity context, final SocializeListeners.UMAuthListener listener) {

    // A null activity keeps the context given to the constructor.
    if (context != null) {
      mContext = context;
    }

    // The check runs on every call, so an empty or null credential ends the call with onError and
    // no onStart.
    if (!isKeyValid()) {
      listener.onError(new SocializeException("人人SSO时APP ID、APP Key、Secret为空"),
          SHARE_MEDIA.RENREN);
      return;
    }

    if (null != mRenrenClient) {

      mRenrenClient.a(mAppId, mAppKey, mSecretKey);

      mRenrenClient.a("publish_feed status_update photo_upload publish_share");

      // onStart fires before the callbacks are registered and the activity is passed on.
      listener.onStart(SHARE_MEDIA.RENREN);
      mRenrenClient.a(new com.renn.rennsdk.a.a_2() {

        @Override
        public void onLoginSuccess() {

          AccessToken token = mRenrenClient.a();

          // Every value is put in as a String, so the expiry and uid must be parsed back by
          // whoever reads the Bundle.
          Bundle bundle = new Bundle();
          bundle.putString("access_token", token.b);
          bundle.putString("uid", String.valueOf(mRenrenClient.b()));
          bundle.putString("expires_in", String.valueOf(token.g));
          bundle.putString("refresh_token", token.c);
          listener.onComplete(bundle, SHARE_MEDIA.RENREN);
        }

        @Override
        public void onLoginCanceled() {
          listener.onCancel(SHARE_MEDIA.RENREN);

        }
      });

      mRenrenClient.a(context != null ? context
          : (mContext instanceof Activity ? (Activity) mContext : null));
    }
  }

  /**
   * Returns true only when all three credentials are non-null and non-empty.
   */
  private boolean isKeyValid() {
    if (!TextUtils.isEmpty(mAppId) && !TextUtils.isEmpty(mAppKey)
        && !TextUtils.isEmpty(mSecretKey)) {
      return true;
    }

    return false;
  }

  @Override
  public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    // do nothing
  }

  @Override
  protected void handleOnClick(CustomPlatform platform,
      SocializeEntity socializeContent, SocializeListeners.SnsPostListener listener) {
    // do nothing
  }

  @Override
  public boolean isClientInstalled() {
    String version = DeviceConfig.getAppVersion("com.renren.mobile.android",
        mContext);

    // The version check compares numeric parts: "6.0.0" passes, while "5.9.3" itself fails.
    if (DeviceConfig.isAppInstalled("com.renren.mobile.android", mContext)
        && version != null && compareVersion(version, "5.9.3") > 0) {
      return true;
    } else {
      return false;
    }
  }

  private static int compareVersion(String a, String b) {
    String[] x = a.split("\\.");
    String[] y = b.split("\\.");
    for (int i = 0; i < Math.max(x.length, y.length); i++) {
      int diff = versionPart(x, i) - versionPart(y, i);
      if (diff != 0) {
        return diff;
      }
    }
    return 0;
  }

  private static int versionPart(String[] parts, int i) {
    if (i >= parts.length) {
      return 0;
    }
    String digits = parts[i].replaceAll("\\D.*", "");
    return digits.isEmpty() ? 0 : Integer.parseInt(digits);
  }

  @Override
  public boolean shareTo() {
    return false;
  }

  @Override
  protected void sendReport(boolean isCallBack) {

  }

  @Override
  public int getRequstCode() {
    return SHARE_MEDIA.RENREN.getReqCode();
  }
}
