package com.belrerel.yanwenzi.business.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.belrerel.yanwenzi.common.util.StringUtils;

/**
 * The web tab: shows the page that ExpressionService stores under "cardweburl", and loads it again
 * when "cardweburlchangeaction" says the address changed.
 */
public class CardWebFragment extends Fragment {

	/**
	 * Static so that the activity's back key can reach the page history of the tab.
	 */
	private static WebView webView;

	private BroadcastReceiver urlReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadCardWebUrl();
		}
	};

	public static CardWebFragment newInstance() {
		return new CardWebFragment();
	}

	/**
	 * Goes one page back in the tab's history; false when there is none, so the caller handles
	 * the key.
	 */
	public static boolean handleBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside the tab, so Back can return through them.
		webView.setWebViewClient(new WebViewClient());
		getActivity().registerReceiver(urlReceiver, new IntentFilter("cardweburlchangeaction"));
		loadCardWebUrl();
		return webView;
	}

	private void loadCardWebUrl() {
		String url = PreferenceUtil.getString(getActivity(), "cardweburl");
		if (webView != null && !StringUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(urlReceiver);
		webView = null;
		super.onDestroyView();
	}
}
