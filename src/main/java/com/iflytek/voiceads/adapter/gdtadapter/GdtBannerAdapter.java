/*
 * Shows a banner ad from the com.qq.e library inside a caller-supplied RelativeLayout. After
 * appid, adid, mactivity and bannerContainer are set, showBannerAD builds an AdView and routes its
 * click, exposure, receive and coded no-ad callbacks to the listener given at construction. It
 * then centres the view in the container and only after that fetches an ad; with no container set,
 * nothing is attached or fetched.
 */
package com.iflytek.voiceads.adapter.gdtadapter;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.iflytek.voiceads.util.Logger;
import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;

public class GdtBannerAdapter {
	public String appid;
	public String adid;

	GDTBANNERLinstener mListener;
	public RelativeLayout bannerContainer;
	public Activity mactivity;

	public interface GDTBANNERLinstener {
		public void error();

		public void show();

		public void click();

		public void readyToShow();

	}

	public GdtBannerAdapter(GDTBANNERLinstener listener) {
		mListener = listener;
	}

	/**
	 * Empties the container first, so repeated calls leave only the newest banner in it; a null
	 * container makes this a no-op.
	 */
	public void AddSubView(ViewGroup bannerView) {
		if (bannerContainer != null) {
			bannerContainer.removeAllViews();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			params.addRule(RelativeLayout.CENTER_IN_PARENT);

			bannerContainer.addView(bannerView, params);
		}

	}

	public void showBannerAD() {
		AdView adView = new AdView(mactivity, AdSize.BANNER, appid, adid);
		AdRequest adr = new AdRequest();
		adr.setRefresh(0);
		adr.setShowCloseBtn(false);
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdClicked() {
				mListener.click();
				Logger.debug("GDT", "onAdClicked");
			}

			@Override
			public void onAdExposure() {
				Logger.debug("GDT", "onAdExposure");
				mListener.show();
			}

			@Override
			public void onAdReceiv() {
				mListener.readyToShow();
			}

			@Override
			public void onBannerClosed() {

			}

			@Override
			public void onNoAd() {

			}

			@Override
			public void onNoAd(int i) {
				// Only this overload, which carries an error code, reports failure to the
				// listener.
				Logger.debug("GDT", "onNoAd" + i);
				mListener.error();

			}

		});
		if (bannerContainer != null) {
			AddSubView(adView);
			adView.fetchAd(adr);
		}

	}
}
