/*
 * Hosts one titled page in a ViewPager under a top bar colored from ThemeHelper, with a back bar
 * that closes the screen. showLoading, showContent and showError are public so other code can
 * switch between the pager and the loading view. Each of them does nothing until initViews has set
 * both views.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.fragment.BoxFragment;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;
import com.belrerel.yanwenzi.business.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class BoxActivity extends BaseActivity2 {
	private LinearLayout backLayout;
	private RelativeLayout topBar;
	private ViewPager viewPager;
	private LoadingView loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.box_list);

		initViews();
	}

	private void initViews() {
		topBar = (RelativeLayout)findViewById(R.id.game_top_bar);
		topBar.setBackgroundColor(ThemeHelper.getThemeColor());
		
		backLayout = (LinearLayout)findViewById(R.id.layout_back);
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		loadingView = (LoadingView)findViewById(R.id.loadingView);
		viewPager = (ViewPager)findViewById(R.id.pager);
		
		// The adapter's page count is the size of this list, so each title added here needs a
		// matching case in getItem.
		List<String> pageTitles = new ArrayList<>();
		pageTitles.add("优品小屋");
		
		BoxPagerAdapter adapter = new BoxPagerAdapter(getSupportFragmentManager(), pageTitles);
		viewPager.setAdapter(adapter);
	}
	
	public void showLoading() {
        // The pager is hidden while loading or on error, and only showContent makes it visible
        // again.
        if (viewPager != null && loadingView != null) {
        	viewPager.setVisibility(View.GONE);
			loadingView.showLoading();
        }
    }

    public void showContent() {
        if (viewPager != null && loadingView != null) {
        	viewPager.setVisibility(View.VISIBLE);
			loadingView.hideLoading();
        }
    }
    
    public void showError() {
        if (viewPager != null && loadingView != null) {
        	viewPager.setVisibility(View.GONE);
			loadingView.showError();
        }
    }
	
	class BoxPagerAdapter extends FragmentPagerAdapter {
		private List<String> pageTitles = new ArrayList<>();

		public BoxPagerAdapter(FragmentManager fm, List<String> pageTitles) {
			super(fm);
			this.pageTitles = pageTitles;
		}

		@Override
		public Fragment getItem(int position) {
			// Only position 0 builds a fragment, a new BoxFragment on each call. Any other
			// position returns null.
			Fragment fragment = null;

			switch (position) {
			case 0:
				fragment = BoxFragment.newInstance();
				break;
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return pageTitles.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are read by index, so position must be below getCount.
			return pageTitles.get(position);
		}
	}
}
