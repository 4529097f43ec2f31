/*
 * Drives the wallpaper screens under Robolectric against a stub server: the category pager, one
 * category's wallpaper pager, the VIP check before setting or saving, the lock-screen preview and
 * an ad page. setUp points the static ApiConfig fields at the stub's wallpaper config and fixes
 * the image size and ad flag, so each test starts from the same configuration after
 * TestSupport.reset. Most tests reach a category through openFirstCategory and then wait on pager
 * until the adapter holds the expected page count. Tests that need a VIP replace
 * AccountApi.vipAnswer, and tearDown puts the non-VIP answer back.
 */
package com.belrerel.yanwenzi.apps;

import static com.belrerel.yanwenzi.apps.Apps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.business.activity.main.PreviewWallpaperActivity;
import com.belrerel.yanwenzi.business.activity.main.WallpaperClassifyActivity;
import com.belrerel.yanwenzi.business.activity.main.WallpaperSelectedActivity;
import com.belrerel.yanwenzi.business.activity.main.WebActivity;
import com.belrerel.yanwenzi.business.view.LoginDialog;
import com.belrerel.yanwenzi.business.view.OpenVipDialog;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.config.ApiConfig;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.belrerel.yanwenzi.common.util.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountApi;
import stubserver.StubServer;

/** Wallpapers: the categories from the server, one category's wallpapers, the VIP gate, the preview. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	@Before
	public void setUp() {
		TestSupport.reset();
		// as the start (WelcomeActivity: screen size, wallpaper.cfgurl) sets them
		ApiConfig.wallpaperUrl = StubServer.base() + "/api/wallpaper/config.do";
		// Fixed image size values; ApiConfig fields are static, so they are set again before each
		// test, ahead of any activity reading them.
		ApiConfig.imageWidth = 36;
		ApiConfig.imageHeight = 64;
		// Ads are off by default, so a category's pager holds only its two wallpapers; the ad test
		// turns them on and expects three pages.
		ApiConfig.adEnabled = false;
	}

	@After
	public void tearDown() {
		// Restores the non-VIP answer (retcode 0) that the VIP tests overwrite;
		// AccountApi.vipAnswer is static, so without this a VIP answer would carry over into the
		// next test, including the one that expects the open-VIP dialog.
		AccountApi.vipAnswer = "{\"retcode\":0,\"vipType\":0,\"vipEndTime\":0}";
	}

	/**
	 * Finds the pager by id and waits until its adapter exists, reports exactly pages pages and
	 * has at least one child laid out, so callers can read getChildAt(0) at once. A category with
	 * two wallpapers gives 2 without ads and 3 with them.
	 */
	private static ViewPager pager(android.app.Activity a, int id, int pages) {
		ViewPager pager = (ViewPager) a.findViewById(id);
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == pages && pager.getChildCount() > 0);
		return pager;
	}

	/** Opens the first category as a tap on its cover does. */
	private static WallpaperSelectedActivity openFirstCategory() {
		WallpaperClassifyActivity classify = Robolectric.buildActivity(WallpaperClassifyActivity.class).setup().get();
		// Robolectric does not launch started activities, so the intent the cover tap started is
		// taken with nextStarted, checked, and built by hand as the next screen.
		pager(classify, R.id.vp_classify_wallpaper, 2).getChildAt(0).performClick();
		Intent next = nextStarted();
		assertEquals(WallpaperSelectedActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(WallpaperSelectedActivity.class, next).setup().get();
	}

	@Test
	public void theCategoriesFromTheServerShowWithTheirCoversAndAreCached() {
		WallpaperClassifyActivity a = Robolectric.buildActivity(WallpaperClassifyActivity.class).setup().get();
		ViewPager pager = pager(a, R.id.vp_classify_wallpaper, 2);
		assertEquals("风景", ((TextView) a.findViewById(R.id.tv_theme)).getText().toString());
		// One dot per category, so the two categories give two dots.
		assertEquals(2, ((LinearLayout) a.findViewById(R.id.ll_dots)).getChildCount());
		ImageView cover = (ImageView) pager.getChildAt(0);
		// The cover loads asynchronously, so the test waits for its drawable before checking the
		// cache.
		waitFor(() -> cover.getDrawable() != null);
		// The server's category JSON is kept in prefs under wallpaper_json_string; finding the
		// picType key shows the payload itself was stored.
		assertTrue(PrefsUtil.getString(a, "wallpaper_json_string", "").contains("picType"));

		// The theme title follows the current page: the first category's name on page 0, the
		// second's after moving to page 1.
		pager.setCurrentItem(1);
		assertEquals("萌宠", ((TextView) a.findViewById(R.id.tv_theme)).getText().toString());
	}

	@Test
	public void aCategoryPagesThroughItsWallpapersAndATapTogglesTheControls() {
		WallpaperSelectedActivity a = openFirstCategory();
		ViewPager pager = pager(a, R.id.vp_wallpaper, 2);
		ImageView page = (ImageView) pager.getChildAt(0);
		// The page's click listener is not there when the view first appears, so the test waits
		// for it before tapping.
		waitFor(page::hasOnClickListeners);
		// Each tap flips the save bar: visible to gone, then back to visible.
		page.performClick();
		assertEquals(View.GONE, a.findViewById(R.id.rl_save).getVisibility());
		page.performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_save).getVisibility());
		pager.setCurrentItem(1);
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void savingAsAGuestAsksToLogIn() {
		// loginflag 0 makes the user a guest, so the save tap asks to log in with a dialog and a
		// toast instead of saving.
		PreferenceUtil.putInt(MyApplication.getInstance(), "loginflag", 0);
		WallpaperSelectedActivity a = openFirstCategory();
		pager(a, R.id.vp_wallpaper, 2);
		a.findViewById(R.id.tv_save_to_phone).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
		assertEquals("当前壁纸仅对VIP用户开放，请先登录！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theServerSaysNotVipSoTheOpenVipDialogShowsAndNothingIsSet() {
		// Relies on AccountApi.vipAnswer being the non-VIP answer that tearDown restores.
		login("8101");
		WallpaperSelectedActivity a = openFirstCategory();
		pager(a, R.id.vp_wallpaper, 2);
		a.findViewById(R.id.tv_save_as_wallpaper).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof OpenVipDialog);
		// The dialog must follow the server's answer: the VIP query was sent, and no system
		// wallpaper bitmap was set.
		assertNotNull(StubServer.last("/api/queryUserVip.do"));
		assertNull(shadowOf(WallpaperManager.getInstance(a)).getBitmap(WallpaperManager.FLAG_SYSTEM));
	}

	@Test
	public void aVipUserSetsTheWallpaperThroughWallpaperManager() {
		login("8102");
		// retcode 1 with vipType 1 is the stub's VIP answer.
		AccountApi.vipAnswer = "{\"retcode\":1,\"vipType\":1,\"vipEndTime\":4102444800000}";
		WallpaperSelectedActivity a = openFirstCategory();
		pager(a, R.id.vp_wallpaper, 2);
		a.findViewById(R.id.tv_save_as_wallpaper).performClick();
		WallpaperManager wpm = WallpaperManager.getInstance(a);
		// Setting the wallpaper downloads the image first, so the test waits until the shadow
		// WallpaperManager holds a system bitmap.
		waitFor(() -> shadowOf(wpm).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
		// The download asks for the .jpg form of the wallpaper's image, while the preview uses the
		// .png path; the failed-download test shows the same with missing.png fetched as
		// missing.jpg.
		assertNotNull(StubServer.last("/wallpaper/wp/1.jpg"));
		// A successful use raises sp_key_use_wallpaper_times from 0 to 1, written after the
		// wallpaper is set, hence the wait.
		waitFor(() -> PrefsUtil.getInt(a, "sp_key_use_wallpaper_times", 0) == 1);
	}

	@Test
	public void aVipUserSavesTheWallpaperToThePhone() {
		login("8104");
		// Grants write storage permission on the shadow application so the save does not stop at a
		// permission check.
		shadowOf(MyApplication.getInstance()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		AccountApi.vipAnswer = "{\"retcode\":1,\"vipType\":1,\"vipEndTime\":4102444800000}";
		WallpaperSelectedActivity a = openFirstCategory();
		pager(a, R.id.vp_wallpaper, 2);
		a.findViewById(R.id.tv_save_to_phone).performClick();
		// the save reports on the io thread: the toast, then the monthly count
		waitFor(() -> PrefsUtil.getInt(a, "sp_key_use_wallpaper_times", 0) == 1);
		assertEquals("保存图片成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedDownloadDoesNotBlockTheNextTry() {
		login("8103");
		AccountApi.vipAnswer = "{\"retcode\":1,\"vipType\":1,\"vipEndTime\":4102444800000}";
		// Images resolve against the stub's /wallpaper/ path, where the requested file does not
		// exist, so the download fails.
		ApiConfig.imageBaseUrl = StubServer.base() + "/wallpaper/";
		// The wallpaper list comes in the theme_wallpapers extra as JSON with one entry, so no
		// category screen is needed.
		Intent intent = new Intent(MyApplication.getInstance(), WallpaperSelectedActivity.class)
				.putExtra("theme_wallpapers", "[{\"id\":99,\"pic\":\"wp/missing.png\",\"vip\":0}]");
		WallpaperSelectedActivity a = Robolectric.buildActivity(WallpaperSelectedActivity.class, intent).setup().get();
		View set = a.findViewById(R.id.tv_save_as_wallpaper);
		set.performClick();
		// The first tap ends with the download-failure toast.
		waitFor(() -> "下载壁纸失败！".equals(ShadowToast.getTextOfLatestToast()));
		set.performClick();
		// The second tap must reach the server again: two requests for missing.jpg show the failed
		// download left nothing blocking a retry.
		waitFor(() -> StubServer.requests().stream().filter(r -> r.path.equals("/wallpaper/wp/missing.jpg")).count() == 2);
	}

	@Test
	public void thePreviewShowsTheWallpaperWithTimeAndDate() {
		WallpaperSelectedActivity selected = openFirstCategory();
		pager(selected, R.id.vp_wallpaper, 2);
		// The preview tap passes the wallpaper's image URL, not a bitmap, in the
		// lock_wallpaper_bitmap extra.
		selected.findViewById(R.id.tv_preview_lockscreen).performClick();
		Intent next = nextStarted();
		assertEquals(StubServer.base() + "/wallpaper/wp/1.png", next.getStringExtra("lock_wallpaper_bitmap"));
		PreviewWallpaperActivity a = Robolectric.buildActivity(PreviewWallpaperActivity.class, next).setup().get();
		// The time is two digits, a spaced colon, and two digits, such as 09 : 05; the date is a
		// two-digit month and day with their markers; the week text starts with the weekday
		// prefix.
		assertTrue(((TextView) a.findViewById(R.id.tv_time)).getText().toString().matches("\\d\\d : \\d\\d"));
		assertTrue(((TextView) a.findViewById(R.id.tv_date)).getText().toString().matches("\\d\\d月\\d\\d日"));
		assertTrue(((TextView) a.findViewById(R.id.tv_week)).getText().toString().startsWith("星期"));
		ImageView bg = (ImageView) a.findViewById(R.id.iv_lock_bg);
		// The lock background loads from the passed URL asynchronously.
		waitFor(() -> bg.getDrawable() != null);
	}

	@Test
	public void withAdsOnTheAdPageFollowsAndItsTapOpensThePage() {
		ApiConfig.adEnabled = true;
		// One ad of type url, whose url field is the page the tap must open in WebActivity.
		ApiConfig.adConfigJson = JSON.toJSONString(java.util.Collections.singletonList(StubServer.row("id", "ad7", "name", "好玩",
				"pic", StubServer.base() + "/apps/icon/box1.png", "type", "url", "url", StubServer.base() + "/box/1.html")));
		WallpaperSelectedActivity a = openFirstCategory();
		// With ads on, the two wallpapers are followed by the ad as a third page.
		ViewPager pager = pager(a, R.id.vp_wallpaper, 3);
		pager.setCurrentItem(2);
		ImageView ad = (ImageView) pager.getChildAt(2);
		waitFor(ad::hasOnClickListeners);
		ad.performClick();
		Intent next = nextStarted();
		assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
		// The ad's url is handed over as web_loading_url, the same extra WebActivityTest uses to
		// open a page.
		assertEquals(StubServer.base() + "/box/1.html", next.getStringExtra("web_loading_url"));
	}
}
