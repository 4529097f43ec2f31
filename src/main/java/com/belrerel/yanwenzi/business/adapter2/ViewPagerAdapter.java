/*
 * Pages through a fixed list of prebuilt views. Each view is its own page key, and destroyItem
 * removes the same view it added.
 */
package com.belrerel.yanwenzi.business.adapter2;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	
	// 界面列表
	private List<View> views;

	public ViewPagerAdapter(List<View> views) {
		this.views = views;
	}
	
	@Override
	public int getCount() {
		return views.size();
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The view is added at index 0 and returned as the key, which is why isViewFromObject
		// compares by identity.
		container.addView(views.get(position), 0);
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
}
