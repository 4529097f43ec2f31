/*
 * Pages a fixed set of fragments, with titles from the given list. getCount follows that list,
 * while getItem knows only positions 0 to 2 and returns null for any other. FragmentPagerAdapter
 * calls getItem only when it has no fragment of its own for that position, so instantiateItem
 * records the fragment actually attached, and getFragmentAt hands that one out.
 */
package com.belrerel.yanwenzi.business.adapter2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.belrerel.yanwenzi.business.fragment.CardWebFragment;
import com.belrerel.yanwenzi.business.fragment.ExpressionFragment;
import com.belrerel.yanwenzi.business.fragment.FunListFragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {
	private List<String> titles = new ArrayList<String>();

	public FragmentListPagerAdapter(FragmentManager fm, List<String> titles) {
		super(fm);
		this.titles = titles;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

	@Override
	public Fragment getItem(int pos) {
		// Logs each position for which the pager asks for a brand-new fragment.
		Log.e("fun", pos + "");
		Fragment getFragment = null;
		switch (pos) {
		case 0:
			getFragment = ExpressionFragment.newInstance();
			break;
		case 1:
			getFragment = FunListFragment.newInstance();
			break;
		case 2:
			getFragment = CardWebFragment.newInstance();
			break;
		}
		return getFragment;
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	/** The fragments the pager actually attached, by position (getItem makes a new one each call). */
	private SparseArray<Fragment> attachedFragments = new SparseArray<Fragment>();

	/**
	 * Returns null for a position that has not been instantiated yet. Nothing here removes
	 * entries, so a position keeps its last attached fragment.
	 */
	public Fragment getFragmentAt(int position) {
		return attachedFragments.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The superclass may return a fragment restored from the FragmentManager instead of a
		// fresh one from getItem, so the returned object is the one stored.
		Object fragment = super.instantiateItem(container, position);
		attachedFragments.put(position, (Fragment) fragment);
		return fragment;
	}
}
