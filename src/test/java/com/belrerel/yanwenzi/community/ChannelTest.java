/*
 * Tests a forum channel and its posts against the stub server's tables. openChannelScreen inserts
 * a fresh channel with one post, finds that channel's model in ForumApi's channel list, and builds
 * ChannelDetailsActivity with it as the channel extra. The channel id is kept in a field so later
 * checks can find that channel's rows. Tests then act through the UI, with menus through pick,
 * writing through PostWriteActivity and details through PostDetailsActivity, and check the stub's
 * collections, posts and reports tables and the lists' rows.
 */
package com.belrerel.yanwenzi.community;

import static com.belrerel.yanwenzi.community.Community.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.api2.ForumApi;
import com.belrerel.yanwenzi.business.activity.funword.ChannelDetailsActivity;
import com.belrerel.yanwenzi.business.activity.funword.PostDetailsActivity;
import com.belrerel.yanwenzi.business.activity.funword.PostWriteActivity;
import com.belrerel.yanwenzi.business.model.ChannelModel;
import com.belrerel.yanwenzi.common.application.MyApplication;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** A channel's posts, collecting it, writing a post; a post's details, likes, comments, collect and report. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

	/**
	 * Id of the channel the current test created; set by openChannelScreen, which every test here
	 * calls before reading it.
	 */
	private String channelId;

	@Before
	public void reset() {
		TestSupport.reset();
	}

	private ChannelDetailsActivity openChannel() {
		return openChannelScreen().get();
	}

	private ActivityController<ChannelDetailsActivity> openChannelScreen() {
		// The stub assigns the id on insert; the cast expects it as a String, as the comparisons
		// below do.
		channelId = (String) StubServer.insert("channels", StubServer.row("name", "测试频道", "icon", "", "summary", "一个频道", "tag", "测试"))
				.get("id");
		StubServer.insert("posts", StubServer.row("channel_id", channelId, "user_id", "9002", "content", "第一个帖子", "tag", "",
				"createTime", "2026-12-18 07:00:00", "zan", 1, "comment", 0));
		ChannelModel channel = null;
		// Fetches up to 200 channels on page 1 and keeps the one whose id matches; the last match
		// wins, and no match leaves channel null.
		for (ChannelModel c : new ForumApi().getChannelList(200, 1)) {
			channel = channelId.equals(String.valueOf(c.getChannelId())) ? c : channel;
		}
		Intent intent = new Intent(MyApplication.getInstance(), ChannelDetailsActivity.class);
		intent.putExtra("channel", channel);
		return Robolectric.buildActivity(ChannelDetailsActivity.class, intent).setup();
	}

	/**
	 * Taps entry item in the latest AlertDialog's list, the menu the more buttons open; on a post,
	 * item 0 collects and item 1 reports.
	 */
	private static void pick(int item) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((ListView) dialog.findViewById(R.id.dialog_collect_item)).performItemClick(null, item, 0);
	}

	@Test
	public void aChannelShowsItsPostsIsCollectedAndGetsANewPost() {
		String me = login("7301");
		ChannelDetailsActivity a = openChannel();
		ListView posts = (ListView) a.findViewById(R.id.lv_post);
		// One row means the seeded post has loaded; the footer then says the whole list was shown.
		waitFor(() -> rows(posts) == 1);
		assertEquals("以上为全部帖子", text(posts, R.id.foot_txt));

		a.findViewById(R.id.channel_more).performClick();
		pick(0);
		// Collecting is checked in the stub's collections table by this user, with the channel's
		// id as target_id.
		waitFor(() -> StubServer.where("collections", "user_id", me).stream().anyMatch(c -> channelId.equals(c.get("target_id"))));

		a.findViewById(R.id.btn_sendpost).performClick();
		Intent write = next(a);
		assertEquals(PostWriteActivity.class.getName(), write.getComponent().getClassName());
		PostWriteActivity w = Robolectric.buildActivity(PostWriteActivity.class, write).setup().get();
		w.findViewById(R.id.btn_send).performClick();
		// Sending with empty content gives the fill-in-content toast.
		assertEquals("请填写内容~", toast());
		((EditText) w.findViewById(R.id.post_content)).setText("1+1=2 & 猫+狗=家 100%开心");
		((EditText) w.findViewById(R.id.post_tag)).setText("加号&符号");
		// Content and tag hold +, & and %, which must reach the server and come back unchanged for
		// the checks below.
		w.findViewById(R.id.btn_send).performClick();
		// The writer finishes and the channel list grows to two rows, with the new post shown
		// first.
		waitFor(() -> w.isFinishing() && rows(posts) == 2);
		assertEquals("1+1=2 & 猫+狗=家 100%开心", text(row(posts, 0), R.id.post_content));
		// In the stub's posts table the new post is this channel's second row, after the seeded
		// one, and carries the signed-in user's id and the tag.
		Map<String, Object> post = StubServer.where("posts", "channel_id", channelId).get(1);
		assertEquals(me, post.get("user_id"));
		assertEquals("加号&符号", post.get("tag"));
	}

	@Test
	public void theListCanBeTouchedDuringARefreshAndTheClosedScreenStopsListening() {
		// Receivers registered before the screen opens; once it is destroyed the count must return
		// to this number.
		int receivers = shadowOf(MyApplication.getInstance()).getRegisteredReceivers().size();
		ActivityController<ChannelDetailsActivity> c = openChannelScreen();
		ChannelDetailsActivity a = c.get();
		ListView posts = (ListView) a.findViewById(R.id.lv_post);
		waitFor(() -> rows(posts) == 1);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.swipe_post);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
		// the post row is tapped before the refreshed page arrives
		float y = posts.getChildAt(1).getTop() + 5;
		// A down and an up 10 ms apart at the post row's position form a tap during the refresh;
		// the test passes if this does not throw and the list settles back to one row.
		posts.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		posts.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, y, 0));
		waitFor(() -> rows(posts) == 1);
		// Destroying the screen must unregister each receiver it registered.
		c.pause().stop().destroy();
		assertEquals(receivers, shadowOf(MyApplication.getInstance()).getRegisteredReceivers().size());
	}

	@Test
	public void aPostIsLikedCommentedCollectedAndReported() {
		String me = login("7302");
		ChannelDetailsActivity channel = openChannel();
		ListView posts = (ListView) channel.findViewById(R.id.lv_post);
		waitFor(() -> rows(posts) == 1);
		// The seeded post's id, used to read its zan count and as target_id for collect and
		// report.
		Object postId = StubServer.where("posts", "channel_id", channelId).get(0).get("id");
		// Position 1 is the seeded post; the click starts PostDetailsActivity, whose intent is
		// taken with next.
		posts.performItemClick(null, 1, 0);
		PostDetailsActivity a = Robolectric.buildActivity(PostDetailsActivity.class, next(channel)).setup().get();
		ListView comments = (ListView) a.findViewById(R.id.lv_post_comment);
		// The post itself is the top row of the comments list; with no comments yet, the footer
		// shows the empty text.
		assertEquals("第一个帖子", text(comments, R.id.post_content));
		waitFor(() -> "暂无评论~".equals(text(comments, R.id.foot_txt)));

		a.findViewById(R.id.layout_post_like).performClick();
		// A like raises the stored zan from the seeded 1 to 2, and the shown count to match.
		waitFor(() -> num("posts", postId, "zan") == 2);
		assertEquals("2", text(comments, R.id.post_likes));

		((EditText) a.findViewById(R.id.ed_comment)).setText("带伞+雨衣 & 雨靴");
		a.findViewById(R.id.post_sendcomment).performClick();
		// The comment's + and & must show unchanged in its row.
		waitFor(() -> rows(comments) == 1);
		assertEquals("带伞+雨衣 & 雨靴", text(row(comments, 0), R.id.comment_content));
		// the channel's list counts the comment once it is made
		assertEquals("1", text(row(posts, 0), R.id.post_comments));

		// The post's menu: item 0 collects the post and item 1 reports it; both are checked by
		// user and by post id, compared as a string.
		a.findViewById(R.id.post_more).performClick();
		pick(0);
		waitFor(() -> StubServer.where("collections", "user_id", me).stream().anyMatch(c -> String.valueOf(postId).equals(c.get("target_id"))));
		a.findViewById(R.id.post_more).performClick();
		pick(1);
		waitFor(() -> StubServer.where("reports", "user_id", me).stream().anyMatch(r -> String.valueOf(postId).equals(r.get("target_id"))));
	}
}
