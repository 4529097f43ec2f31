/*
 * Shows a URL passed in the launching intent inside a full-screen WebView with back, forward,
 * refresh and close controls built by BrowserView. onCreate wires the WebView clients and button
 * listeners, then loads the first page. Every load path disables refresh; onPageFinished
 * re-enables it and recomputes the back and forward controls from the WebView history. When the
 * property extra is 2, links that leave the two ad hosts are rewritten by buildJumpUrl into an app
 * deep link carrying selected cookie values, opened through UrlUtils, and the browser closes.
 */
package com.jalrarel.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarel.sdk.ui.BrowserView;
import com.jalrarel.sdk.util.UrlUtils;

import org.json.JSONObject;

/**
 * 浮层浏览器
 *
 */
public class JDAdBrowser extends Activity {

	/**
	 * Active back control, shown only while the WebView can go back; otherwise its inactive twin
	 * at the same spot is shown.
	 */
	private ImageView backButton;

	private ImageView forwardButton;

	private ImageView refreshButton;

	/**
	 * Grey placeholders at the same positions as the three active controls; each pair is toggled
	 * so that one image of the pair is visible.
	 */
	private ImageView backInactiveButton;

	private ImageView forwardInactiveButton;

	private ImageView refreshInactiveButton;

	private TextView titleView;

	private WebView webView;

	/**
	 * Page loaded at start, read from the URL_EXTRA intent extra and written out again on state
	 * save.
	 */
	private String url;

	private String title;

	private BrowserView browserView;

	// 为 2 时，非 ccc.x.jd.com 的链接交给京东 App 打开；默认 4
	private int property = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		url = intent.getStringExtra("URL_EXTRA");
		title = intent.getStringExtra("URL_TITLE");
		// Any value other than 2 keeps every link inside this WebView.
		property = intent.getIntExtra("property", 4);

		if (TextUtils.isEmpty(url)) {
			finish();
		}

		browserView = new BrowserView(this);
		setContentView(browserView);
		titleView = browserView.get_titleView();
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}

		// Cookies must be accepted so that the pages' cookies exist when buildJumpUrl later reads
		// them.
		final CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		webView = browserView.getmWebView();
		final WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}

			// The page's own title replaces the title from the intent once the page reports one.
			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (titleView != null)
				    titleView.setText(title);
			}
		});
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				updateNavigationButtons();
				setRefreshEnabled(true);
			}

			// Always returns true, so the WebView never navigates on its own and every link goes
			// through loadPage or is handed off. Under property 2, empty URLs and the two ad hosts
			// still stay in-page.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("myTag", "myTag mProperty:" + property);
				if (property == 2) {
					if (TextUtils.isEmpty(url) || isAdHost(url)) {
						loadPage(url);
					} else {
						String to = buildJumpUrl(url, cookieManager);
						UrlUtils.openUrl(JDAdBrowser.this, to);
						finish();
					}
				} else {
					loadPage(url);
				}
				return true;
			}
		});

		backButton = browserView.get_previousBtn();
		backInactiveButton = browserView.get_previousBtnInactive();
		backButton.setOnClickListener(new OnClickListener() {

			// Refresh stays disabled until the resulting page finishes loading.
			public void onClick(View view) {
				webView.goBack();
				setRefreshEnabled(false);
			}
		});
		forwardButton = browserView.get_nextBtn();
		forwardInactiveButton = browserView.get_nextBtnInactive();
		forwardButton.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				webView.goForward();
				setRefreshEnabled(false);
			}
		});

		refreshButton = browserView.get_updateBtn();
		refreshInactiveButton = browserView.get_updateBtnInactive();
		refreshButton.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				webView.reload();
				setRefreshEnabled(false);
			}
		});

		ImageView buttonClose = browserView.getmCloseBt();
		buttonClose.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				finish();
			}
		});

		// Runs last because loadPage and updateNavigationButtons dereference the button fields
		// assigned above.
		loadPage(url);
		updateNavigationButtons();
	}

	/**
	 * Each check reads the WebView history at call time, so this is called after a page finishes
	 * loading, when back and forward may have changed.
	 */
	private void updateNavigationButtons() {
		forwardButton.setVisibility(webView.canGoForward() ? View.VISIBLE
				: View.INVISIBLE);
		forwardButton.setEnabled(webView.canGoForward());
		forwardInactiveButton.setVisibility(webView.canGoForward() ? View.INVISIBLE
				: View.VISIBLE);
		backButton.setVisibility(webView.canGoBack() ? View.VISIBLE
				: View.INVISIBLE);
		backButton.setEnabled(webView.canGoBack());
		backInactiveButton.setVisibility(webView.canGoBack() ? View.INVISIBLE
				: View.VISIBLE);
	}

	private void setRefreshEnabled(boolean enabled) {
		refreshButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
		refreshButton.setEnabled(enabled);
		refreshInactiveButton.setVisibility(enabled ? View.INVISIBLE
				: View.VISIBLE);
	}

	private void loadPage(String url) {
		webView.loadUrl(url);
		setRefreshEnabled(false);
	}

	/**
	 * The host comparison ignores case; a URL with no parsable host, such as a relative path,
	 * yields null and counts as not an ad host.
	 */
	private static boolean isAdHost(String url) {
		String host = Uri.parse(url).getHost();
		return host != null
				&& (host.equalsIgnoreCase("ccc.x.jd.com") || host.equalsIgnoreCase("ccc-x.jd.com"));
	}

	/**
	 * Stores the current url and title under the same keys as the launching extras.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("URL_EXTRA", url);
		outState.putString("URL_TITLE", title);
	}

	/**
	 * Collects cookie values for the site domain into m_param, wraps them with the target url in a
	 * jump JSON command and URL-encodes it into the app scheme. Example: cookie "x=1; __jda=A;
	 * CCC_SE=B" gives m_param {"jda":"A","SE":"B"} plus a top-level "SE":"B" field.
	 */
	private String buildJumpUrl(String url, CookieManager cookieManager) {
		String cookie = cookieManager.getCookie("jd.com");
		JSONObject others = new JSONObject();
		String SE = null;
		if (!TextUtils.isEmpty(cookie)) {
			String[] cookies;
			try {
				cookies = cookie.split(";");
				if (cookies != null && cookies.length > 0) {
					for (String cs : cookies) {
						// Only the text between the first and second '=' is kept as the value; the
						// key keeps the leading space left by the "; " separator, which the
						// contains checks below tolerate.
						String[] key_val = cs.split("=");
						if (key_val != null && key_val.length > 1) {
							// These are substring matches tried in this order, so a name that
							// contains several of the patterns is filed under the first one.
							if (key_val[0].contains("jda")) {
								others.put("jda", key_val[1]);
							} else if (key_val[0].contains("jdv")) {
								others.put("jdv", key_val[1]);
							} else if (key_val[0].contains("mt_xid")) {
								others.put("mt_xid", key_val[1]);
							} else if (key_val[0].contains("unpl")) {
								others.put("unpl", key_val[1]);
							} else if (key_val[0].contains("CCC_SE")) {
								others.put("SE", key_val[1]);
								SE = "\"SE\":\"" + key_val[1] + "\"";
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String params = null;
		if (!TextUtils.isEmpty(SE)) {
			params = "\"m_param\":" + others.toString() + "," + SE;
			params = "{\"category\":\"jump\",\"des\":\"getCoupon\",\"action\":\"to\",\"url\":\"" + url + "\"," + params + "}";
		} else {
			params = "\"m_param\":" + others.toString();
			params = "{\"category\":\"jump\",\"des\":\"getCoupon\",\"action\":\"to\",\"url\":\"" + url + "\"," + params + "}";
		}
		return "openapp.jdmobile://virtual?params=" + UrlUtils.encodeUrl(params);
	}
}
