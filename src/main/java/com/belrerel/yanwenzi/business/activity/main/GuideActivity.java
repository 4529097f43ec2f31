/*
 * Shows the usage guide under an action bar whose up arrow closes the screen. The action bar is
 * recolored from the saved theme color on every resume.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;

public class GuideActivity extends BaseThemedActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.guide);
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		this.getActionBar().setTitle("使用说明");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Done in onResume rather than onCreate, so a theme color changed while this screen was in
		// the background is applied on return.
		this.applyTheme();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home id is the up arrow enabled in onCreate. The item is still passed to super
		// afterwards.
		case android.R.id.home:
			this.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 主题背景色
	 */
	private void applyTheme() {
		int themeColor = PreferenceUtil.getInt(this.getApplicationContext(),
				"themecolor", 0xFF9BD795);
		this.getActionBar().setBackgroundDrawable(new ColorDrawable(themeColor));
		this.getActionBar().setDisplayShowTitleEnabled(false);
		this.getActionBar().setDisplayShowTitleEnabled(true);
	}

}
