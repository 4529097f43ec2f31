/*
 * Entry screen for the reading feature. It themes the top bar and start button. The start click
 * logs an analytics event, then opens ReadingverifyActivity only if LoginHelper.checkLogin passes.
 */
package com.belrerel.yanwenzi.business.activity.funword;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.activity.main.BaseActivity2;
import com.belrerel.yanwenzi.business.helper.LoginHelper;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;

public class ReadingmainActivity extends BaseActivity2 {

	private int themeColor;
	private LinearLayout backLayout;
	private RelativeLayout topBar;
	private TextView startButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reading_main);
		initViews();
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		// Used only when no "themecolor" preference is stored yet. ReadingverifyActivity uses the
		// same default, so both screens start with the same color.
		themeColor = PreferenceUtil.getValue(getApplicationContext(), "themecolor", -6563947);

		topBar = (RelativeLayout) findViewById(R.id.reading_top_bar);
		topBar.setBackgroundColor(themeColor);

		backLayout = (LinearLayout) findViewById(R.id.layout_back);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReadingmainActivity.this.finish();
			}
		});

		startButton = (TextView) findViewById(R.id.btn_startread);
		startButton.setBackgroundResource(ThemeHelper.getButtonBackground());
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ReadingmainActivity.this, "f_startreading");
				if (LoginHelper.checkLogin(ReadingmainActivity.this, true)) {
					Intent intent = new Intent(ReadingmainActivity.this, ReadingverifyActivity.class);
					startActivity(intent);
					// Finishing after startActivity takes this screen off the back stack. When the
					// login check fails, nothing is started and the screen stays.
					finish();
				}
			}
		});
	}
}
