/*
 * Collects an email address, checks that it is not empty and is well-formed, then calls
 * DataManager.forgetPassword with it on a worker thread. Nothing from that call is reported back
 * to this screen, and the screen stays open after sending. The top bar and the tips text use the
 * saved theme color.
 */
package com.belrerel.yanwenzi.business.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.data.DataManager;
import com.belrerel.yanwenzi.common.util.PrefHelper;
import com.belrerel.yanwenzi.common.util.StringHelper;

public class PasswordforgetActivity extends BaseActivity {
	private RelativeLayout topBar;
	private TextView tipsText;
	private LinearLayout backLayout;
	private LinearLayout sendLayout;
	EditText emailEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_password_forget);
		initViews();
		initData();
	}

	private void initViews() {
		topBar = (RelativeLayout) findViewById(R.id.psd_topbar);
		backLayout = (LinearLayout) findViewById(R.id.layout_back);
		backLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sendLayout = (LinearLayout) findViewById(R.id.layout_send);
		sendLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断输入的邮箱是否合规
				String email = emailEditText.getText().toString().trim();
				// The input is trimmed first, so an address made only of spaces counts as empty.
				if (StringHelper.isEmpty(email)) {
					showToast(PasswordforgetActivity.this, "邮箱地址不能为空");
					return;
				}
				// Only an email address is accepted here, unlike the login screen, which also
				// takes a phone number.
				if (!StringHelper.isEmailValid(email)) {
					showToast(PasswordforgetActivity.this, "邮箱地址不正确");
					return;
				}
				sendEmail(email);
			}
		});
		emailEditText = (EditText) findViewById(R.id.psd_email);
		tipsText = (TextView) findViewById(R.id.tv_tips);

		int color = PrefHelper.getInt(PasswordforgetActivity.this, "themecolor", 0xff44b398);
		topBar.setBackgroundColor(color);
		tipsText.setTextColor(color);
	}

	private void initData() {

	}

	final void sendEmail(String email) {
		// 发送邮件的处理
		new Thread() {
			public void run() {
				DataManager dataManager = DataManager.getInstance();
				dataManager.forgetPassword(email);
			};
		}.start();
	}

}
