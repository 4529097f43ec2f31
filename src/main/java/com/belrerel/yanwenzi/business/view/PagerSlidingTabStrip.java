/*
 * Lays out one equal-width TextView tab per page of a ViewPager and draws an indicator bar that
 * slides with the pager. setViewPager stores the pager, registers the inner listener and builds
 * the tabs. That listener updates the scroll position and selected index, redraws, then forwards
 * each event to the optional delegate. The pager must already have its adapter when setViewPager
 * runs.
 */
package com.belrerel.yanwenzi.business.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerel.yanwenzi.business.helper.ThemeHelper;

/**
 * A row of tabs, one per page of a ViewPager, titled by the adapter's page titles, with a line
 * under the selected tab that follows the pager while it scrolls. A tap on a tab selects its page.
 */
public class PagerSlidingTabStrip extends LinearLayout {

	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;
	private final Paint indicatorPaint = new Paint();
	private int indicatorHeight;
	/**
	 * currentPosition and currentPositionOffset drive where the bar is drawn, while
	 * selectedPosition decides which tab text is highlighted; the two can differ in the middle of
	 * a swipe.
	 */
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	private int selectedPosition = 0;
	private int textSize = 14;
	private int textColor = ThemeHelper.getTabFontNormalColor();
	private int selectedTextColor = ThemeHelper.getTabFontHighlightColor();

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		// Converts 3 dp into pixels for the bar height; for example, this gives 9 px at density 3.
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
				getResources().getDisplayMetrics());
		indicatorPaint.setColor(selectedTextColor);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(new PageListener());
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	/**
	 * Builds the tabs again from the adapter, after pages or titles changed.
	 */
	public void notifyDataSetChanged() {
		// Tabs are rebuilt from scratch, so earlier tabs and their click listeners are discarded.
		// This method reads pager, so setViewPager must have run first.
		removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			// Zero width with weight 1 splits the row evenly; for example, four tabs in 400 px get
			// 100 px each.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		// Clamps the selection into the tab range. With current item 5 and 3 tabs, min(5, 2) gives
		// 2; with no tabs, the bound is max(-1, 0), which is 0.
		selectedPosition = Math.min(pager.getCurrentItem(), Math.max(getChildCount() - 1, 0));
		currentPosition = selectedPosition;
		updateTabStyles();
	}

	/**
	 * Colours the indicator and the text of the tab at position with the theme colour, and the
	 * other tabs' text with the skin's normal tab colour.
	 */
	public void applyThemeColor(int color, int position) {
		indicatorPaint.setColor(color);
		selectedTextColor = color;
		// The normal colour is read from ThemeHelper again, so the other tabs follow the current
		// skin.
		textColor = ThemeHelper.getTabFontNormalColor();
		selectedPosition = position;
		updateTabStyles();
	}

	public void setTextSize(int textSizeSp) {
		this.textSize = textSizeSp;
		updateTabStyles();
	}

	public void setTextColor(int color) {
		this.textColor = color;
		// Both colours get the same value, so the selected tab's text looks like the others until
		// applyThemeColor sets a distinct colour.
		this.selectedTextColor = color;
		updateTabStyles();
	}

	public void setIndicatorColor(int color) {
		indicatorPaint.setColor(color);
		invalidate();
	}

	private void updateTabStyles() {
		for (int i = 0; i < getChildCount(); i++) {
			// The cast holds because notifyDataSetChanged adds only TextViews as children.
			TextView tab = (TextView) getChildAt(i);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Guards against an empty strip and against a currentPosition left over after the tabs
		// were rebuilt with fewer pages.
		if (getChildCount() == 0 || currentPosition >= getChildCount()) {
			return;
		}
		View tab = getChildAt(currentPosition);
		float left = tab.getLeft();
		float right = tab.getRight();
		// Interpolates toward the next tab. With tab edges 0–100, next-tab edges 100–200 and
		// offset 0.25, left becomes 25 and right 125, so the bar both slides and stretches between
		// tabs. On the last tab there is no next tab, so the bar stays put.
		if (currentPositionOffset > 0f && currentPosition < getChildCount() - 1) {
			View next = getChildAt(currentPosition + 1);
			left = left + currentPositionOffset * (next.getLeft() - left);
			right = right + currentPositionOffset * (next.getRight() - right);
		}
		// Fills the bottom indicatorHeight pixels. Because super.dispatchDraw ran first, the bar
		// is painted over the children.
		canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			// Only the highlighted text changes here; the bar follows onPageScrolled instead.
			updateTabStyles();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// When scrolling stops, the bar snaps to the pager's current item with zero
				// offset, so it rests exactly under one tab.
				currentPosition = pager.getCurrentItem();
				currentPositionOffset = 0f;
				invalidate();
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}
	}
}
