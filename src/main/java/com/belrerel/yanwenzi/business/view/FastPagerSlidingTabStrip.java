package com.belrerel.yanwenzi.business.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab strip of the quick-input screen (FastActivity); it works as PagerSlidingTabStrip.
 */
public class FastPagerSlidingTabStrip extends PagerSlidingTabStrip {

	public FastPagerSlidingTabStrip(Context context) {
		super(context);
	}

	public FastPagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
