/*
 * Shows the about screen. onCreate inflates the layout once and caches its views, then fills in
 * the contact text and the version label. Each onResume recolours the top bar and all four text
 * views with the stored theme colour, so a theme change made on another screen appears without
 * recreating this activity.
 */
package com.belrerel.yanwenzi.business.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.PrefHelper;

/**
 * 关于页
 */
public class AboutActivity extends BaseActivity {

	// 顶部导航栏
	private RelativeLayout topBar;

	// 返回键
	private LinearLayout backLayout;

	// 应用名称
	private TextView appNameText;
	// 应用版本号
	private TextView versionText;
	// 应用信息
	private TextView appVersionText;
	// 内容
	private TextView contentText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// initViews must run after setContentView, because findViewById only finds views in the
		// inflated layout; applyTheme in onResume relies on the fields set here.
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();

		applyTheme();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {

		topBar = (RelativeLayout) findViewById(R.id.about_top_bar);
		// 返回键
		this.backLayout = (LinearLayout) this.findViewById(R.id.layout_back);
		this.backLayout.setOnClickListener(new BackClickListener(this));

		appNameText = (TextView) this.findViewById(R.id.about_appname);
		versionText = (TextView) this.findViewById(R.id.about_appversion);
		appVersionText = (TextView) this.findViewById(R.id.about_content);
		contentText = (TextView) this.findViewById(R.id.about_content2);

		String weibo = "\u6B22\u8FCE\u5173\u6CE8\n\u5B98\u65B9\u5FAE\u535A\u65B0\u6D6A&\u817E\u8BAF\uFF1A\u793A\u4F8B\u8D26\u53F7\n\u5B98\u65B9QQ\u7FA4\uFF1A12345678";
		contentText.setText(weibo);

		// 显示应用版本号
		String version = MyApplication.getInstance().getVersionName();
		// Prefixes the version name with "V"; for example, version "2.1" is shown as "V2.1".
		versionText.setText("V" + version);
	}

	/**
	 * 应用主题
	 */
	private void applyTheme() {
		// Falls back to -12274792 when no theme colour has been saved; the other screens read the
		// same key with the same default, so they stay in step.
		int themeColor = PrefHelper.getInt(getApplicationContext(), "themecolor", -12274792);

		appNameText.setTextColor(themeColor);
		versionText.setTextColor(themeColor);
		appVersionText.setTextColor(themeColor);
		contentText.setTextColor(themeColor);
		topBar.setBackgroundColor(themeColor);
	}

}
