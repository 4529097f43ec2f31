/*
 * Wraps one banner placement described by a JSON object and hands it to a banner adapter for one
 * network, chosen by the numeric target id. The constructor reads the ids. The caller then sets
 * the public mactivity and bannerContainer fields and calls showBanner. That call builds the
 * chosen adapter, copies those fields and ids into it and starts it. Each network's callbacks are
 * relayed one-to-one to the single AdapterListener given at construction.
 */
package com.iflytek.voiceads.adapter;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.iflytek.voiceads.adapter.baiduadapter.BaiDuBannerAdapter;
import com.iflytek.voiceads.adapter.gdtadapter.GdtBannerAdapter;
import com.iflytek.voiceads.adapter.googleadapter.GoogleBannerAdapter;

import org.json.JSONObject;

public class BannerAdapter {
	private String targetId;
	private String appid;
	private String adid;
	public RelativeLayout bannerContainer;
	AdapterListener mListener;
	public Activity mactivity;

	public BannerAdapter(AdapterListener mlistener, JSONObject object) {
		this.mListener = mlistener;
		// optString yields an empty string for a missing key, so an absent target_id reaches
		// showBanner as "" and makes Integer.parseInt there throw NumberFormatException.
		targetId = object.optString("target_id");
		appid = object.optString("target_appid");
		adid = object.optString("target_adid");
	}

	public void showBanner() {

		// Only 12, 35 and 34 start an ad; any other number does nothing, and no listener callback
		// fires.
		switch (Integer.parseInt(targetId)) {
		case 12:
			showGDTBanner();
			break;
		case 35:
			showBaiDuBanner();
			break;
		case 34:
			showGoogleBanner();
			break;

		}

	}

	private void showGDTBanner() {
		GdtBannerAdapter mgdt = new GdtBannerAdapter(
				new GdtBannerAdapter.GDTBANNERLinstener() {

					@Override
					public void show() {
						mListener.show();
					}

					@Override
					public void readyToShow() {
						mListener.readyToShow();
					}

					@Override
					public void error() {
						mListener.error();

					}

					@Override
					public void click() {
						mListener.click();
					}
				});
		// The fields are copied by reference at this moment, so mactivity and bannerContainer must
		// be set before showBanner; reassigning them later does not reach this adapter.
		mgdt.mactivity = mactivity;
		mgdt.bannerContainer = bannerContainer;
		mgdt.appid = appid;
		mgdt.adid = adid;
		mgdt.showBannerAD();
	}

	private void showGoogleBanner() {
		GoogleBannerAdapter mgoogle = new GoogleBannerAdapter(
				new GoogleBannerAdapter.GoogleBANNERLinstener() {
					@Override
					public void show() {
						mListener.show();
					}

					@Override
					public void readyToShow() {
						mListener.readyToShow();
					}

					@Override
					public void error() {
						mListener.error();

					}

					@Override
					public void click() {
						mListener.click();
					}
				});
		mgoogle.mactivity = mactivity;
		mgoogle.bannerContainer = bannerContainer;
		mgoogle.appid = appid;
		mgoogle.adid = adid;
		mgoogle.showBannerAD();
	}

	private void showBaiDuBanner() {
		BaiDuBannerAdapter mbaidu = new BaiDuBannerAdapter(
				new BaiDuBannerAdapter.BaiDuBANNERLinstener() {
					@Override
					public void show() {
						mListener.show();
					}

					@Override
					public void readyToShow() {
						mListener.readyToShow();
					}

					@Override
					public void error() {
						mListener.error();

					}

					@Override
					public void click() {
						mListener.click();
					}
				});
		mbaidu.mactivity = mactivity;
		mbaidu.bannerContainer = bannerContainer;
		mbaidu.appid = appid;
		mbaidu.adid = adid;
		mbaidu.showBannerAD();
	}
}
