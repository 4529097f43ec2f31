/*
 * Builds in code a vertical layout: a 40dp grey navigation bar above a WebView that fills the
 * rest. Getters expose each child so the hosting activity can wire it up. Back and forward sit on
 * the left, close and refresh on the right, and a single-line title between them. Each active
 * button shares its LayoutParams with an inactive twin, so the two overlap exactly and the caller
 * toggles which one is visible. All sizes are dp values multiplied by the cached screen density.
 */
package com.jalrarel.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarel.sdk.util.DisplayUtils;
import com.jalrarel.sdk.util.UrlUtils;

public class BrowserView extends LinearLayout {

	private Context context;

	private RelativeLayout navBar;

	private ImageView previousBtn;

	private ImageView nextBtn;

	private ImageView closeBtn;

	private ImageView updateBtn;

	private ImageView previousBtnInactive;

	private ImageView nextBtnInactive;

	private ImageView updateBtnInactive;

	private WebView webView;

	private TextView titleView;

	public BrowserView(Context context) {
		this(context, null);
	}

	public BrowserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setOrientation(VERTICAL);
		initViews();
	}

	private void initViews() {
		this.setBackgroundColor(Color.WHITE);
		// If density comes back as 0, every size below becomes 0 px; with density 2.0 the bar is
		// 80 px high and the buttons are 46 px square.
		float density = DisplayUtils.getDensity(context);
		int distance = 0;
		int imageWidth = 0;
		navBar = new RelativeLayout(context);
		navBar.setBackgroundColor(0xffebebeb);
		LinearLayout.LayoutParams linearParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (40 * density));
		navBar.setLayoutParams(linearParams);
		addView(navBar);

		imageWidth = (int) (23 * density);
		previousBtn = new ImageView(context);
		RelativeLayout.LayoutParams relativeParams1 = new RelativeLayout.LayoutParams(
				imageWidth, (int) (23 * density));
		relativeParams1.addRule(RelativeLayout.CENTER_VERTICAL);
		// Back sits 10dp from the left edge.
		distance = (int) (10 * density);
		relativeParams1.leftMargin = distance;
		previousBtn
				.setBackgroundDrawable(UrlUtils.loadAssetDrawable(context, "jd_browser_back_active.png"));
		previousBtn.setLayoutParams(relativeParams1);
		previousBtn.setVisibility(INVISIBLE);
		navBar.addView(previousBtn);

		previousBtnInactive = new ImageView(context);
		// Reusing relativeParams1 places the inactive image exactly under the active one; only the
		// inactive image shows at first because the active one is set INVISIBLE.
		previousBtnInactive.setLayoutParams(relativeParams1);
		previousBtnInactive.setBackgroundDrawable(UrlUtils.loadAssetDrawable(
				context, "jd_browser_back_inactive.png"));
		navBar.addView(previousBtnInactive);

		nextBtn = new ImageView(context);
		RelativeLayout.LayoutParams relativeParams2 = new RelativeLayout.LayoutParams(
				imageWidth, imageWidth);
		relativeParams2.addRule(RelativeLayout.CENTER_VERTICAL);
		// 43dp = 10dp margin + 23dp back button + 10dp gap, so forward sits just right of back.
		distance = (int) (43 * density);
		relativeParams2.leftMargin = distance;
		// Unlike back, nextBtn is not hidden here; the activity's first updateNavigationButtons
		// call settles which forward image shows.
		nextBtn.setLayoutParams(relativeParams2);
		nextBtn.setBackgroundDrawable(UrlUtils.loadAssetDrawable(context, "jd_browser_forward_active.png"));
		navBar.addView(nextBtn);

		nextBtnInactive = new ImageView(context);
		nextBtnInactive.setLayoutParams(relativeParams2);
		nextBtnInactive.setBackgroundDrawable(UrlUtils.loadAssetDrawable(context, "jd_browser_forward_inactive.png"));
		navBar.addView(nextBtnInactive);

		closeBtn = new ImageView(context);
		RelativeLayout.LayoutParams relativeParams3 = new RelativeLayout.LayoutParams(
				imageWidth, imageWidth);
		relativeParams3.addRule(RelativeLayout.CENTER_VERTICAL);
		// Close is anchored to the right edge with a 10dp margin, mirroring back on the left.
		relativeParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		distance = (int) (10 * density);
		relativeParams3.rightMargin = distance;
		closeBtn.setBackgroundDrawable(UrlUtils.loadAssetDrawable(context, "jd_browser_close.png"));
		closeBtn.setLayoutParams(relativeParams3);
		navBar.addView(closeBtn);

		updateBtn = new ImageView(context);
		RelativeLayout.LayoutParams relativeParams4 = new RelativeLayout.LayoutParams(
				imageWidth, imageWidth);
		relativeParams4.addRule(RelativeLayout.CENTER_VERTICAL);
		relativeParams4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// 43dp from the right puts refresh just left of close, mirroring forward.
		distance = (int) (43 * density);
		relativeParams4.rightMargin = distance;
		updateBtn.setLayoutParams(relativeParams4);
		updateBtn.setBackgroundDrawable(UrlUtils.loadAssetDrawable(context, "jd_browser_update_active.png"));
		navBar.addView(updateBtn);

		updateBtnInactive = new ImageView(context);
		updateBtnInactive.setLayoutParams(relativeParams4);
		updateBtnInactive.setBackgroundDrawable(UrlUtils.loadAssetDrawable(context, "jd_browser_update_inactive.png"));
		navBar.addView(updateBtnInactive);

		titleView = new TextView(context);
		RelativeLayout.LayoutParams relativeParams5 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeParams5.addRule(RelativeLayout.CENTER_VERTICAL);
		// 76dp = 43dp + 23dp + 10dp clears the two buttons on each side, so the title fits between
		// them; setSingleLine keeps long titles from growing the 40dp bar.
		distance = (int) (76 * density);
		relativeParams5.leftMargin = distance;
		relativeParams5.rightMargin = distance;
		titleView.setTextColor(0xff777777);
		titleView.setLayoutParams(relativeParams5);
		titleView.setSingleLine();
		navBar.addView(titleView);

		// Added after navBar so it sits beneath it; MATCH_PARENT height in a vertical LinearLayout
		// takes the space left after the bar.
		webView = new WebView(context);
		LinearLayout.LayoutParams linearParams1 = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(linearParams1);
		addView(webView);
	}

	/**
	 * These getters return the instances built in initViews, which are set once the constructor
	 * returns.
	 */
	public ImageView get_previousBtn() {
		return previousBtn;
	}

	public ImageView get_previousBtnInactive() {
		return previousBtnInactive;
	}

	public ImageView get_nextBtn() {
		return nextBtn;
	}

	public ImageView get_nextBtnInactive() {
		return nextBtnInactive;
	}

	public ImageView getmCloseBt() {
		return closeBtn;
	}

	public ImageView get_updateBtn() {
		return updateBtn;
	}

	public ImageView get_updateBtnInactive() {
		return updateBtnInactive;
	}

	public TextView get_titleView() {
		return titleView;
	}

	public WebView getmWebView() {
		return webView;
	}
}
