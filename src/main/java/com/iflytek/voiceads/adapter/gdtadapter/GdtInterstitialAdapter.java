/*
 * Loads an interstitial ad from the com.qq.e library and pops it up as soon as it is received.
 * Receive, exposure, click, back and coded-failure events go to the GDTIntersitiaLinstener given
 * at construction. appid, adid and mactivity have to be set before showGdtIntersitiaAd, and
 * destory closes the popup of the current ad object.
 */
package com.iflytek.voiceads.adapter.gdtadapter;

import android.app.Activity;

import com.iflytek.voiceads.util.Logger;
import com.qq.e.ads.InterstitialAd;
import com.qq.e.ads.InterstitialAdListener;

public class GdtInterstitialAdapter {
	public String appid;
	public String adid;

	InterstitialAd iad;
	public Activity mactivity;

	GDTIntersitiaLinstener mListener;

	public interface GDTIntersitiaLinstener {
		public void error();

		public void show();

		public void click();

		public void close();

		public void readyToShow();
	}

	public GdtInterstitialAdapter(GDTIntersitiaLinstener listener) {
		mListener = listener;
	}

	public void destory() {
		if (iad != null) {
			iad.closePopupWindow();
		}

	}

	public void showGdtIntersitiaAd() {
		// Each call replaces iad, so destory only reaches the most recent ad.
		iad = new InterstitialAd(mactivity, appid, adid);
		iad.setAdListener(new InterstitialAdListener() {

			@Override
			public void onAdReceive() {
				mListener.readyToShow();
				iad.showAsPopupWindown();
			}

			@Override
			public void onBack() {
				mListener.close();
			}

			@Override
			public void onClicked() {
				mListener.click();
			}

			@Override
			public void onExposure() {
				mListener.show();
			}

			@Override
			public void onFail() {
			}

			@Override
			public void onFail(int i) {
				Logger.info("gdt InterstitialAd", "" + i);
				mListener.error();
			}

		});
		iad.loadAd();
	}
}
