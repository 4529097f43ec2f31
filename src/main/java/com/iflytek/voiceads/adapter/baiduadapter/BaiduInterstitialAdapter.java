/*
 * Loads a Baidu interstitial and shows it as soon as it is ready, translating the SDK's listener
 * events into calls on the listener given at construction. The caller sets mactivity, appid and
 * adid, then calls showBaiduInterstitial; destory releases the ad object that call created.
 */
package com.iflytek.voiceads.adapter.baiduadapter;

import android.app.Activity;
import android.util.Log;

import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;

public class BaiduInterstitialAdapter {
	BaiDuIntersitiaLinstener mListener;
	public Activity mactivity;
	InterstitialAd interAd;
	public String appid;
	public String adid;

	/**
	 * interAd exists only after showBaiduInterstitial, so the null check makes an earlier call do
	 * nothing.
	 */
	public void destory() {
		if (interAd != null)
			interAd.destroy();
	}

	public BaiduInterstitialAdapter(BaiDuIntersitiaLinstener mlistener) {
		mListener = mlistener;
	}

	public void showBaiduInterstitial() {
		interAd = new InterstitialAd(mactivity, adid);
		InterstitialAd.setAppSid(mactivity, appid);
		interAd.setListener(new InterstitialAdListener() {

			@Override
			public void onAdClick(InterstitialAd ad) {
				mListener.click();
				Log.i("InterstitialAd", "onAdClick");
			}

			@Override
			public void onAdDismissed() {
				mListener.close();
				Log.i("InterstitialAd", "onAdDismissed");
			}

			@Override
			public void onAdFailed(String reason) {
				mListener.error();
				Log.i("InterstitialAd", "onAdFailed");
			}

			@Override
			public void onAdPresent() {
				Log.i("InterstitialAd", "onAdPresent");
				mListener.show();
			}

			@Override
			public void onAdReady() {
				mListener.readyToShow();
				Log.i("InterstitialAd", "onAdReady");
				// show the interstitial as soon as it has loaded
				interAd.showAd(mactivity);
			}
		});
		// Loading starts only after the listener is set; onAdReady then displays the ad without
		// any further call from the caller.
		interAd.loadAd();

	}

	public interface BaiDuIntersitiaLinstener {

		public void show();

		public void click();

		public void error();

		public void close();

		public void readyToShow();
	}
}
