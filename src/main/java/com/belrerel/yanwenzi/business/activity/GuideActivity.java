/*
 * Shows the static usage guide with up navigation; choosing home finishes the activity, and each
 * onResume recolours the action bar from the stored theme colour.
 */
package com.belrerel.yanwenzi.business.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.common.util.PrefHelper;

/**
 * 用户指南页
 */
public class GuideActivity extends BaseThemeActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("使用说明");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 应用主题
		applyTheme();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// 返回键
			finish();
		}
		// The home branch still passes the item on to super after finishing.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 应用主题色
	 */
	private void applyTheme() {
		// Uses the same key and default as the other screens, so an unset theme gives the same
		// colour here.
		int themeColor = PrefHelper.getInt(getApplicationContext(), "themecolor", -12274792);
		getActionBar().setBackgroundDrawable(new ColorDrawable(themeColor));
		// 重新切换标题显示，使操作栏刷新
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
	}

}
