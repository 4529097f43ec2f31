/*
 * Signs the user in through QQ, WeChat or an email and password dialog. Third-party sign-in asks
 * UMShareAPI for the platform profile and passes uid, name and iconurl to submitOAuthLogin, which
 * calls AccountService.autoLogin on a new thread. The email path hashes the password with MD5 and
 * calls AccountService.login the same way. Both post results to a handler on the main looper,
 * which dismisses the progress dialog and, on success, stores login flags, starts a VIP check and
 * a data prefetch, then closes the screen. loginInProgress stops a second profile callback from
 * submitting until a failure clears it.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.business.helper.LoginHelper;
import com.belrerel.yanwenzi.business.helper.Logger;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.business.model.VipResultModel;
import com.belrerel.yanwenzi.business.service.AccountService;
import com.belrerel.yanwenzi.business.service.ExpressionService;
import com.belrerel.yanwenzi.common.util.ErrorReporter;
import com.belrerel.yanwenzi.common.util.Md5Util;
import com.belrerel.yanwenzi.common.util.NetworkUtil2;
import com.belrerel.yanwenzi.common.util.PayAdUtil;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.belrerel.yanwenzi.common.util.StringUtils;
import com.belrerel.yanwenzi.common.util.ToastUtil2;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

import java.util.ArrayList;
import java.util.Map;

public class LoginActivity extends BaseActivity2 implements View.OnClickListener {
	private LinearLayout backLayout;
	private ImageView qqLoginButton, wechatLoginButton, otherLoginButton;
	private ProgressDialog progressDialog;
	private EditText emailInput, passwordInput;
	private TextView loginButton,  forgetPwdView;
	private FrameLayout mainBg;
	/**
	 * Set before an OAuth submission and cleared only by the handler's 65794 and -1 cases. While
	 * it is set, further profile callbacks are dropped.
	 */
	private boolean loginInProgress;
	private Handler handler;
	private Dialog otherLoginDialog;
	public ArrayList<SnsPlatform> snsPlatforms = new ArrayList<SnsPlatform>();
	/**
	 * Platforms offered for third-party sign-in; initSnsPlatforms converts them to SnsPlatform
	 * entries.
	 */
	private SHARE_MEDIA[] loginMedias = new SHARE_MEDIA[] { SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_login);
		this.initViews();
		this.initHandler();
		this.initSnsPlatforms();

		// Hands savedInstanceState to UMShareAPI with a listener that acts like the one in
		// startThirdPartyLogin but shows no toasts, so a sign-in result can still be taken up
		// after this screen is recreated. It pairs with onSaveInstanceState.
		UMShareAPI.get(this).fetchAuthResultWithBundle(LoginActivity.this,
				savedInstanceState, new UMAuthListener() {

					@Override
					public void onComplete(SHARE_MEDIA platform, int action,
							Map<String, String> data) {
						// A null or empty profile map is ignored here without any message.
						if (data != null && !data.isEmpty()) {

							String openid = data.get("uid");
							String nickname = data.get("name");
							String avataraddress = data.get("iconurl");
							if (!LoginActivity.this.loginInProgress) {
								LoginActivity.this.loginInProgress = true;
								LoginActivity.this.submitOAuthLogin(openid, nickname, avataraddress);
							}
						}
					}

					@Override
					public void onCancel(SHARE_MEDIA platform, int action) {

					}

					@Override
					public void onError(SHARE_MEDIA platform, int action, Throwable t) {

					}

				});
	}

	/**
	 * 开通qq和微信第三方登录
	 */
	private void initSnsPlatforms() {
		this.snsPlatforms.clear();
		for (SHARE_MEDIA media : this.loginMedias) {
			// GENERIC is excluded by comparing names. With only QQ and WEIXIN in loginMedias, both
			// are added.
			if (!media.toString().equals(SHARE_MEDIA.GENERIC.toString())) {
				this.snsPlatforms.add(media.toSnsPlatform());
			}
		}
	}

	/**
	 * 初始化每次生成的视图
	 */
	private void initViews() {
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setCancelable(false);
		this.mainBg = (FrameLayout) this.findViewById(R.id.main_bg);
		this.mainBg.setBackgroundColor(ThemeHelper.getThemeColor());
		this.backLayout = (LinearLayout) this.findViewById(R.id.layout_back);
		this.backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginActivity.this.finish();

			}
		});

		this.qqLoginButton = (ImageView) this.findViewById(R.id.login_qq);
		this.wechatLoginButton = (ImageView) this.findViewById(R.id.login_wechat);
		this.otherLoginButton = (ImageView) this.findViewById(R.id.login_other);

		this.qqLoginButton.setOnClickListener(this);
		this.wechatLoginButton.setOnClickListener(this);
		this.otherLoginButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_qq:
			// QQ sign-in is refused only when none of the three QQ client packages is installed;
			// any one of them is enough.
			if (!NetworkUtil2.isAppInstalled(this, "com.tencent.mobileqq") && !NetworkUtil2.isAppInstalled(this, "com.tencent.mobileqqi") && !NetworkUtil2.isAppInstalled(this, "com.tencent.qqlite")) {
				Toast.makeText(this, "未安装QQ客户端,无法进行QQ登录", Toast.LENGTH_SHORT).show();
			} else {
				this.startThirdPartyLogin(SHARE_MEDIA.QQ);
			}
			break;
		case R.id.login_wechat:
			if (NetworkUtil2.isAppInstalled(this, "com.tencent.mm")) {
				this.startThirdPartyLogin(SHARE_MEDIA.WEIXIN);
			} else {
				Toast.makeText(this, "未安装微信客户端,无法进行微信登录", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.login_other:
			this.showOtherLoginDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示其他方式登录dialog
	 */
	private void showOtherLoginDialog() {
		// A new dialog is built on every tap. Keeping it in otherLoginDialog lets onDestroy
		// dismiss whichever one was shown last.
		Dialog dialog = new Dialog(this, R.style.NobackDialog);
		this.otherLoginDialog = dialog;
		View contentView = LayoutInflater.from(this).inflate(R.layout.view_other_login, null);
		this.passwordInput = (EditText) contentView.findViewById(R.id.login_pwd);
		this.passwordInput.setFocusable(true);
		this.passwordInput.setFocusableInTouchMode(true);
		this.emailInput = (EditText) contentView.findViewById(R.id.login_email);

		// A remembered email is filled in and focus moves to the password field, which is why that
		// field is made focusable first.
		String currentEmail = PreferenceUtil.getString(this, "currentusername");
		if (!StringUtils.isEmpty(currentEmail)) {
			this.emailInput.setText(currentEmail);
			this.passwordInput.requestFocus();
		}
		this.loginButton = (TextView) contentView.findViewById(R.id.btn_login);
		this.loginButton.setBackgroundResource(ThemeHelper.getButtonBackground());
		this.loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(LoginActivity.this, "f_login_mail");
				String emailText = LoginActivity.this.emailInput.getText().toString().trim();
				String passwordText = LoginActivity.this.passwordInput.getText().toString().trim();
				// Checks run in order: empty email, email format, empty password. The first
				// failure stops with a toast. Only after all pass is the trimmed password replaced
				// by its MD5 hash, so submitLogin receives the hash, not the typed text.
				if (StringUtils.isEmpty(emailText)) {
					Toast.makeText(LoginActivity.this.getApplicationContext(), "请填写邮箱~",
							Toast.LENGTH_SHORT).show();
				} else if (!NetworkUtil2.isEmail(emailText)) {
					Toast.makeText(LoginActivity.this.getApplicationContext(), "邮箱格式不正确~",
							Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isEmpty(passwordText)) {
					Toast.makeText(LoginActivity.this.getApplicationContext(), "请填写密码~",
							Toast.LENGTH_SHORT).show();
				} else {
					passwordText = Md5Util.md5(passwordText);
					LoginActivity.this.submitLogin(emailText, passwordText);
				}

			}
		});
		this.forgetPwdView = (TextView) contentView.findViewById(R.id.tv_forgetpwd);
		this.forgetPwdView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, PasswordforgetActivity.class);
				LoginActivity.this.startActivity(intent);
			}
		});

		dialog.setContentView(contentView);
		// Anchors the dialog to the bottom of the screen at full width and content height. The
		// edited attributes are written back with setAttributes.
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 初始化回调函数
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// Bound to the main looper explicitly, so messages posted from the login threads run on
		// the UI thread whichever thread created the handler.
		this.handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// Every outcome dismisses the progress dialog first, including unknown codes.
				LoginActivity.this.progressDialog.dismiss();
				switch (msg.what) {
				// Cases 1 and 65793 differ only in the logintype stored, 0 or 1. The VIP check and
				// the prefetch are started before finish is called.
				case 1:
					Toast.makeText(LoginActivity.this.getApplicationContext(), "登录成功~",
							Toast.LENGTH_SHORT).show();
					PreferenceUtil.putInt(LoginActivity.this.getApplicationContext(), "loginflag", 1);
					PreferenceUtil.putInt(LoginActivity.this.getApplicationContext(), "logintype", 0);
					LoginActivity.this.checkVip();
					LoginActivity.this.prefetchUserData();
					LoginActivity.this.finish();
					break;
				case 65793:
					Toast.makeText(LoginActivity.this.getApplicationContext(), "登录成功~",
							Toast.LENGTH_SHORT).show();
					PreferenceUtil.putInt(LoginActivity.this.getApplicationContext(), "loginflag", 1);
					PreferenceUtil.putInt(LoginActivity.this.getApplicationContext(), "logintype", 1);
					LoginActivity.this.checkVip();
					LoginActivity.this.prefetchUserData();
					LoginActivity.this.finish();
					break;
				case 65794:
                    LoginActivity.this.loginInProgress = false;
					Toast.makeText(LoginActivity.this.getApplicationContext(),
							"登录失败，请重新授权~", Toast.LENGTH_SHORT).show();
					break;
				case 0:
					// Shows msg.obj as text, so this case needs a non-null obj.
					String message = msg.obj.toString();
					Toast.makeText(LoginActivity.this.getApplicationContext(), message,
							Toast.LENGTH_SHORT).show();
					break;
				// Like 65794, clears loginInProgress so another third-party attempt can go
				// through.
				case -1:
					LoginActivity.this.loginInProgress = false;
					Toast.makeText(LoginActivity.this.getApplicationContext(), "网络连接不可用~",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			};
		};
	}

	/**
	 * 检测用户是否vip用户
	 */
	private void checkVip() {
		// The callback parses the result into VipResultModel. It reports to ErrorReporter when
		// retcode is 0, when parsing gives null, or when parsing throws; nothing else is done with
		// the result.
		PayAdUtil.queryUserVip(context, new PayAdUtil.StringCallback() {
			@Override public void onResult(String result) {
				Logger.logDebug("vipResult", "response: " + result);
				try {
					VipResultModel retModel = JSON
							.parseObject(result, VipResultModel.class);
					if (retModel != null) {
						if (retModel.getRetcode() == 0) {
							ErrorReporter
									.report(LoginActivity.this.context,
											"checkVip",
											"VipStateError",
											"userId="
													+ LoginHelper
													.getCurrentUserId());

						}
					} else {
						ErrorReporter.report(LoginActivity.this.context, "checkVip",
								"VipResultModel", "model=null");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					ErrorReporter.report(LoginActivity.this.context, "checkVip", "checkVipError",
							ex.getMessage());
				}
			}
		});
	}

	/**
	 * 提交登录信息
	 */
	private void submitLogin(final String token, final String nickName) {
		// Called with the email and its MD5 hash, which arrive as token and nickName. The progress
		// dialog is shown only if it is not already up and the activity is not finishing, and the
		// handler dismisses it when the result arrives.
		this.progressDialog.setMessage("数据处理中...");
		if (!this.progressDialog.isShowing() && !LoginActivity.this.isFinishing()) {
			this.progressDialog.show();
		}
		new Thread() {
			public void run() {
				AccountService.getInstance().login(LoginActivity.this.handler, token,
						nickName);
			}

		}.start();
	}

	/**
	 * 开启第三方登录
	 *
	 * @param type
	 *            qq, weixin
	 */
	private void startThirdPartyLogin(final SHARE_MEDIA type) {
		// Logs an analytics event named f_login_ followed by the platform's toString.
		MobclickAgent.onEvent(this, "f_login_" + type.toString());
		UMShareAPI.get(this).getPlatformInfo(this, type, new UMAuthListener() {

			@Override
			public void onComplete(SHARE_MEDIA platform, int action,
					Map<String, String> data) {
				ToastUtil2.showToast(LoginActivity.this.context, "授权完成");
				// Submits only when the profile map is non-empty and no login is in progress; an
				// empty map shows a toast instead.
				if (data != null && !data.isEmpty()) {
					String openId = data.get("uid");
					String nickname = data.get("name");
					String avataraddress = data.get("iconurl");
					if (!LoginActivity.this.loginInProgress) {
						LoginActivity.this.loginInProgress = true;
						LoginActivity.this.submitOAuthLogin(openId, nickname, avataraddress);
					}
				} else {
					ToastUtil2.showToast(LoginActivity.this.context, "返回信息为空！");
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform, int action) {
				ToastUtil2.showToast(LoginActivity.this.context, "授权取消！");
			}

			@Override
			public void onError(SHARE_MEDIA platform, int action, Throwable t) {
				ToastUtil2.showToast(LoginActivity.this.context, "授权失败！");
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 20 from any started screen closes this one too. The result is still
		// forwarded to UMShareAPI below so that its pending auth callbacks can fire.
		if (resultCode == 20) {
			this.finish();
		}

		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		UMShareAPI.get(this).release();
		// Drops queued login results so handleMessage cannot run against the destroyed screen's
		// dialog.
		this.handler.removeCallbacksAndMessages(null);
		if (this.otherLoginDialog != null && this.otherLoginDialog.isShowing()) {
			this.otherLoginDialog.dismiss();
		}
	}

	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Lets UMShareAPI store its pending auth state, which fetchAuthResultWithBundle in
		// onCreate reads back.
		UMShareAPI.get(this).onSaveInstanceState(outState);
	}


	/**
	 * 预加载用户数据
	 */
	private void prefetchUserData() {
		// Runs off the main thread. Caching is skipped when there is no stored user or the user id
		// is empty.
		new Thread() {
			@Override public void run() {
				UserModel mUserModel = UserStatsDao.getInstance().getUser();
				if (mUserModel != null && !StringUtils.isEmpty(mUserModel.getId())) {
					ExpressionService.getInstance().cacheExpressions(mUserModel.getId(), 200, 1);
					ExpressionService.getInstance().cacheDiyExpressions(mUserModel.getId(), 200, 1);
				}
			}
		}.start();
	}

	/**
	 * 提交登录信息
	 *
	 * @param token
	 * @param nickName
	 * @param avatar
	 */
	private void submitOAuthLogin(final String token, final String nickName,
			final String avatar) {
		this.progressDialog.setMessage("数据处理中...");
		if (!this.progressDialog.isShowing()) {
			this.progressDialog.show();
		}
		// autoLogin receives the platform uid, name and icon URL, and its result reaches the same
		// handler as the email login.
		new Thread() {
			public void run() {
				AccountService.getInstance().autoLogin(LoginActivity.this.handler,token, nickName,
						avatar);
			}
		}.start();
	}
}
