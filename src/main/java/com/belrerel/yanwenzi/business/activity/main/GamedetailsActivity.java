/*
 * Shows details of an advertised app read from an intent extra, and keeps its download button
 * label in step with download and install broadcasts. onCreate creates the image loaders and views
 * first, because readAdExtras fills those views and adds screenshot thumbnails through
 * imageLoader. onCreate also registers downloadReceiver, which onDestroy unregisters. Tapping a
 * thumbnail opens a full-screen pager dialog at that image, and tapping any page dismisses it. The
 * message handler switches the intro area between a no-data state and a shown state.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.adapter2.ViewPagerAdapter;
import com.belrerel.yanwenzi.business.dao.AppStorage;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;
import com.belrerel.yanwenzi.business.model.AppModel;
import com.belrerel.yanwenzi.business.model.WanpuAdInfo;
import com.belrerel.yanwenzi.common.util.DensityUtil;
import com.belrerel.yanwenzi.common.util.ImageLoader;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.belrerel.yanwenzi.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GamedetailsActivity extends BaseActivity2 {

	private FrameLayout recommendLayout;
	private RelativeLayout topBar;
	private LinearLayout backLayout;
	private ImageView iconImage;
	private TextView nameText;
	private TextView categoryText;
	private TextView sizeText;
	private TextView longwordText;
	private LinearLayout imageShowLayout;
	private LinearLayout longwordLayout;

	private TextView longwordTitle;

	private TextView downloadButton;
	private LinearLayout imageLoadingLayout;
	private LinearLayout introLoadingLayout;
	private ProgressBar introProgress;
	private TextView introNoDataText;

	private HorizontalScrollView imageScroll;

	private int themeColor;

	private ImageLoader iconLoader;
	private ImageLoader imageLoader;

	private Handler handler;

	private WanpuAdInfo adInfo = new WanpuAdInfo();

	private TextView recommendIntroText;
	private AppStorage adManager = AppStorage.getInstance();

	/**
	 * Each action rewrites the button text, and the finished, installed and removed states also
	 * re-enable it; for example, downloadingaction with progress 42 shows 42%. The checks are
	 * separate ifs, and one broadcast matches at most one action string.
	 */
	BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("downloadingaction")) {
				int progress = intent.getExtras().getInt("progress");
				downloadButton.setText(progress + "%");
			}
			if (intent.getAction().equals("downloadedaction")) {
				downloadButton.setText("安装");
				downloadButton.setEnabled(true);
			}
			if (intent.getAction().equals("downloadpauseaction")) {
				downloadButton.setText("暂停中");
			}
			if (intent.getAction().equals("addapplication")) {
				String packageExtra = intent.getExtras().getString("packagename");
				// The package extra must be non-empty and split on ':' into at least two parts, as
				// in package:name. Otherwise the broadcast is ignored and the button is unchanged.
				if (StringUtils.isEmpty(packageExtra)) {
					return;
				}
				if (packageExtra.split(":").length < 2) {
					return;
				}
				String packageName = packageExtra.split(":")[1];
				downloadButton.setText("打开");
				downloadButton.setEnabled(true);
			}
			if (intent.getAction().equals("deleteapplication")) {
				String packageExtra = intent.getExtras().getString("packagename");
				if (StringUtils.isEmpty(packageExtra)) {
					return;
				}
				if (packageExtra.split(":").length < 2) {
					return;
				}
				downloadButton.setText("安装");
				downloadButton.setEnabled(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_list_details);

		iconLoader = new ImageLoader(this, R.drawable.icon, false);
		imageLoader = new ImageLoader(this, R.drawable.game_loading, false);
		initViews();
		initHandler();
		readAdExtras();
		// Registered after the views exist because onReceive writes to downloadButton; onDestroy
		// unregisters it.
		registerReceiver(downloadReceiver, GamelistActivity.downloadFilter());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(downloadReceiver);
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		// The theme colour is a stored int with a fixed default, used for the top bar, the title
		// and the app name text.
		themeColor = PreferenceUtil.getInt(getApplicationContext(), "themecolor",
				-6563947);
		recommendLayout = (FrameLayout) findViewById(R.id.layout_recommend);
		recommendLayout.setBackgroundResource(ThemeHelper
				.getButtonBackground());
		topBar = (RelativeLayout) findViewById(R.id.gamedetails_top_bar);
		topBar.setBackgroundColor(themeColor);
		backLayout = (LinearLayout) findViewById(R.id.layout_back);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		longwordTitle = (TextView) findViewById(R.id.game_longword_title);
		longwordTitle.setTextColor(themeColor);
		longwordLayout = (LinearLayout) findViewById(R.id.game_details_layout_longword);
		imageShowLayout = (LinearLayout) findViewById(R.id.game_details_imageshow);
		iconImage = (ImageView) findViewById(R.id.game_details_icon);
		nameText = (TextView) findViewById(R.id.game_details_name);
		nameText.setTextColor(themeColor);
		categoryText = (TextView) findViewById(R.id.game_details_category);
		sizeText = (TextView) findViewById(R.id.game_details_size);
		longwordText = (TextView) findViewById(R.id.game_details_longword);

		downloadButton = (TextView) findViewById(R.id.game_details_download);
		downloadButton.setBackgroundResource(ThemeHelper
				.getButtonBackground());
		downloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		introLoadingLayout = (LinearLayout) findViewById(R.id.layout_intro_loading);
		imageLoadingLayout = (LinearLayout) findViewById(R.id.layout_image_loading);
		imageScroll = (HorizontalScrollView) findViewById(R.id.hs_image);

		introProgress = (ProgressBar) findViewById(R.id.pb_intro);
		introNoDataText = (TextView) findViewById(R.id.tv_intro_nodata);
		recommendIntroText = (TextView) findViewById(R.id.details_recommendintro);

	}

	private void readAdExtras() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {

			// The icon bitmap is read as a parcelable extra and applied only when non-null, so
			// otherwise the icon keeps its layout image.
			if (bundle.containsKey("adicon")) {
				Bitmap bitmap = getIntent().getParcelableExtra("adicon");
				if (bitmap != null) {
					iconImage.setImageBitmap(bitmap);
				}
			}
			// The app extra is cast to WanpuAdInfo. Its file size is shown with an M suffix and
			// the category line is hidden. Thumbnails are added only when getImageUrls returns
			// non-null, and an empty array adds none.
			if (bundle.containsKey("app")) {
				adInfo = (WanpuAdInfo) bundle.getSerializable("app");
				nameText.setText(adInfo.getAdName());
				categoryText.setText("");
				categoryText.setVisibility(View.GONE);
				recommendIntroText.setText(adInfo.getAdText());
				sizeText.setText(adInfo.getFilesize() + "M");
				longwordText.setText(adInfo.getDescription());
				downloadButton.setText("下载");
				String[] adImageIds = adInfo.getImageUrls();
				if (adImageIds != null) {
					addImageThumbnails(adImageIds);
				}
			}

		}
	}

	private void initHandler() {
		// what 0 shows the no-data text and hides the long description. what 1 hides both loading
		// layouts, shows the description and image strip, and expects msg.obj to be an AppModel
		// whose intro fills longwordText. Other codes are ignored.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:

					introLoadingLayout.setVisibility(View.VISIBLE);
					introProgress.setVisibility(View.GONE);
					introNoDataText.setVisibility(View.VISIBLE);
					longwordLayout.setVisibility(View.GONE);
					break;
				case 1:
					introLoadingLayout.setVisibility(View.GONE);
					imageLoadingLayout.setVisibility(View.GONE);
					longwordLayout.setVisibility(View.VISIBLE);
					imageScroll.setVisibility(View.VISIBLE);
					imageShowLayout.setVisibility(View.VISIBLE);
					AppModel appInfo = (AppModel) msg.obj;

					longwordText.setText(appInfo.getIntro());
					List<String> imageIds = new ArrayList<String>();
					break;
				}
			}
		};
	}

	private void addImageThumbnails(final String[] imageIds) {
		for (int i = 0; i < imageIds.length; i++) {
			View rootView = LayoutInflater.from(GamedetailsActivity.this)
					.inflate(R.layout.game_image_item, null);
			ImageView image = (ImageView) rootView
					.findViewById(R.id.image_item_img);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			// Each thumbnail is 120 by 180 dp with a left margin of (screenWidth - 290dp) / 3. For
			// example, screenWidth 1080 with 290dp giving 870 yields a 70px margin.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					DensityUtil.dip2px(getApplicationContext(), 120),
					DensityUtil.dip2px(getApplicationContext(), 180));
			layoutParams.setMargins(
					(screenWidth - DensityUtil
							.dip2px(getApplicationContext(), 290)) / 3, 0, 0, 0);
			image.setLayoutParams(layoutParams);
			// The index is copied to a final local so each click opens the viewer at its own
			// image.
			final int temp = i;
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showImageViewer(imageIds, temp);
				}
			});
			imageLoader.displayImage(imageIds[i], image);
			imageShowLayout.addView(rootView);
		}
	}

	/**
	 * Holds the most recent viewer dialog. Page click listeners read it at click time, after it is
	 * assigned below, so a tap dismisses whichever dialog was shown last.
	 */
	private Dialog imageDialog;

	private void showImageViewer(String[] imageIds, int currentItem) {
		List<View> views = new ArrayList<View>();
		View viewPagerContainer = LayoutInflater
				.from(getApplicationContext()).inflate(
						R.layout.game_image_details, null);
		ViewPager viewPager = (ViewPager) viewPagerContainer
				.findViewById(R.id.dialog_pager);
		// One pager page per image URL, in the same order as the thumbnails, so a thumbnail index
		// selects the matching page.
		for (int i = 0; i < imageIds.length; i++) {
			View rootView = LayoutInflater
					.from(getApplicationContext()).inflate(
							R.layout.guidedialog_item, null);

			ImageView imageView = (ImageView) rootView
					.findViewById(R.id.guide_img);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					imageDialog.dismiss();
				}
			});
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageLoader.displayImage(imageIds[i], imageView);
			views.add(rootView);
		}

		viewPager.setAdapter(new ViewPagerAdapter(views));
		// Selects the tapped image before the dialog is shown; currentItem comes from a thumbnail
		// index over the same array, so it is in range.
		viewPager.setCurrentItem(currentItem);
		imageDialog = new Dialog(
				GamedetailsActivity.this,
				R.style.NobackDialog);
		imageDialog.setContentView(viewPagerContainer);
		imageDialog.show();

	}

}
