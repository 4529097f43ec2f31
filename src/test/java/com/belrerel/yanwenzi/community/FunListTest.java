/*
 * Tests FunListFragment hosted in a plain FragmentActivity against stub server data: the recommend
 * list with its pinned first row, the channel tab, the activity banner and paging. open builds the
 * host, adds the fragment with commitNow so its view exists at once, and keeps that view in root.
 * list looks up lists under root, so root must be read again whenever the fragment's view is
 * rebuilt. Paging is driven by calling the list's own scroll listener after laying the list out
 * tall enough to show every row.
 */
package com.belrerel.yanwenzi.community;

import static com.belrerel.yanwenzi.community.Community.*;
import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.business.activity.funword.ChannelDetailsActivity;
import com.belrerel.yanwenzi.business.activity.funword.FunactActivity;
import com.belrerel.yanwenzi.business.activity.main.LoginActivity;
import com.belrerel.yanwenzi.business.fragment.FunListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The funword tab: recommend, newest and channel lists from the server, paging, the activity banner. */
@RunWith(RobolectricTestRunner.class)
public class FunListTest {

	/**
	 * Host activity and the fragment's current view, set by open and read by list; root goes stale
	 * when the view is rebuilt.
	 */
	private FragmentActivity host;
	private View root;

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	private void open() {
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FunListFragment fragment = FunListFragment.newInstance();
		// commitNow runs the transaction synchronously, so getView returns the view on the next
		// line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		root = fragment.getView();
	}

	private ListView list(int id) {
		return (ListView) root.findViewById(id);
	}

	@Test
	public void recommendListAndChannelsComeFromTheServer() {
		open();
		waitFor(() -> rows(list(R.id.lv_fun)) >= 4);
		// row 0 is the pinned admin item with its title; the others follow
		assertEquals(row("funwords", "1001").get("title"), text(row(list(R.id.lv_fun), 0), R.id.fun_title));
		assertTrue(allText(list(R.id.lv_fun)).length() > 0);
		assertEquals(View.VISIBLE, row(list(R.id.lv_fun), 0).findViewById(R.id.fun_title).getVisibility());

		// tab_right switches to the channel list lv_post; position 1 opens ChannelDetailsActivity.
		root.findViewById(R.id.tab_right).performClick();
		waitFor(() -> rows(list(R.id.lv_post)) >= 2);
		assertEquals("日常吐槽", text(row(list(R.id.lv_post), 0), R.id.channel_name));
		list(R.id.lv_post).performItemClick(null, 1, 0);
		assertEquals(ChannelDetailsActivity.class.getName(), next(host).getComponent().getClassName());
	}

	@Test
	public void theListIsShownAgainWhenTheTabsViewIsRebuilt() {
		open();
		waitFor(() -> rows(list(R.id.lv_fun)) >= 4);
		Fragment fragment = host.getSupportFragmentManager().findFragmentById(android.R.id.content);
		// Detaching and attaching destroys and recreates the fragment's view, so root is read
		// again and the list must fill once more.
		host.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
		host.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
		root = fragment.getView();
		waitFor(() -> rows(list(R.id.lv_fun)) >= 4);
	}

	@Test
	public void thePinnedRowShowsItsDateInARecycledView() {
		open();
		ListView lv = list(R.id.lv_fun);
		waitFor(() -> rows(lv) >= 2);
		// Asks the adapter for row 0 with the view it made for row 1 as convertView, as ListView
		// recycling does; the pinned row must still show its date.
		View pinned = lv.getAdapter().getView(0, lv.getAdapter().getView(1, null, lv), lv);
		assertEquals(View.VISIBLE, pinned.findViewById(R.id.top_date).getVisibility());
	}

	@Test
	public void aGuestTappingTheBannerIsSentToLogin() {
		open();
		waitFor(() -> root.findViewById(R.id.fun_activity).getVisibility() == View.VISIBLE);
		root.findViewById(R.id.fun_activity).performClick();
		assertEquals(LoginActivity.class.getName(), next(host).getComponent().getClassName());

		login("7101");
		root.findViewById(R.id.fun_activity).performClick();
		assertEquals(FunactActivity.class.getName(), next(host).getComponent().getClassName());
	}

	@Test
	public void switchingTabsRestartsPagingWithTheNewListsRows() {
		// Twelve more funwords, each with its own publish minute, so the lists span more than one
		// page of ten.
		for (int i = 0; i < 12; i++) {
			StubServer.insert("funwords", StubServer.row("user_id", "9002", "title", "", "content", "分页段子" + i, "status", 3,
					"createTime", "2026-12-17 10:00:00", "publishTime", "2026-12-17 10:" + (10 + i) + ":00", "zan", 0, "share", 0,
					"comment", 0, "pinned", false));
		}
		// Marks where the request log stands, so since can pick out requests made after it.
		int mark = mark();
		open();
		waitFor(() -> rows(list(R.id.lv_fun)) >= 10);
		// The list's own scroll listener, read by reflection and called directly to report
		// reaching the end.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list(R.id.lv_fun), "mOnScrollListener");
		// scroll the recommend list until the server has no further page
		for (int i = 0; i < 5 && !"全部加载完成~".equals(text(root, R.id.foot_txt)); i++) {
			// Each pass needs more rows or the end footer; at most five passes are made.
			int before = rows(list(R.id.lv_fun));
			scrollToEnd(scroll);
			waitFor(() -> rows(list(R.id.lv_fun)) > before || "全部加载完成~".equals(text(root, R.id.foot_txt)));
		}
		assertEquals("全部加载完成~", text(root, R.id.foot_txt));

		root.findViewById(R.id.tab_center).performClick();
		// The newest tab must send its own request and show a fresh first page of ten rows.
		waitFor(() -> since(mark, "/api/getNewContributionList.do") != null && rows(list(R.id.lv_fun)) == 10);
		// the newest list has no pinned row: row 0 shows its author, not a title
		assertEquals(View.GONE, row(list(R.id.lv_fun), 0).findViewById(R.id.fun_title).getVisibility());
		assertEquals(View.VISIBLE, row(list(R.id.lv_fun), 0).findViewById(R.id.layout_user).getVisibility());
		// the end reached on the other tab does not stop this one
		scrollToEnd(scroll);
		// Reaching the end on the newest tab asks for page 2, so the end reached on the recommend
		// tab was not carried over.
		waitFor(() -> "2".equals(since(mark, "/api/getNewContributionList.do").get("pageNumber")));
	}

	private void scrollToEnd(AbsListView.OnScrollListener scroll) {
		ListView lv = list(R.id.lv_fun);
		// Lays the list out at 480 by 100000 px so every loaded row is on screen, then reports
		// idle so the listener sees the last row visible.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 100000);
		scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
