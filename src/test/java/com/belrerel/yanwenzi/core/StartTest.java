/*
 * Drives the app's start under Robolectric: each test builds the splash through splash(), lets it
 * fetch the start config from the stub server, and checks which screen it starts next with the
 * core helpers next and screen. The stub server's config reply and its shared "data" and
 * "splash_yd" entries are changed in place. The tests that change them put the values back in a
 * finally block, so later tests see the default config again.
 */
package com.belrerel.yanwenzi.core;

import static com.belrerel.yanwenzi.core.Core.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.business.DeviceInfo;
import com.belrerel.yanwenzi.business.activity.main.WelcomeActivity;
import com.belrerel.yanwenzi.common.application.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.CoreApi;
import stubserver.StubServer;

/** App start: the application, and the splash that reads the start config and hands on to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Path the splash requests its config from; tests route replies on it and read the last
	 * request made to it.
	 */
	private static final String CONFIG = "/api/getAppConfig.do";

	@Before
	public void server() {
		TestSupport.reset();
	}

	/**
	 * Builds the splash and runs it through setup(), so create, start and resume have all run when
	 * it returns.
	 */
	private static WelcomeActivity splash() {
		return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
	}

	@Test
	public void theSplashHandsOnToTheMainScreenOnAConfigWithoutAnAd() {
		// The application singleton and the device imei are checked before the splash is built, so
		// a failure here is told apart from a failure in the splash.
		assertNotNull(MyApplication.getInstance());
		assertNotNull(DeviceInfo.imei);
		WelcomeActivity w = splash();
		assertEquals("MainActivity", screen(next(w)));
		// The splash finishes itself once it has handed on.
		assertTrue(w.isFinishing());
		assertNotNull(StubServer.last(CONFIG));
		// The default config has no ad, so the ad view stays gone.
		assertEquals(View.GONE, w.findViewById(R.id.welcome_ad).getVisibility());
	}

	@Test
	public void theSplashHandsOnWhenTheConfigReplyIsEmptyBrokenOrForAnotherChannel() {
		// The shared channel list is saved so the finally block can restore it for later tests.
		Object channels = CoreApi.config.get("data");
		try {
			// An empty body and a cut-off JSON object; in both cases the splash must still reach
			// the main screen, and the reply is the assert message so a failure names the case.
			for (String reply : new String[] { "", "{\"ver\":" }) {
				StubServer.route(CONFIG, r -> reply);
				assertEquals(reply, "MainActivity", screen(next(splash())));
			}
			StubServer.route(CONFIG, r -> CoreApi.appConfig());
			// A valid config whose only channel entry is for a channel named other still leads to
			// the main screen.
			CoreApi.config.put("data", JSONArray.parseArray("[{\"channel\":\"other\",\"native\":\"0\",\"float\":\"0\",\"fast\":\"0\",\"banner\":\"0\"}]"));
			assertEquals("MainActivity", screen(next(splash())));
		} finally {
			// Restores the default reply and channel list whatever the loop left behind.
			StubServer.route(CONFIG, r -> CoreApi.appConfig());
			CoreApi.config.put("data", channels);
		}
	}

	@Test
	public void aSelfAdSplashCountsDownAndItsTapOpensTheAdPage() {
		Object channels = CoreApi.config.get("data");
		// A page on the stub server, used both as the ad picture and as the link the ad opens.
		String page = TestSupport.server() + "/card/index.html";
		try {
			// no channel entries: the splash shows a self ad
			CoreApi.config.put("data", new JSONArray());
			// One self ad, id 7, of type url.
			CoreApi.config.put("splash_yd", JSONArray.parseArray("[{\"id\":\"7\",\"type\":\"url\",\"pic\":\"" + page
					+ "\",\"url\":\"" + page + "\"}]"));
			WelcomeActivity w = splash();
			TextView time = (TextView) w.findViewById(R.id.tv_time);
			// Waits for the countdown label to read 4, so the tap below happens while the ad is
			// shown and counting.
			waitFor(() -> "4".equals(time.getText().toString()));
			assertEquals(View.VISIBLE, w.findViewById(R.id.welcome_ad).getVisibility());
			w.findViewById(R.id.welcome_ad).performClick();
			// The tap starts the web screen with the ad's id and its url as extras.
			Intent web = next(w);
			assertEquals("WebActivity", screen(web));
			assertEquals("7", web.getStringExtra("id"));
			assertEquals(page, web.getStringExtra("web_loading_url"));
		} finally {
			CoreApi.config.put("data", channels);
			// splash_yd is set to an empty array rather than a saved value, leaving no self ads
			// for later tests.
			CoreApi.config.put("splash_yd", new JSONArray());
		}
	}
}
