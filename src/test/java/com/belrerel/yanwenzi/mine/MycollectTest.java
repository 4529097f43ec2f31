/*
 * Runs the collections screen against the stub server. Each test signs a user in, writes
 * collection rows that tie the user to a channel, post or funword, builds the activity, and waits
 * for a tab's list to load before clicking through it. collect and collections write and count
 * rows in the server's collections table, so un-collecting is checked on the server side. rows,
 * row and text read what the screen shows. Loads finish on other threads, so every screen check
 * goes through waitFor rather than asserting right after a click.
 */
package com.belrerel.yanwenzi.mine;

import static com.belrerel.yanwenzi.mine.Mine.*;
import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.business.activity.funword.ChannelDetailsActivity;
import com.belrerel.yanwenzi.business.activity.funword.MycollectActivity;
import com.belrerel.yanwenzi.business.activity.funword.PostDetailsActivity;
import com.belrerel.yanwenzi.business.model.ChannelModel;
import com.belrerel.yanwenzi.common.application.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubserver.StubServer;

/** My collections: channels, posts and funwords in three tabs; open, un-collect, clear all, the broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class MycollectTest {

	@Before
	public void reset() {
		TestSupport.reset();
	}

	/**
	 * Writes one collection row. kind is compared as a plain string by collections, so both
	 * helpers must spell it the same way.
	 */
	private static void collect(String user, String kind, String target) {
		StubServer.insert("collections", StubServer.row("user_id", user, "kind", kind, "target_id", target));
	}

	/**
	 * Filters the user's rows by kind in memory and narrows the stream's long count to int. For
	 * example, after clear all here, collections(me, "funword") is 0 and collections(me,
	 * "channel") is still 1.
	 */
	private static int collections(String user, String kind) {
		return (int) StubServer.where("collections", "user_id", user).stream().filter(c -> kind.equals(c.get("kind"))).count();
	}

	/**
	 * One collection of each kind gives each tab one row. The channel tab is the one shown on
	 * start, so its list is awaited without a tab click.
	 */
	@Test
	public void threeTabsOpenTheirItemsAndClearAllUncollectsOnTheServer() {
		String me = login("7701");
		collect(me, "channel", "2001");
		collect(me, "post", "3001");
		collect(me, "funword", "1001");
		MycollectActivity a = Robolectric.buildActivity(MycollectActivity.class).setup().get();

		ListView channels = (ListView) a.findViewById(R.id.lv_collect_channel);
		// Waiting on both the row count and visibility means the list is used only after a load
		// has filled the adapter and shown the list.
		waitFor(() -> rows(channels) == 1 && channels.getVisibility() == View.VISIBLE);
		channels.performItemClick(null, 0, 0);
		Intent open = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(ChannelDetailsActivity.class.getName(), open.getComponent().getClassName());
		// The channel is passed as a serialized ChannelModel under the extra "channel", and its id
		// is the collected target 2001.
		assertEquals(2001, ((ChannelModel) open.getSerializableExtra("channel")).getChannelId());

		a.findViewById(R.id.tab_center).performClick();
		ListView posts = (ListView) a.findViewById(R.id.lv_collect_post);
		waitFor(() -> rows(posts) == 1 && posts.getVisibility() == View.VISIBLE);
		posts.performItemClick(null, 0, 0);
		assertEquals(PostDetailsActivity.class.getName(), Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		a.findViewById(R.id.tab_right).performClick();
		ListView funwords = (ListView) a.findViewById(R.id.lv_collect);
		waitFor(() -> rows(funwords) == 1 && funwords.getVisibility() == View.VISIBLE);
		// This test does not insert funword 1001, so its content is read back from the server
		// instead of being spelled out here.
		assertEquals(String.valueOf(row("funwords", "1001").get("content")), text(row(funwords, 0), R.id.fun_content));

		a.findViewById(R.id.layout_clearall).performClick();
		confirm();
		// Clear all on the funword tab removes only funword collections, so the channel collection
		// counted at the end stays at 1.
		waitFor(() -> collections(me, "funword") == 0);
		// the clearing thread posts the emptied list before its server calls: wait for the screen itself
		waitFor(() -> funwords.getVisibility() == View.GONE);
		assertEquals(View.GONE, funwords.getVisibility());
		assertEquals(1, collections(me, "channel"));
	}

	/**
	 * Two status-3 funwords by another user are collected. Which one is listed first is not
	 * assumed: gone and kept are chosen from the text of the first row.
	 */
	@Test
	public void deletingOneFunwordKeepsTheScreensListInStepAndBroadcastsFollow() {
		String me = login("7702");
		String first = funword("9001", 3, "第一条收藏");
		String second = funword("9001", 3, "第二条收藏");
		collect(me, "funword", first);
		collect(me, "funword", second);
		MycollectActivity a = Robolectric.buildActivity(MycollectActivity.class).setup().get();
		// the channels tab's load, started in onCreate with the tabs enabled, lands first
		View loading = ((ViewGroup) a.findViewById(R.id.loadingView)).getChildAt(0);
		// Waits until the first child of the loading view is no longer shown before switching to
		// the funword tab.
		waitFor(() -> !loading.isShown());
		a.findViewById(R.id.tab_right).performClick();
		ListView list = (ListView) a.findViewById(R.id.lv_collect);
		waitFor(() -> rows(list) == 2 && list.getVisibility() == View.VISIBLE);

		String gone = text(row(list, 0), R.id.fun_content).equals("第一条收藏") ? first : second;
		String kept = gone.equals(first) ? second : first;
		// Tapping the collect toggle on a collected row asks to un-collect it. After confirm, one
		// collection remains on the server and one row remains on the screen.
		row(list, 0).findViewById(R.id.fun_addtocollect).performClick();
		confirm();
		waitFor(() -> collections(me, "funword") == 1);
		assertEquals(kept, String.valueOf(StubServer.where("collections", "user_id", me).get(0).get("target_id")));
		assertEquals(1, rows(list));

		// the long press copies the row that is shown, not the one deleted
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ClipboardManager clip = (ClipboardManager) MyApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(String.valueOf(row("funwords", kept).get("content")), String.valueOf(clip.getText()));

		// A deletefuncollectaction broadcast carrying the remaining funword's id removes that row,
		// leaving the list empty and hidden.
		Intent uncollected = new Intent("deletefuncollectaction");
		uncollected.putExtra("funid", kept);
		a.sendBroadcast(uncollected);
		waitFor(() -> list.getVisibility() == View.GONE);
		assertEquals(0, rows(list));
	}
}
