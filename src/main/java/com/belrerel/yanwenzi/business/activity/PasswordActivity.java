/*
 * Lets the signed-in user change the password. The save button reads the old, new and confirm
 * fields, and changePassword sends them to DataManager.updatePassword on a worker thread behind a
 * progress dialog that cannot be cancelled. The reply reaches the main-thread Handler as a what=0
 * message. A true success field shows a success toast and closes the screen. A false value or
 * unparseable JSON shows the connection-failure toast and leaves the fields in place for another
 * try.
 */
package com.belrerel.yanwenzi.business.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.data.DataManager;
import com.belrerel.yanwenzi.business.manager.UserManager;
import com.belrerel.yanwenzi.business.model.UserInfo;
import com.belrerel.yanwenzi.common.util.PrefHelper;
import com.belrerel.yanwenzi.common.util.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordActivity extends BaseActivity {
	private LinearLayout backLayout;
	private LinearLayout saveLayout;
	EditText oldPwdEditText;
	EditText newPwdEditText;
	EditText confirmPwdEditText;

	private RelativeLayout topBar;

	Handler handler;

	ProgressDialog progressDialog;
	UserInfo userInfo = new UserInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_password);
		initViews();
		initHandler();
		loadUserInfo();
	}

	private void initViews() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);// 按返回是否可以取消

		topBar = (RelativeLayout) findViewById(R.id.psd_topbar);
		topBar.setBackgroundColor(PrefHelper.getInt(getApplicationContext(), "themecolor", 0xff44b398));
		backLayout = (LinearLayout) findViewById(R.id.layout_back);
		backLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		saveLayout = (LinearLayout) findViewById(R.id.layout_save);
		saveLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This screen does no length, emptiness or match check. The raw field text,
				// including any spaces, goes to changePassword.
				String oldpwd = oldPwdEditText.getText().toString();
				String newpwd = newPwdEditText.getText().toString();
				String confirmpwd = confirmPwdEditText.getText().toString();

				changePassword(oldpwd, newpwd, confirmpwd);
			}
		});

		oldPwdEditText = (EditText) findViewById(R.id.psd_old);
		newPwdEditText = (EditText) findViewById(R.id.psd_new);
		confirmPwdEditText = (EditText) findViewById(R.id.psd_new_confirm);
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 0) {
					// Dismissed before parsing, so the dialog closes on every reply, failures
					// included.
					progressDialog.dismiss();
					String json = (String) msg.obj;
					try {
						JSONObject registerJson = new JSONObject(json);
						boolean success = registerJson.getBoolean("success");
						if (success) {
							showToast(PasswordActivity.this, "修改密码成功");
							finish();
						} else {
							showToast(PasswordActivity.this, "连接失败");
						}
					} catch (JSONException e) {
						showToast(PasswordActivity.this, "连接失败");
					}
				}
			}
		};
	}

	private void loadUserInfo() {
		// 获取User信息
		userInfo = UserManager.getInstance().getCurrentUser();
		if (userInfo != null && StringHelper.isEmpty(userInfo.getUserId())) {
		}
	}

	private void changePassword(String oldpwd, String newpwd, String confirmpwd) {
		progressDialog.setMessage("数据处理中...");
		// Shown only if it is not already visible, so repeated saves reuse the same dialog.
		if (!progressDialog.isShowing())
			progressDialog.show();
		new Thread() {
			public void run() {
				DataManager dataManager = DataManager.getInstance();
				// The blocking call runs off the main thread, and the three strings are captured
				// by the anonymous thread.
				String json = dataManager.updatePassword(oldpwd, newpwd, confirmpwd);
				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = json;
				handler.sendMessage(msg);
			};
		}.start();
	}
}
