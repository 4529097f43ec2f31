/*
 * Loads a Google Mobile Ads interstitial and shows it the moment it finishes loading, mapping
 * close, load-failure, load-success and open events onto GoogleIntersitiaLinstener callbacks.
 * mactivity has to be set before showGoogleInterstitial is called.
 */
package com.iflytek.voiceads.adapter.googleadapter;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class GoogleInterstitialAdapter {
	public String appid;

	public String adid;

	InterstitialAd mInterstitialAd;

	public Activity mactivity;

	GoogleIntersitiaLinstener mListener;

	public interface GoogleIntersitiaLinstener {
		public void error();

		public void show();

		public void click();

		public void close();

		public void readyToShow();
	}

	public GoogleInterstitialAdapter(GoogleIntersitiaLinstener listener) {
		mListener = listener;
	}

	public void destory() {
		if (mInterstitialAd != null) {

		}
	}

	public void showGoogleInterstitial() {
		mInterstitialAd = new InterstitialAd(mactivity);
		// The ad unit id is taken from the appid field.
		mInterstitialAd.setAdUnitId(appid);
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);

		mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				mListener.close();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				mListener.error();
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// The ad is shown before readyToShow is reported, so the listener hears of it only
				// after show has been requested.
				mInterstitialAd.show();
				mListener.readyToShow();
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				// Opening the ad is reported to the listener as a click.
				mListener.click();
			}

		});
	}
}
