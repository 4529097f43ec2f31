/*
 * Runs the works screen: the user's funwords on the left tab with their review state, the user's
 * posts on the right tab, and the notification list reached from the badge. Funwords are written
 * with status 0, which shows no pass mark, or status 3, which shows one. The activity is then
 * built, and its background load is awaited before rows are read through the adapter. Actions on a
 * row are checked by their effect on the server's funwords and news tables. scrollToEnd is also
 * used by MycommentTest to start a next-page load.
 */
package com.belrerel.yanwenzi.mine;

import static com.belrerel.yanwenzi.mine.Mine.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.business.activity.funword.FunworddetailsActivity;
import com.belrerel.yanwenzi.business.activity.funword.MessageActivity;
import com.belrerel.yanwenzi.business.activity.funword.MyworkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubserver.StubServer;

/** My works: funwords with their review state, my posts, the actions of a row, the notifications. */
@RunWith(RobolectricTestRunner.class)
public class MyworkTest {

	@Before
	public void reset() {
		TestSupport.reset();
	}

	/**
	 * The published work is listed first even though it was inserted second.
	 */
	@Test
	public void worksShowTheirReviewStateAndPostsAreOnTheRightTab() {
		String me = login("7601");
		String waiting = funword(me, 0, "还在审核的段子");
		String published = funword(me, 3, "已经发布的段子");
		StubServer.insert("posts", StubServer.row("channel_id", "2001", "user_id", me, "content", "我的帖子", "tag", "",
				"createTime", "2026-12-18 07:00:00", "zan", 0, "comment", 0));
		MyworkActivity a = Robolectric.buildActivity(MyworkActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_work);
		waitFor(() -> rows(list) == 2);

		View top = row(list, 0);
		assertEquals("已经发布的段子", text(top, R.id.mywork_content));
		assertEquals(View.VISIBLE, top.findViewById(R.id.mywork_pass).getVisibility());
		assertEquals(View.VISIBLE, top.findViewById(R.id.mywork_layout_comment).getVisibility());
		// Renders row 1 into top's view. A waiting work hides its pass mark and shows its like
		// area as INVISIBLE, not GONE.
		View second = list.getAdapter().getView(1, top, list);
		assertEquals("还在审核的段子", text(second, R.id.mywork_content));
		assertEquals(View.GONE, second.findViewById(R.id.mywork_pass).getVisibility());
		assertEquals(View.INVISIBLE, second.findViewById(R.id.mywork_layout_like).getVisibility());
		// a recycled row of an approved work shows its comment button again
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, second, list).findViewById(R.id.mywork_layout_comment).getVisibility());

		// top is fetched again because the earlier getView call rendered row 1 into it.
		top = row(list, 0);
		top.findViewById(R.id.mywork_layout_like).performClick();
		// Like and share each add one to the matching counter of the published work on the server.
		waitFor(() -> Integer.parseInt(String.valueOf(row("funwords", published).get("zan"))) == 1);
		top.findViewById(R.id.mywork_layout_share).performClick();
		waitFor(() -> Integer.parseInt(String.valueOf(row("funwords", published).get("share"))) == 1);
		top.findViewById(R.id.mywork_layout_comment).performClick();
		Intent details = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(FunworddetailsActivity.class.getName(), details.getComponent().getClassName());

		a.findViewById(R.id.tab_right).performClick();
		waitFor(() -> rows(list) == 1);
		assertEquals("我的帖子", text(row(list, 0), R.id.tv_content));
		// Switching to the posts tab leaves the waiting funword on the server.
		assertNotNull(row("funwords", waiting));
	}

	/**
	 * One published work gives one notification, shown as "1" on the badge.
	 */
	@Test
	public void theBadgeOpensTheNotificationsWhereARowIsMarkedRead() {
		String me = login("7602");
		funword(me, 3, "通过审核的段子");
		MyworkActivity a = Robolectric.buildActivity(MyworkActivity.class).setup().get();
		View badge = a.findViewById(R.id.mywork_message_bg);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", text(a.getWindow().getDecorView(), R.id.mywork_messge_txt));

		badge.performClick();
		Intent open = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());

		// The notifications screen is built from the intent the badge started, so it gets exactly
		// the extras that click put in.
		MessageActivity m = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
		ListView list = (ListView) m.findViewById(R.id.lv_message);
		waitFor(() -> rows(list) == 1);
		View item = row(list, 0);
		assertTrue(text(item, R.id.msg_content).contains("已通过审核"));
		assertEquals("未读", text(item, R.id.msg_read));
		// Tapping the read area sets the news row's status to 1, and the label changes to the read
		// text.
		item.findViewById(R.id.layout_read).performClick();
		waitFor(() -> "1".equals(String.valueOf(StubServer.where("news", "user_id", me).get(0).get("status"))));
		assertEquals("已读", text(row(list, 0), R.id.msg_read));
	}

	@Test
	public void deletingTheLastWorkRemovesItOnTheServerAndShowsTheEmptyState() {
		String me = login("7603");
		String id = funword(me, 0, "要删除的段子");
		MyworkActivity a = Robolectric.buildActivity(MyworkActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_work);
		waitFor(() -> rows(list) == 1);
		row(list, 0).findViewById(R.id.layout_delete).performClick();
		confirm();
		waitFor(() -> row("funwords", id) == null);
		waitFor(() -> list.getVisibility() == View.GONE);
	}

	/**
	 * Waits until the request carrying this user's id has been sent and the no-data view is shown.
	 * The refresh broadcast is therefore sent after the empty reply has been handled.
	 */
	@Test
	public void aWorkWrittenWhileTheListWasEmptyShowsUpOnRefresh() {
		String me = login("7605");
		MyworkActivity a = Robolectric.buildActivity(MyworkActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_work);
		waitFor(() -> StubServer.last("/api/myContribution.do") != null && me.equals(StubServer.last("/api/myContribution.do").get("user_id")));
		waitFor(() -> noData(a));
		funword(me, 0, "刚写好的段子");
		// refreshwork reloads the list, which now finds the new work.
		a.sendBroadcast(new Intent("refreshwork"));
		waitFor(() -> rows(list) == 1 && list.getVisibility() == View.VISIBLE);
		assertEquals("刚写好的段子", text(row(list, 0), R.id.mywork_content));
	}

	/**
	 * With 12 works, the first load shows 10. Scrolling to the end asks for pageNumber "2", which
	 * adds the last 2.
	 */
	@Test
	public void theFirstScrollLoadAsksForPageTwo() {
		String me = login("7604");
		for (int i = 0; i < 12; i++) {
			funword(me, 3, "段子" + i);
		}
		MyworkActivity a = Robolectric.buildActivity(MyworkActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_work);
		waitFor(() -> rows(list) == 10);
		int mark = mark();
		scrollToEnd(list);
		waitFor(() -> rows(list) == 12);
		assertEquals("2", since(mark, "/api/myContribution.do").get("pageNumber"));
	}

	/** Shows the footer as the last visible row and reports the scroll coming to rest. */
	static void scrollToEnd(ListView list) {
		// A very tall layout lets the list lay out every row. The second layout applies the
		// selection so the last row becomes visible. The idle state is then sent to the scroll
		// listener by hand, since nothing scrolls in the test.
		list.layout(0, 0, 480, 100000);
		list.setSelection(list.getCount() - 1);
		list.layout(0, 0, 480, 100000);
		Shadows.shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
