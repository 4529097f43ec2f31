/*
 * Lays out the overlay drawn above a video ad: an optional icon, a loading indicator, a title, a
 * detail link and an optional logo. The set*Enabled methods choose which views exist by replacing
 * a view with a fresh one or nulling it. layoutViews, run on each attach, adds whichever are
 * non-null, and detach removes them all. Tapping the icon or the logo calls the
 * VideoFinishListener, and sizes and margins scale with screen density.
 */
package com.iflytek.voiceads.videoad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.voiceads.cache.CacheLoader;
import com.iflytek.voiceads.cache.CacheRequest;
import com.iflytek.voiceads.callback.VideoFinishListener;

/**
 * 视频播放器控制逻辑
 */
public class VideoAdViewController extends RelativeLayout {
	Context context;
	private String imageUrl;
	private float density;
	private int iconSize;
	private int margin;
	ImageView iconView;
	ImageView logoView;
	private TextView titleView;
	private TextView detailView;
	int logoResId;
	private View loadingView;
	private int iconResId;
	VideoFinishListener finishListener;
	int unusedResId;

	/**
	 * By default the title, the detail link and a ProgressBar loading view exist, while the icon
	 * and the logo do not.
	 */
	public VideoAdViewController(Context context,
			VideoFinishListener finishListener) {
		super(context);
		this.context = context;
		titleView = new TextView(context);
		detailView = new TextView(context);
		loadingView = new ProgressBar(context);
		setIconEnabled(false);
		setLogoEnabled(false);
		this.finishListener = finishListener;

		titleView.setTextColor(Color.GRAY);
		detailView.setText(">了解详情");
		detailView.setTextColor(Color.GREEN);

		// At density 3.0, iconSize is 75 px and margin is (int)(0.3 * 75) = 22 px, so the title
		// and detail views sit 132 px from the right edge.
		density = getResources().getDisplayMetrics().density;
		iconSize = (int) (25 * density);
		margin = (int) (0.3 * iconSize);
	}

	/**
	 * Fetches the image at url into internal cache storage; the result goes to an IconLoadListener
	 * built around this controller.
	 */
	private void downloadImage(String url) {
		CacheRequest localCache = new CacheRequest();
		localCache.setUrl(url);
		localCache.setStorage(CacheRequest.CacheStorage.INTERNAL_CACHE);
		CacheLoader loader = new CacheLoader(context, localCache);
		loader.load(new IconLoadListener(this));
	}

	private void addTitleView() {
		if (titleView != null) {
			RelativeLayout.LayoutParams btnProgLayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			btnProgLayoutParams.topMargin = margin;
			btnProgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			btnProgLayoutParams.rightMargin = margin * 6;
			addView(titleView, btnProgLayoutParams);
		}
	}

	private void addDetailView() {
		if (detailView != null) {
			RelativeLayout.LayoutParams btnEndLayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			btnEndLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			btnEndLayoutParams.rightMargin = margin * 6;
			btnEndLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			btnEndLayoutParams.bottomMargin = margin;
			addView(detailView, btnEndLayoutParams);
			// Added hidden; VideoAdView makes it visible once the video is prepared.
			detailView.setVisibility(View.GONE);
		}
	}

	private void addLoadingView() {
		if (loadingView != null) {
			RelativeLayout.LayoutParams progresLayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			progresLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			addView(loadingView, progresLayoutParams);
		}
	}

	private void addLogoView() {
		if (logoView != null) {
			RelativeLayout.LayoutParams logoLayoutParams = new RelativeLayout.LayoutParams(
					iconSize, iconSize);
			logoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			logoLayoutParams.bottomMargin = margin;
			logoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			logoLayoutParams.rightMargin = margin;
			addView(logoView, logoLayoutParams);
			// logoResId is read here at attach time, so setImageResources has to be called before
			// the controller is attached.
			Bitmap bitmap = BitmapFactory.decodeResource(
					context.getResources(), logoResId);
			logoView.setImageBitmap(bitmap);
			logoView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finishListener.onFinish();

				}
			});
		}
	}

	/**
	 * Order matters for overlap: a RelativeLayout draws later children above earlier ones, so the
	 * logo ends up on top.
	 */
	public void layoutViews() {
		addIconView();
		addLoadingView();
		addTitleView();
		addDetailView();
		addLogoView();

	}

	public void setProgressVisibility(int visibiity) {
		if (loadingView != null)
			loadingView.setVisibility(visibiity);
	}

	public void setImageResources(int logoId, int unUsedId) {
		this.logoResId = logoId;
		this.unusedResId = unUsedId;
	}

	/**
	 * Replaces the loading view outright; the new view only appears if it is set before
	 * layoutViews runs on attach.
	 */
	public void setProgressView(View progressView) {
		setLoadingEnabled(false);
		this.loadingView = progressView;
	}

	public void setTitle(String title) {
		if (titleView != null)
			titleView.setText(title);
	}

	/**
	 * Like the other set*Enabled methods, enabling creates a fresh view, so text or colour set
	 * earlier by the constructor is lost, and only calls made before attach change the layout.
	 */
	public void setIconEnabled(boolean enabled) {
		if (!enabled)
			iconView = null;
		else
			iconView = new ImageView(getContext());
	}

	public void addIconView() {
		if (iconView != null) {
			RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(
					iconSize, iconSize);
			iconLayoutParams.topMargin = margin;
			iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			iconLayoutParams.rightMargin = margin;
			addView(iconView, iconLayoutParams);
			iconView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finishListener.onFinish();

				}
			});
			// Loads the icon right after the view is added, from a resource if one is set and
			// otherwise from the image URL.
			loadIcon();
		}
	}

	public void setDetailVisibility(int visibiity) {
		if (detailView != null)
			detailView.setVisibility(visibiity);
	}

	public void setImageUrl(String url) {
		this.imageUrl = url;

	}

	public void setTitleEnabled(boolean enabled) {
		if (!enabled)
			titleView = null;
		else
			titleView = new TextView(getContext());
	}

	public void loadIcon() {
		// Once the icon has a drawable, later calls do nothing; a zero iconResId means no resource
		// was set, and the image URL is downloaded instead.
		if (iconView != null && iconView.getDrawable() == null)
			if (iconResId != 0) {
				Bitmap bitmap = BitmapFactory.decodeResource(
						context.getResources(), iconResId);
				iconView.setImageBitmap(bitmap);
			} else
				downloadImage(imageUrl);
	}

	public void setIconResource(int iconResId) {
		this.iconResId = iconResId;
	}

	public void setDetailEnabled(boolean enabled) {
		if (!enabled)
			detailView = null;
		else
			detailView = new TextView(getContext());
	}

	/**
	 * Drops the context, listener and view references; VideoAdView calls this from its own
	 * release.
	 */
	public void release() {
		context = null;
		titleView = null;
		finishListener = null;
		loadingView = null;
		iconView = null;
		detailView = null;
		logoView = null;
	}

	public void setLogoEnabled(boolean enabled) {
		if (!enabled)
			logoView = null;
		else
			logoView = new ImageView(getContext());
	}

	public void setLoadingEnabled(boolean enabled) {
		if (!enabled)
			loadingView = null;
		else
			loadingView = new ProgressBar(getContext());
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		layoutViews();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeAllViews();
		super.onDetachedFromWindow();
	}
}
