/*
 * Tests WebActivity under Robolectric without a real network: open builds the activity from an
 * intent carrying web_loading_url, and each test drives the WebView through its shadow. Progress
 * and title changes are pushed straight into the installed WebChromeClient, back taps are checked
 * against the shadow's canGoBack flag, and the check button is watched through an RxBus
 * subscriber.
 */
package com.belrerel.yanwenzi.apps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.business.activity.main.WebActivity;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.event.VipCheckEvent;
import com.belrerel.yanwenzi.common.util.RxBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The in-app browser: loads its URL, shows progress and title; back and the check button. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	@Before
	public void reset() {
		TestSupport.reset();
	}

	private static WebActivity open(String url) {
		Intent intent = new Intent(MyApplication.getInstance(), WebActivity.class);
		intent.putExtra("web_loading_url", url);
		return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
	}

	@Test
	public void loadsTheUrlAndShowsProgressAndTitle() {
		// The shadow WebView only records the loaded URL, so nothing has to answer at port 1 on
		// localhost.
		WebActivity a = open("http://127.0.0.1:1/page.html");
		WebView web = (WebView) a.findViewById(R.id.webview);
		assertEquals("http://127.0.0.1:1/page.html", shadowOf(web).getLastLoadedUrl());
		ProgressBar bar = (ProgressBar) a.findViewById(R.id.progressBar);
		// Below 100 the bar shows the value and stays visible; at 100 it hides.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(40, bar.getProgress());
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, bar.getVisibility());
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "开通会员");
		assertEquals("开通会员", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void backGoesBackInTheHistoryThenCloses() {
		WebActivity a = open("http://127.0.0.1:1/a.html");
		WebView web = (WebView) a.findViewById(R.id.webview);
		// With history, back calls goBack once and the screen stays open; without history, back
		// finishes the activity.
		shadowOf(web).setCanGoBack(true);
		a.findViewById(R.id.iv_back).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(a.isFinishing());
		shadowOf(web).setCanGoBack(false);
		a.findViewById(R.id.iv_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void theCheckButtonAsksForTheVipStateAgainAndCloses() {
		List<VipCheckEvent> events = new ArrayList<VipCheckEvent>();
		// Subscribed before the screen opens so a VipCheckEvent posted by the button is caught;
		// exactly one is expected per tap.
		RxBus.getInstance().toObservable(VipCheckEvent.class).subscribe(events::add);
		WebActivity a = open("http://127.0.0.1:1/vip.html");
		a.findViewById(R.id.tv_check).performClick();
		assertEquals(1, events.size());
		assertTrue(a.isFinishing());
	}
}
