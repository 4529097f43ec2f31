/*
 * Places a Baidu banner into a container supplied by the caller and reports clicks and failures to
 * the listener it was built with. The caller sets mactivity, bannerContainer and adid, then calls
 * showBannerAD.
 */
package com.iflytek.voiceads.adapter.baiduadapter;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdService;
import com.baidu.mobads.AdSize;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;

import org.json.JSONObject;

public class BaiDuBannerAdapter implements AdViewListener {

	public Activity mactivity;
	public RelativeLayout bannerContainer;
	public String appid;
	public String adid;
	private BaiDuBANNERLinstener mListener;

	public void showBannerAD() {
		// The ad view fills the container's width and takes its own height; passing this registers
		// the class as the AdViewListener for the request.
		new AdService(mactivity, bannerContainer, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT), this,
				AdSize.Banner, adid);
	}

	public BaiDuBannerAdapter(BaiDuBANNERLinstener mlistener) {
		mListener = mlistener;
	}

	@Override
	public void onAdClick(JSONObject object) {
		mListener.click();
	}

	@Override
	public void onAdFailed(String reason) {
		// The failure reason string is not passed on; the listener only learns that an error
		// occurred.
		mListener.error();
	}

	@Override
	public void onAdReady(AdView view) {

	}

	@Override
	public void onAdShow(JSONObject object) {

	}

	@Override
	public void onAdSwitch() {

	}

	public interface BaiDuBANNERLinstener {

		public void show();

		public void click();

		public void error();

		public void readyToShow();
	}
}
