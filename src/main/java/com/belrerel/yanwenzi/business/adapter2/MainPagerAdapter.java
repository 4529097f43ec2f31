/*
 * Has exactly two pages. Page 0 is always the expression library. Page 1 is the card web fragment
 * when PreferenceUtil.isCardWebEnabled is true, and the fun list otherwise. Its title is the
 * stored "cardwebtitle" only when that title is non-empty and the feature is enabled; in every
 * other case it falls back to the built-in title.
 */
package com.belrerel.yanwenzi.business.adapter2;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.belrerel.yanwenzi.business.fragment.CardWebFragment;
import com.belrerel.yanwenzi.business.fragment.ExpressionFragment;
import com.belrerel.yanwenzi.business.fragment.FunListFragment;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.belrerel.yanwenzi.common.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class MainPagerAdapter extends FragmentPagerAdapter{

	private Context context;
	private String[] titles = { "表情库", "趣味颜文字" };

	public MainPagerAdapter(FragmentManager fm,Context context) {
		super(fm);
		this.context = context;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		
		String title = "";
		//卡片页面
		if (position == 1) {
			// Preferences are read on every call, so a new stored title or flag shows up the next
			// time the tab strip asks for titles.
			title = PreferenceUtil.getString(context, "cardwebtitle");
			Log.e("title", title+PreferenceUtil.isCardWebEnabled(context));
			if (StringUtils.isEmpty(title) || !PreferenceUtil.isCardWebEnabled(context)) {
				title = titles[position];
			}else{
				// The analytics event fires on every getPageTitle call that uses the stored title,
				// which may be more than once per screen.
				MobclickAgent.onEvent(context, "dui8_ad_show");
			}
		}else{
			title = titles[position];
		}

		return title;
	}

	@Override
	public Fragment getItem(int pos) {
		
		Fragment getFragment = null;
		if (pos == 0) {
			getFragment = ExpressionFragment.newInstance();
		} else {
			// The choice is made only when FragmentPagerAdapter has no fragment for this position.
			// A fragment it already holds is reused, so later changes to the preference do not
			// swap it.
			if (PreferenceUtil.isCardWebEnabled(context)) {
				getFragment = CardWebFragment.newInstance();
			}else {
				Log.e("fun", "fast" + pos);
				getFragment = FunListFragment.newInstance();
			}

		}
		return getFragment;
	}

	@Override
	public int getCount() {
		// Always 2, one page per built-in title.
		return titles.length;
	}
}
