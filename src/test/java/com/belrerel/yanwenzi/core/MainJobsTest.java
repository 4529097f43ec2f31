/*
 * Checks jobs MainActivity runs by itself on start and resume, each against stub server rows or
 * stored preferences. Where a test changes a server row it did not insert, a table, a static flag
 * or the device maker, it restores it in a finally block, so a failed assertion does not carry the
 * change on. main() comes from MainScreenTest and returns an activity whose main looper has been
 * idled.
 */
package com.belrerel.yanwenzi.core;

import static com.belrerel.yanwenzi.core.Core.*;
import static com.belrerel.yanwenzi.core.MainScreenTest.main;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.business.DeviceInfo;
import com.belrerel.yanwenzi.business.activity.main.MainActivity;
import com.belrerel.yanwenzi.business.helper.SignInManager;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.config.ApiConfig;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.belrerel.yanwenzi.common.util.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import stubserver.CoreApi;
import stubserver.ExpressionsApi;
import stubserver.StubServer;

/** The main screen's own jobs: user header, periodic config, update offer, banner, interstitial check, float reminder. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

	private Context app;
	private String base;

	@Before
	public void server() {
		// TestSupport.reset returns the stub server's base URL, which is used to build the
		// expected card page and banner addresses.
		base = TestSupport.reset();
		app = MyApplication.getInstance();
	}

	private static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void theHeaderShowsTheSignedInUserUntilTheServerSaysTheAccountIsInUseElsewhere() {
		Map<String, Object> row = StubServer.insert("users", StubServer.row("id", "7301", "nickname", "小喵"));
		UserModel user = new UserModel();
		user.setId("7301");
		user.setNickname("小喵");
		user.setVipStatus(1);
		user.setMyword("喵喵喵");
		TestSupport.signIn(user);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		assertEquals("小喵", text(a, R.id.menu_username));
		assertEquals("会员", text(a, R.id.menu_user_vip_level));
		assertEquals("喵喵喵", text(a, R.id.tv_myword));
		assertEquals(View.GONE, a.findViewById(R.id.menu_login).getVisibility());

		// another device signed in with this account: the next resume logs this one out
		row.put("mac", "another-device");
		// pause().resume() reruns the resume-time account check against the changed row. Because
		// getInt defaults to 1, reading back 0 shows the flag was really written.
		c.pause().resume();
		waitFor(() -> a.findViewById(R.id.menu_login).getVisibility() == View.VISIBLE);
		assertEquals(0, PreferenceUtil.getInt(app, "loginflag", 1));
		assertEquals(a.getString(R.string.myword_default), text(a, R.id.tv_myword));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theFirstResumeFetchesAndStoresTheConfigAndTheNextOneWithinFourHoursDoesNot() {
		Map<String, Object> wall = StubServer.find("marketKeys", "market_key", "apporbanner0818");
		wall.put("onoff", "5");
		try {
			ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
			waitFor(() -> PreferenceUtil.getInt(app, "funwordadtypeconfig", 1) == 5
					&& !PreferenceUtil.getString(app, "cardweburl").isEmpty());
			assertEquals("优品精选", PreferenceUtil.getString(app, "cardwebtitle"));
			assertEquals(base + "/card/index.html", PreferenceUtil.getString(app, "cardweburl"));
			assertNotEquals("0", PreferenceUtil.getString(app, "adcachetime"));
			// The request count is taken after the first fetch. An equal count after pause, resume
			// and an idle shows the second resume sent no getAdwallOnoff request.
			int asked = TestSupport.count(0, "/api/getAdwallOnoff.do");
			c.pause().resume();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(asked, TestSupport.count(0, "/api/getAdwallOnoff.do"));
		} finally {
			// Puts the onoff value back to "1", even when an assertion above fails.
			wall.put("onoff", "1");
		}
	}

	@Test
	public void aNewerReleaseIsOfferedAndDownloadedForInstall() {
		CoreApi.release(2, "2.0", "更快了");
		List<Map<String, Object>> releases = StubServer.table("releases");
		try {
			main();
			waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			Dialog offer = ShadowDialog.getLatestDialog();
			assertTrue(((TextView) offer.findViewById(R.id.dialog_tv)).getText().toString().contains("2.0"));
			offer.findViewById(R.id.btn_positive).performClick();
			Intent[] install = new Intent[1];
			// The install intent is started from the application context, so the application's
			// shadow is polled instead of next(a). Each poll removes one started intent, so
			// intents with other actions are skipped until an ACTION_VIEW arrives.
			waitFor(() -> (install[0] = shadowOf(MyApplication.getInstance()).getNextStartedActivity()) != null
					&& Intent.ACTION_VIEW.equals(install[0].getAction()));
			assertEquals("application/vnd.android.package-archive", install[0].getType());
			assertTrue(install[0].getData().getPath().endsWith("yanwenzi-2.0.apk"));
		} finally {
			// Removes the last releases row, the one appended by release(...), so later tests see
			// no newer release.
			releases.remove(releases.size() - 1);
		}
	}

	@Test
	public void aStoredBannerShowsAndItsTapOpensItsPage() {
		ApiConfig.featureEnabled = true;
		try {
			// Stores one banner entry with id 3, a picture served by the stub server and a page
			// URL. The tap below must pass that id and URL to WebActivity and then hide the
			// banner.
			PrefsUtil.putString2(app, "sp_key_banner_ad_str", "[{\"id\":\"3\",\"type\":\"url\",\"pic\":\"" + base
					+ ExpressionsApi.DEFAULT_FACE + "\",\"url\":\"" + base + "/card/more.html\"}]");
			MainActivity a = main();
			View banner = a.findViewById(R.id.iv_banner);
			assertEquals(View.VISIBLE, banner.getVisibility());
			waitFor(() -> a.findViewById(R.id.img_dailyRec_close).getVisibility() == View.VISIBLE);
			banner.performClick();
			Intent web = next(a);
			assertEquals("WebActivity", screen(web));
			assertEquals("3", web.getStringExtra("id"));
			assertEquals(base + "/card/more.html", web.getStringExtra("web_loading_url"));
			assertEquals(View.GONE, banner.getVisibility());
		} finally {
			ApiConfig.featureEnabled = false;
		}
	}

	@Test
	public void afterTheFreeDayTheInterstitialCheckCountsTodaysShows() {
		// 25 * 3600 * 1000 = 90,000,000 ms, so the first-use stamp lies 25 hours back, one hour
		// past a full day.
		PreferenceUtil.putLong(app, "firstusernoadflag", System.currentTimeMillis() - 25 * 3600 * 1000L);
		try {
			main();
			waitFor(() -> SignInManager.getInstance().adShowing);
			assertFalse(PreferenceUtil.getString(app, "checktadservicetime").isEmpty());
			assertEquals(3, PreferenceUtil.getInt(app, "currentadshowtimes", 0));
		} finally {
			// Clears the static adShowing flag the wait above needed, so the next test does not
			// start with it set.
			SignInManager.getInstance().adShowing = false;
		}
	}

	@Test
	public void withoutTheOverlayPermissionANamedMakerGetsTheReminderOnce() {
		// The static manufacturer is saved here and restored in finally, since the reminder
		// depends on it and the field outlives this test.
		String maker = DeviceInfo.manufacturer;
		DeviceInfo.manufacturer = "Xiaomi";
		try {
			MainActivity a = main();
			Dialog reminder = ShadowDialog.getLatestDialog();
			assertTrue(reminder.isShowing());
			reminder.findViewById(R.id.btn_float).performClick();
			assertTrue(next(a).getAction().contains("OVERLAY"));
			assertFalse(PreferenceUtil.isFloatRemindNeeded(app));
			assertEquals(0, app.getSharedPreferences("sp_flowwindow", Context.MODE_PRIVATE).getInt("floatwindowflag", 1));
		} finally {
			DeviceInfo.manufacturer = maker;
		}
	}
}
