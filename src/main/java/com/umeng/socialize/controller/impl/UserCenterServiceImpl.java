/*
 * Shows the user center dialog and handles login and logout for one SocializeEntity. A custom
 * login sends an SnsAccount in a UserUpdateRequest. A platform login binds the identity with a
 * LoginRequest, first authorizing through the AuthService when the platform has no unexpired
 * token. Each server call runs in a UMAsyncTask that calls the listener's onStart before and
 * onComplete after. On 200, login info is recorded through LoginInfoHelp (or removed, on logout);
 * other codes go to the shared error handler. These methods call the listener without a null
 * check, so it must be supplied.
 */
package com.umeng.socialize.controller.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.common.ResContainer;
import com.umeng.socialize.common.UMAsyncTask;
import com.umeng.socialize.controller.AuthService;
import com.umeng.socialize.controller.UserCenterService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.net.LoginRequest;
import com.umeng.socialize.net.LoginoutRequest;
import com.umeng.socialize.net.UserUpdateRequest;
import com.umeng.socialize.net.base.SocializeClient;
import com.umeng.socialize.net.base.SocializeReseponse;
import com.umeng.socialize.utils.LoginInfoHelp;
import com.umeng.socialize.utils.OauthHelper;
import com.umeng.socialize.utils.SocializeUtils;
import com.umeng.socialize.view.LoginAgent;
import com.umeng.socialize.view.UCenterDialog;

public class UserCenterServiceImpl implements UserCenterService {

    /**
     * Shared entity whose descriptor drives the dialogs and which every request here is sent for.
     */
    private SocializeEntity mEntity;
    /**
     * Used only to authorize a platform before a platform login.
     */
    private AuthService mAuthService;

    public UserCenterServiceImpl(SocializeEntity entity, AuthService authService) {
        this.mEntity = entity;
        mAuthService = authService;
    }

    @Override
    public void openUserCenter(final Context context, int... ubordinateFlags) {

        // Only the first flag counts. With null or no flags, openWay stays 0, and the dialog opens
        // without a login.
        int openWay = 0;
        if (ubordinateFlags != null && ubordinateFlags.length > 0) {
            openWay = ubordinateFlags[0];
        }
        final UCenterDialog uCenterDialog = new UCenterDialog(context, mEntity.mDescriptor, openWay);
        // An owner activity is set only when the context is an Activity.
        if (context instanceof Activity) {
            uCenterDialog.setOwnerActivity((Activity) context);
        }
        int actBitV = 1;
        // The login gate depends on the low four bits of openWay. For 1 or 0x11 (17), openWay &
        // 0xF is 1, so the login dialog comes first and the user center shows only after login
        // succeeds. Values such as 0 or 2 show it right away.
        if (actBitV == (openWay & 0xF)) {
            showLoginDialog(context, new SocializeListeners.LoginListener() {

                @Override
                public void loginSuccessed(SHARE_MEDIA media, boolean share) {
                    SocializeUtils.safeShowDialog(uCenterDialog);
                }

                @Override
                public void loginFailed(int stCode) {
                    // A failed login shows a short toast with the localized failure text, and the
                    // user center dialog is not shown.
                    String msg = context.getResources().getString(
                            ResContainer.getResourceId(context, ResContainer.ResType.STRING,
                                    "umeng_socialize_tip_loginfailed"));
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            SocializeUtils.safeShowDialog(uCenterDialog);
        }
    }

    @Override
    public void showLoginDialog(Context context, SocializeListeners.LoginListener loginListener) {
        LoginAgent agent = new LoginAgent(context, mEntity.mDescriptor, loginListener);
        agent.showLoginDialog();
    }

    /**
     * login,custom login with user account information.
     * 
     * @param context
     * @param account
     * @param listener
     */
    @Override
    public void login(final Context context, final SnsAccount account,
            final SocializeListeners.SocializeClientListener listener) {
        new UMAsyncTask<Integer>() {

            protected void onPreExecute() {
                super.onPreExecute();
                // The listener is used directly, so passing null fails here.
                listener.onStart();
            };

            @Override
            protected Integer doInBackground() {
                // Runs on the task's background step and returns the status code of the account
                // update.
                return updateLoginUser(context, account);
            }

            @Override
            protected void onPostExecute(Integer statusCode) {
                super.onPostExecute(statusCode);
                if (statusCode == 200) {
                    // Recorded under the login type "custom", while platform logins record the
                    // platform's string form.
                    LoginInfoHelp.saveLoginInfo(context, "custom");
                } else {
                    SocializeUtils.errorHanding(context, null, statusCode);
                }
                listener.onComplete(statusCode, mEntity);
            }
        }.execute();
    }

    /**
     * Sends the account details as a UserUpdateRequest for the entity. Returns -103 when the
     * client gives back no response, otherwise the server's code.
     */
    protected int updateLoginUser(Context context, SnsAccount account) {
        SocializeClient client = new SocializeClient();
        SocializeReseponse reseponse = client.execute(new UserUpdateRequest(context, mEntity,
                account));

        if (reseponse == null) {
            return -103;
        } else {
            return reseponse.mStCode;
        }

    }

    /**
     * login, a shortcut of login to Platform
     * 
     * note: it authorizes first when there is no valid access token
     * 
     * @param context
     * @param media
     * @param listener
     */
    @Override
    public void login(final Context context, final SHARE_MEDIA media,
            final SocializeListeners.SocializeClientListener listener) {
        // With an authorized platform and an unexpired token, the identity is bound straight away.
        // Otherwise authorization runs first.
        if (OauthHelper.isAuthenticatedAndTokenNotExpired(context, media)) {
            loginPlatform(context, media, listener);
        } else {
            // authorize first, then log in once a uid is returned
            mAuthService.doOauthVerify(context, media, new SocializeListeners.UMAuthListener() {

                @Override
                public void onStart(SHARE_MEDIA platform) {
                }

                @Override
                public void onError(SocializeException e, SHARE_MEDIA platform) {
                    listener.onComplete(-102, mEntity);
                }

                @Override
                public void onComplete(Bundle value, SHARE_MEDIA platform) {
                    // Login continues only when the authorization result carries a non-empty uid.
                    // Errors, cancels and empty uids stop here, and the caller's listener gets a
                    // failure code in those cases.
                    if (!TextUtils.isEmpty(value.getString("uid"))) {
                        loginPlatform(context, platform, listener);
                    } else {
                        listener.onComplete(-102, mEntity);
                    }
                }

                @Override
                public void onCancel(SHARE_MEDIA platform) {
                    listener.onComplete(-102, mEntity);
                }
            });
        }
    }

    /**
     * Binds the platform identity on a background task and reports the code to the listener.
     */
    private void loginPlatform(final Context context, final SHARE_MEDIA platform,
            final SocializeListeners.SocializeClientListener listener) {
        new UMAsyncTask<Integer>() {

            protected void onPreExecute() {
                super.onPreExecute();
                listener.onStart();
            };

            @Override
            protected Integer doInBackground() {
                return identityBind(context, platform);
            }

            @Override
            protected void onPostExecute(Integer statusCode) {
                super.onPostExecute(statusCode);
                if (statusCode == 200) {
                    // The platform's string form is stored as the login type, for example for
                    // later checks of who is logged in.
                    LoginInfoHelp.saveLoginInfo(context, platform.toString());
                } else {
                    SocializeUtils.errorHanding(context, null, statusCode);
                }
                listener.onComplete(statusCode, mEntity);
            }
        }.execute();
    }

    /**
     * Logs in to the server side with the given platform.
     * 
     * @param context context about host application
     * @param platform sns platform which to login
     * @return status code
     */
    private int identityBind(Context context, SHARE_MEDIA platform) {
        SocializeClient client = new SocializeClient();
        SocializeReseponse resultEntity = client.execute(new LoginRequest(
                context, mEntity, platform));
        return resultEntity != null ? resultEntity.mStCode : -102;
    }

    @Override
    public void loginout(final Context context, final SocializeListeners.SocializeClientListener listener) {
        new UMAsyncTask<Integer>() {

            protected void onPreExecute() {
                super.onPreExecute();
                listener.onStart();
            };

            @Override
            protected Integer doInBackground() {
                // Calls unBind on the task's background step.
                return unBind(context);
            }

            @Override
            protected void onPostExecute(Integer statusCode) {
                super.onPostExecute(statusCode);
                if (statusCode == 200) {
                    // On success, the saved login info is removed and the entity's account is
                    // cleared, so later reads find no logged-in account. On failure, both are
                    // kept.
                    LoginInfoHelp.rmLoginInfo(context);
                    mEntity.mSnsAccount = null;
                } else {
                    SocializeUtils.errorHanding(context, null, statusCode);
                }
                listener.onComplete(statusCode, mEntity);
            }
        }.execute();
    }

    /**
     * Logout from the server side.
     * 
     * @return status code
     */
    public int unBind(Context context) {
        SocializeClient client = new SocializeClient();
        SocializeReseponse reseponse = client.execute(new LoginoutRequest(context, mEntity));

        // -103 when the client gives back no response, otherwise the server's status code.
        return reseponse == null ? -103 : reseponse.mStCode;
    }

}
