/*
 * Shows a login form, checks the account and password on the UI thread, then sends them to
 * DataManager.login on a worker thread. The worker thread only posts a what=0 message carrying the
 * raw reply string, and the main-thread Handler turns it into a result. On a true "success" field
 * the handler saves the trimmed account under "currentusername", sets result code 20 and closes
 * the screen. initViews and initHandler both run in onCreate, before any click can reach login(),
 * which uses progressDialog and handler.
 */
package com.belrerel.yanwenzi.business.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.data.DataManager;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.PrefHelper;
import com.belrerel.yanwenzi.common.util.StringHelper;
import com.belrerel.yanwenzi.common.util.ThemeHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private LinearLayout backLayout;
	private TextView registerText;
	private TextView loginButton;
	private TextView forgetPwdText;
	private FrameLayout mainBg;

	EditText emailEditText;
	EditText pwdEditText;

	/**
	 * Created in initHandler on the main thread, so messages sent from the login thread run
	 * handleMessage on the UI thread, where views may be touched.
	 */
	Handler handler;

	ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		initViews();
		initHandler();
	}

	private void initViews() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);// 按返回是否可以取消
		mainBg = (FrameLayout) findViewById(R.id.main_bg);
		// The saved theme color is used as the background, with a fixed default when none has been
		// stored.
		mainBg.setBackgroundColor(PrefHelper.getInt(MyApplication.getInstance(), "themecolor",
				0xff44b398));

		backLayout = (LinearLayout) findViewById(R.id.layout_back);
		backLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		registerText = (TextView) findViewById(R.id.tv_register);
		registerText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到注册页面
				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				// Request code 10 is not checked on return: onActivityResult closes this screen
				// whenever the register screen comes back with 20, which RegisterActivity sets
				// after a successful registration.
				startActivityForResult(intent, 10);
			}
		});
		pwdEditText = (EditText) findViewById(R.id.login_pwd);
		pwdEditText.setFocusable(true);
		pwdEditText.setFocusableInTouchMode(true);
		emailEditText = (EditText) findViewById(R.id.login_email);
		// Prefills the last account that logged in successfully, which handleMessage saved, and
		// then moves focus straight to the password field.
		String email = PrefHelper.getString(this, "currentusername");
		if (!StringHelper.isEmpty(email)) {
			emailEditText.setText(email);
			pwdEditText.requestFocus();
		}
		loginButton = (TextView) findViewById(R.id.btn_login);
		loginButton.setBackgroundResource(ThemeHelper.getButtonBackground());
		loginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 提交数据到服务器验证登录
				String email = emailEditText.getText().toString().trim();
				if (StringHelper.isEmpty(email)) {
					showToast(LoginActivity.this, "请输入账号(手机号或者邮箱)");
					return;
				}
				if (!StringHelper.isEmpty(email)) {
					// An account is accepted if it passes either check; a phone number fails
					// isEmailValid but passes isPhoneValid, so it gets through.
					if (!StringHelper.isPhoneValid(email)
							&& !StringHelper.isEmailValid(email)) {
						showToast(LoginActivity.this, "账号格式不正确(手机号或者邮箱)");
						return;
					}
				}
				String password = pwdEditText.getText().toString().trim();
				if (StringHelper.isEmpty(password)) {
					showToast(LoginActivity.this, "密码不能为空");
					return;
				}
				// Trimmed length must be 6 to 20 inclusive; for example "abc12" (5) is rejected
				// and "abc123" (6) passes.
				if (password.length() < 6) {
					showToast(LoginActivity.this, "密码至少6位");
					return;
				}
				if (password.length() > 20) {
					showToast(LoginActivity.this, "密码太长");
					return;
				}
				login(email, password);
			}
		});

		forgetPwdText = (TextView) findViewById(R.id.tv_forgetpwd);
		forgetPwdText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到忘记密码页面
				Intent intent = new Intent(LoginActivity.this,
						PasswordforgetActivity.class);
				startActivity(intent);

			}
		});
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 0) {
					progressDialog.dismiss();
					// A reply that is not JSON, or has no boolean success field, lands in the
					// catch and shows the same failure toast as success=false.
					String json = (String) msg.obj;
					JSONObject resultJson;
					try {
						resultJson = new JSONObject(json);

						boolean success = resultJson.getBoolean("success");
						if (success) {
							showToast(LoginActivity.this, "登录成功");
							// The account is read again from the field rather than carried in the
							// message, so the saved name is whatever the field holds when the
							// reply arrives.
							PrefHelper.putString(LoginActivity.this, "currentusername",
									emailEditText.getText().toString().trim());
							// This is the same code 20 that this screen itself treats as "done" in
							// onActivityResult.
							setResult(20);
							finish();
						} else {
							showToast(LoginActivity.this, "登录失败");
						}
					} catch (JSONException e) {
						showToast(LoginActivity.this, "登录失败");
					}

				}
			}
		};
	}

	private void login(String email, String password) {
		progressDialog.setMessage("数据处理中...");
		// Shown only if it is not already visible, so a repeated login reuses the dialog that is
		// open.
		if (!progressDialog.isShowing())
			progressDialog.show();
		new Thread() {
			public void run() {
				DataManager dataManager = DataManager.getInstance();
				// The blocking request runs off the main thread, and its result goes back through
				// handler instead of touching views from here.
				String json = dataManager.login(email, password);
				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = json;
				handler.sendMessage(msg);
			};
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any child that returns 20 also closes the login screen, whatever the requestCode was.
		if (resultCode == 20) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
