/*
 * Backs a user-center screen: it holds the list of supported cloud platforms and marks each one as
 * authorized, bound or holding an account, based on local auth state and the server's user info.
 * Every async operation reports start and end through an ASYNCListener. Sync and unbind operations
 * also move a two-state USTATUS between SYNC and STABLE, and observers registered with registerOB
 * are told of each real change. The platform objects returned by getSnsPlatforms are the same ones
 * these callbacks change in place.
 */
package com.umeng.socialize.view.controller;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.bean.SnsPlatform;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.common.SocialSNSHelper;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.net.utils.UResponse;
import com.umeng.socialize.utils.OauthHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserCenterController {
	private static final String TAG = UserCenterController.class.getName();

	private Context mContext;
	private UMSocialService mController;
	private List<SnsPlatform> mSnsPlatforms;
	private SnsAccount mLoginAccount;

	/**
	 * Starts at STABLE; it changes only through changeStatus.
	 */
	private USTATUS mStatus;
	/**
	 * Created lazily on the first registerOB, so it stays null until someone registers.
	 */
	private List<OBListener> mListeners;

	private OBListener mListener;

	public UserCenterController(Context context, String description) {
		mContext = context;
		mStatus = USTATUS.STABLE;

		// Fans a status change out to every registered observer in order of registration.
		mListener = new OBListener() {

			@Override
			public void onStatusChange(USTATUS status) {
				if (mListeners != null) {
					Iterator<OBListener> iter = mListeners.iterator();
					while (iter.hasNext()) {
						OBListener listener = iter.next();
						listener.onStatusChange(status);
					}
				}
			}

		};
		mController = UMServiceFactory.getUMSocialService(description);
		mSnsPlatforms = SocialSNSHelper.getSupprotCloudPlatforms(context,
				mController.getConfig());
	}

	public void registerOB(OBListener listener) {
		if (mListeners == null) {
			mListeners = new ArrayList<OBListener>();
		}
		// Registering the same listener twice is ignored, so each observer is notified at most
		// once per change.
		if (mListeners.contains(listener)) {
			Log.d(TAG, "this OBListener has register..");
		} else {
			mListeners.add(listener);
		}
	}

	/**
	 * Notifies only on an actual transition; for example, SYNC followed by SYNC produces a single
	 * callback.
	 */
	public synchronized void changeStatus(USTATUS status) {
		if (mStatus != status) {
			mStatus = status;
			mListener.onStatusChange(status);
		}
	}

	public void unregisterOB(OBListener listener) {
		if (mListeners != null && mListeners.contains(listener)) {
			mListeners.remove(listener);
		}
	}

	public void syncUserInfo(final ASYNCListener asyncListener) {
		SocializeListeners.FetchUserListener listener = new SocializeListeners.FetchUserListener() {

			@Override
			public void onStart() {
				changeStatus(USTATUS.SYNC);
				if (asyncListener != null) {
					asyncListener.onStart();
				}

			}

			@Override
			public void onComplete(int eCode, SocializeUser user) {
				// The local auth map is applied even when the server call fails, so platforms show
				// as authorized from stored credentials alone.
				Map<SHARE_MEDIA, String> authorizedMap = OauthHelper
						.getAuthenticatedPlatform(mContext);
				if (authorizedMap != null && authorizedMap.size() > 0) {
					Set<SHARE_MEDIA> medias = authorizedMap.keySet();
					for (SnsPlatform mSnsPlatform : mSnsPlatforms) {
						SHARE_MEDIA media = SHARE_MEDIA
								.convertToEmun(mSnsPlatform.mKeyword);
						if (medias.contains(media)) {
							mSnsPlatform.mOauth = true;
							mSnsPlatform.mUsid = authorizedMap.get(media);
						}
					}
				}
				// Accounts are merged only when the response is 200 and carries an account list;
				// onEnd below still reports SUCCESS for any 200, even with a null user.
				if (eCode == 200 && user != null
						&& user.mAccounts != null) {
					if (user.mLoginAccount != null) {
						mLoginAccount = user.mLoginAccount;
						mController.getEntity().mSnsAccount = user.mLoginAccount;
					}
					injectAccount(user);
				} else {
					StatusCode.showErrMsg(mContext, eCode, null);
				}
				if (asyncListener != null) {
					asyncListener
							.onEnd(eCode == 200 ? UResponse.STATUS.SUCCESS
									: UResponse.STATUS.FAIL);
				}
				// Always returns to STABLE after the end callback, whatever the outcome.
				changeStatus(USTATUS.STABLE);
			}
		};
		mController.getUserInfo(mContext, listener);

	}

	public synchronized void unOauth(final SnsPlatform platform,
			final ASYNCListener listener) {
		mController.deleteOauth(mContext,
				SHARE_MEDIA.convertToEmun(platform.mKeyword),
				new SocializeListeners.SocializeClientListener() {

					@Override
					public void onStart() {
						changeStatus(USTATUS.SYNC);
						if (listener != null) {
							listener.onStart();
						}
					}

					@Override
					public void onComplete(int status, SocializeEntity entity) {
						if (listener != null) {
							// The platform's mOauth flag is cleared here only when a listener was
							// given.
							if (status == 200) {
								platform.mOauth = false;
								listener.onEnd(UResponse.STATUS.SUCCESS);
							} else {
								listener.onEnd(UResponse.STATUS.FAIL);
							}
						}
						changeStatus(USTATUS.STABLE);
					}

				});
	}

	/**
	 * Unlike sync and unbind, authorizing does not move the status to SYNC.
	 */
	public synchronized void oauth(final SnsPlatform platform,
			final ASYNCListener listener) {

		if (listener != null) {
			listener.onStart();
		}

		mController.doOauthVerify(mContext,
				SHARE_MEDIA.convertToEmun(platform.mKeyword),
				new SocializeListeners.UMAuthListener() {

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
						if (listener != null) {
							listener.onEnd(UResponse.STATUS.FAIL);
						}
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA media) {
						if (listener != null) {
							// Success requires a non-empty "uid" in the returned bundle; a missing
							// uid is reported as FAIL.
							if (!TextUtils.isEmpty(value
									.getString("uid"))) {
								platform.mOauth = true;
								listener.onEnd(UResponse.STATUS.SUCCESS);
							} else {
								listener.onEnd(UResponse.STATUS.FAIL);
							}
						}
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						if (listener != null) {
							listener.onEnd(UResponse.STATUS.FAIL);
						}
					}

					@Override
					public void onStart(SHARE_MEDIA platform) {

					}
				});
	}

	/**
	 * Chooses unbind or authorize from the platform's current mOauth flag, and sets the flag again
	 * on success so it holds even where the inner call skipped it.
	 */
	public void changeOauth(final SnsPlatform platform,
			final ASYNCListener listener) {
		if (platform.mOauth) {
			unOauth(platform, new ASYNCListener() {

				@Override
				public void onStart() {
					if (listener != null) {
						listener.onStart();
					}
				}

				@Override
				public void onEnd(UResponse.STATUS status) {
					if (status == UResponse.STATUS.SUCCESS) {
						platform.mOauth = false;
					}
					if (listener != null) {
						listener.onEnd(status);
					}
				}
			});
		} else {
			oauth(platform, new ASYNCListener() {
				@Override
				public void onStart() {
					if (listener != null) {
						listener.onStart();
					}
				}

				@Override
				public void onEnd(UResponse.STATUS status) {
					if (status == UResponse.STATUS.SUCCESS) {
						platform.mOauth = true;
					}
					if (listener != null) {
						listener.onEnd(status);
					}
				}
			});
		}
	}

	public void login(final ASYNCListener listener) {
		if (listener != null) {
			listener.onStart();
		}
		// onStart is reported before the dialog opens; the end callback comes from the login
		// result.
		mController.showLoginDialog(mContext, new SocializeListeners.LoginListener() {

			@Override
			public void loginSuccessed(SHARE_MEDIA platform, boolean isDirect) {
				super.loginSuccessed(platform, isDirect);
				if (listener != null) {
					listener.onEnd(UResponse.STATUS.SUCCESS);
				}
			}

			@Override
			public void loginFailed(int status) {
				super.loginFailed(status);
				if (listener != null) {
					listener.onEnd(UResponse.STATUS.FAIL);
				}
			}

		});
	}

	/**
	 * Matches each server account to a platform whose keyword equals the account's platform name,
	 * ignoring case. A platform with a non-empty usid is marked authorized.
	 */
	private void injectAccount(SocializeUser user) {
		for (SnsAccount account : user.mAccounts) {
			String platform = account.getPlatform();
			if (platform == null) {
				continue;
			}
			for (SnsPlatform mSnsPlatform : mSnsPlatforms) {
				if (!TextUtils.isEmpty(mSnsPlatform.mKeyword)
						&& !TextUtils.isEmpty(platform)
						&& mSnsPlatform.mKeyword.equalsIgnoreCase(platform)) {
					mSnsPlatform.mAccount = account;
					mSnsPlatform.mUsid = account.getUsid();
					if (!TextUtils.isEmpty(mSnsPlatform.mUsid)) {
						mSnsPlatform.mOauth = true;
					}
					try {
						// This default-platform check is case-sensitive, unlike the match above; a
						// null mDefaultPlatform throws, is swallowed, and simply leaves mBind
						// unset.
						if (user.mDefaultPlatform.toString().equals(
								mSnsPlatform.mKeyword)) {
							mSnsPlatform.mBind = true;
						}
					} catch (Exception e) {

					}
				}
			}
		}
	}

	/**
	 * Returns the live list, which later sync or auth callbacks keep changing.
	 */
	public List<SnsPlatform> getSnsPlatforms() {
		return mSnsPlatforms;
	}

	public SnsAccount getLoginAccount() {
		return mLoginAccount;
	}

	public static interface OBListener {
		public void onStatusChange(USTATUS status);
	}

	public static interface ASYNCListener {
		public void onStart();

		public void onEnd(UResponse.STATUS status);
	}

	public static enum USTATUS {
		SYNC, STABLE
	}

}
