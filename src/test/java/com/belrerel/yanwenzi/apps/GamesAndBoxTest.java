/*
 * Covers the game list, a game's details, and the box screen with its web page, against the stub
 * server. The list tests check the first page request, an empty reply answered by a single
 * request, and an offline start. The details test builds the app info by hand, then checks the
 * size label, the picture viewer and the progress broadcast. The box test taps a row and builds
 * BoxWebActivity from the very intent that tap started.
 */
package com.belrerel.yanwenzi.apps;

import static com.belrerel.yanwenzi.apps.Apps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.business.activity.main.BoxActivity;
import com.belrerel.yanwenzi.business.activity.main.BoxWebActivity;
import com.belrerel.yanwenzi.business.activity.main.GamedetailsActivity;
import com.belrerel.yanwenzi.business.activity.main.GamelistActivity;
import com.belrerel.yanwenzi.business.model.WanpuAdInfo;
import com.belrerel.yanwenzi.common.application.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Games (list and details) and the box with its web page. */
@RunWith(RobolectricTestRunner.class)
public class GamesAndBoxTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@Test
	public void theGameListLoadsItsFirstPageFromTheServer() {
		GamelistActivity a = Robolectric.buildActivity(GamelistActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.game_listview);
		// The first request asks for page 1 with page size 20, and the stub serves three games.
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("1", StubServer.last("/api/getGameList.do").get("pageNumber"));
		assertEquals("20", StubServer.last("/api/getGameList.do").get("pageSize"));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("跳跳喵", text(row, R.id.game_item_title));
		assertEquals("轻点屏幕跳过障碍", text(row, R.id.game_item_details));
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	@Test
	public void anEmptyGameListShowsNoDataAfterOneRequest() {
		// The games table is emptied in place, keeping a copy that the finally block puts back
		// whatever the outcome.
		List<Map<String, Object>> games = StubServer.table("games");
		List<Map<String, Object>> saved = new ArrayList<Map<String, Object>>(games);
		games.clear();
		try {
			// before serves twice: as the request count to wait past, and as the mark for the
			// final count.
			int before = StubServer.requests().size();
			GamelistActivity a = Robolectric.buildActivity(GamelistActivity.class).setup().get();
			ListView list = (ListView) a.findViewById(R.id.game_listview);
			waitFor(() -> StubServer.requests().size() > before);
			// the loading view's no-data child (index 1) shows only once the empty reply is handled
			waitFor(() -> list.getVisibility() == View.GONE && a.findViewById(R.id.layout_loading).getVisibility() == View.VISIBLE
					&& ((android.view.ViewGroup) a.findViewById(R.id.layout_loading)).getChildAt(1).getVisibility() == View.VISIBLE);
			// The condition turns true only after 500 ms, giving any repeated request time to
			// arrive before exactly one getGameList call is asserted.
			long end = System.currentTimeMillis() + 500;
			TestSupport.waitFor(() -> System.currentTimeMillis() > end, 2000);
			assertEquals(1, count(before, "/api/getGameList.do"));
		} finally {
			games.addAll(saved);
		}
	}

	@Test
	public void offlineTheGameListSaysTheNetworkFailed() {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) MyApplication.getInstance()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline before the screen starts.
		shadowOf(cm).setActiveNetworkInfo(null);
		GamelistActivity a = Robolectric.buildActivity(GamelistActivity.class).setup().get();
		waitFor(() -> "网络不给力~".equals(ShadowToast.getTextOfLatestToast()));
		// The list stays hidden after the failure.
		assertEquals(View.GONE, a.findViewById(R.id.game_listview).getVisibility());
	}

	@Test
	public void theGameDetailsShowTheAppAndItsPictures() {
		WanpuAdInfo info = new WanpuAdInfo();
		info.adName = "跳跳喵";
		info.adText = "好玩";
		info.filesize = "3";
		info.description = "轻点屏幕跳过障碍";
		info.imageUrls = new String[] { StubServer.base() + "/apps/icon/game1.png", StubServer.base() + "/apps/icon/game2.png" };
		Intent intent = new Intent(MyApplication.getInstance(), GamedetailsActivity.class).putExtra("app", info);
		GamedetailsActivity a = Robolectric.buildActivity(GamedetailsActivity.class, intent).setup().get();
		assertEquals("跳跳喵", ((TextView) a.findViewById(R.id.game_details_name)).getText().toString());
		// A filesize of "3" is shown as "3M".
		assertEquals("3M", ((TextView) a.findViewById(R.id.game_details_size)).getText().toString());
		LinearLayout pictures = (LinearLayout) a.findViewById(R.id.game_details_imageshow);
		// Two image URLs give two picture children. Tapping the second opens the viewer at page 1,
		// the zero-based index of that picture.
		assertEquals(2, pictures.getChildCount());
		pictures.getChildAt(1).findViewById(R.id.image_item_img).performClick();
		Dialog viewer = ShadowDialog.getLatestDialog();
		assertTrue(viewer.isShowing());
		assertEquals(1, ((android.support.v4.view.ViewPager) viewer.findViewById(R.id.dialog_pager)).getCurrentItem());

		// the download service's progress reaches the open page's button
		TextView button = (TextView) a.findViewById(R.id.game_details_download);
		// A downloadingaction broadcast with progress 40 must turn the button text into "40%".
		a.sendBroadcast(new Intent("downloadingaction").putExtra("appid", "7").putExtra("progress", 40));
		waitFor(() -> "40%".equals(button.getText().toString()));
	}

	@Test
	public void theBoxListsItsContentAndAnItemOpensItsPage() {
		BoxActivity a = Robolectric.buildActivity(BoxActivity.class).setup().get();
		// The list view may not exist yet when the wait starts, so null is checked before the
		// adapter is read.
		waitFor(() -> {
			ListView l = (ListView) a.findViewById(R.id.box_listview);
			return l != null && l.getAdapter().getCount() == 3;
		});
		ListView list = (ListView) a.findViewById(R.id.box_listview);
		// Items 0 and 2 are plain title strings, and row 1 between them is the entry tapped below.
		assertEquals("今日精选", list.getAdapter().getItem(0));
		assertEquals("更多好玩", list.getAdapter().getItem(2));
		assertEquals(View.VISIBLE, a.findViewById(R.id.pager).getVisibility());

		// Tapping row 1 starts BoxWebActivity with the box page URL, and a recordLog request
		// follows.
		tapRow(list, 1);
		Intent next = nextStarted();
		assertEquals(BoxWebActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(StubServer.base() + "/box/2.html", next.getStringExtra("url"));
		waitFor(() -> StubServer.last("/doc/recordLog.htm") != null);

		// Building from the started intent gives the web page exactly the extras the box passed,
		// so its title and loaded URL come from that tap.
		BoxWebActivity web = Robolectric.buildActivity(BoxWebActivity.class, next).setup().get();
		assertEquals("热门应用", ((TextView) web.findViewById(R.id.back_title)).getText().toString());
		assertEquals(StubServer.base() + "/box/2.html", shadowOf((WebView) web.findViewById(R.id.box_web)).getLastLoadedUrl());
		web.onBackPressed();
		assertTrue(web.isFinishing());
	}
}
