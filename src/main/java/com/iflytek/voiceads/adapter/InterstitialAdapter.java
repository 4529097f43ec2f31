/*
 * Selects and drives an interstitial ad from one of three networks, using the target id, app id
 * and ad id read from a JSON object. After construction the caller sets mactivity and calls
 * showInterstitial, which creates, configures and starts the matching network adapter. The caller
 * may later call destory to release it. The created adapter is kept in a per-network field, and
 * destory uses the same target id to pick which field to release. Show, ready, error, close and
 * click callbacks are forwarded unchanged to the AdapterListener.
 */
package com.iflytek.voiceads.adapter;

import android.app.Activity;

import com.iflytek.voiceads.adapter.baiduadapter.BaiduInterstitialAdapter;
import com.iflytek.voiceads.adapter.gdtadapter.GdtInterstitialAdapter;
import com.iflytek.voiceads.adapter.googleadapter.GoogleInterstitialAdapter;

import org.json.JSONObject;

public class InterstitialAdapter {
	private String targetId;
	private String mappid;
	private String madid;
	AdapterListener mListener;
	public Activity mactivity;
	/**
	 * Only the field for the current target id is ever assigned; each showInterstitial call
	 * replaces it, so destory reaches only the most recently created adapter.
	 */
	private BaiduInterstitialAdapter baduinter;
	private GdtInterstitialAdapter gdtinter;
	private GoogleInterstitialAdapter googleInter;

	public InterstitialAdapter(AdapterListener mlistener, JSONObject object) {
		this.mListener = mlistener;
		targetId = object.optString("target_id");
		mappid = object.optString("target_appid");
		madid = object.optString("target_adid");
	}

	/**
	 * Only the adapter matching targetId is created by showInterstitial; calling this before
	 * showInterstitial finds no adapter to release and does nothing.
	 */
	public void destory() {
		if (targetId.equalsIgnoreCase("12")) {
			if (gdtinter != null) gdtinter.destory();
		} else if (targetId.equalsIgnoreCase("35")) {
			if (baduinter != null) baduinter.destory();
		} else if (targetId.equalsIgnoreCase("34")) {
			if (googleInter != null) googleInter.destory();
		}
	}

	public void showInterstitial() {
		// Selection parses the id as an int, so "012" also picks GDT here, while destory compares
		// the text and matches none of its branches for that value; an empty or non-numeric
		// target_id throws NumberFormatException.
		switch (Integer.parseInt(targetId)) {
		case 12:
			showGDTInterstitial();
			break;
		case 35:
			showBaiDuInterstitial();
			break;
		case 34:
			showGoogleInterstitial();
			break;
		}
	}

	private void showGDTInterstitial() {
		gdtinter = new GdtInterstitialAdapter(
				new GdtInterstitialAdapter.GDTIntersitiaLinstener() {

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
					public void close() {
						mListener.close();

					}

					@Override
					public void click() {
						mListener.click();
					}
				});
		// mactivity is read here rather than in the constructor, so it must be set before
		// showInterstitial is called.
		gdtinter.mactivity = mactivity;
		gdtinter.appid = mappid;
		gdtinter.adid = madid;
		gdtinter.showGdtIntersitiaAd();
	}

	private void showBaiDuInterstitial() {
		baduinter = new BaiduInterstitialAdapter(
				new BaiduInterstitialAdapter.BaiDuIntersitiaLinstener() {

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
					public void close() {
						mListener.close();

					}

					@Override
					public void click() {
						mListener.click();
					}
				});
		baduinter.mactivity = mactivity;
		baduinter.appid = mappid;
		baduinter.adid = madid;
		baduinter.showBaiduInterstitial();
	}

	private void showGoogleInterstitial() {
		googleInter = new GoogleInterstitialAdapter(
				new GoogleInterstitialAdapter.GoogleIntersitiaLinstener() {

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
					public void close() {
						mListener.close();

					}

					@Override
					public void click() {
						mListener.click();
					}
				});
		googleInter.mactivity = mactivity;
		googleInter.appid = mappid;
		googleInter.adid = madid;
		googleInter.showGoogleInterstitial();
	}
}
