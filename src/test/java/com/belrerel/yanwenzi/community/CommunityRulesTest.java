/*
 * Covers community rules and failures: an owner deleting a post, a delete or a comment the server
 * refuses, and offline works keeping their comment count. channelWithPostBy seeds a channel with
 * one post by the given user and opens its screen; openFirstPost taps that post and waits until
 * the details footer reports no comments. The refusal tests remove the post from the stub's table
 * after both screens are open, so the later request names a post the server no longer has.
 */
package com.belrerel.yanwenzi.community;

import static com.belrerel.yanwenzi.community.Community.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.api2.ForumApi;
import com.belrerel.yanwenzi.business.activity.funword.ChannelDetailsActivity;
import com.belrerel.yanwenzi.business.activity.funword.PostDetailsActivity;
import com.belrerel.yanwenzi.business.dao.FunwordDao;
import com.belrerel.yanwenzi.business.model.ChannelModel;
import com.belrerel.yanwenzi.business.model.FunwordModel;
import com.belrerel.yanwenzi.common.application.MyApplication;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Rules and error paths under the community jobs. */
@RunWith(RobolectricTestRunner.class)
public class CommunityRulesTest {

	@Before
	public void reset() {
		TestSupport.reset();
	}

	private ChannelDetailsActivity channelWithPostBy(String user) {
		String channelId = (String) StubServer.insert("channels", StubServer.row("name", "规则频道", "icon", "", "summary", "", "tag", ""))
				.get("id");
		StubServer.insert("posts", StubServer.row("channel_id", channelId, "user_id", user, "content", "要删的帖子", "tag", "",
				"createTime", "2026-12-18 07:00:00", "zan", 0, "comment", 0));
		ChannelModel channel = null;
		for (ChannelModel c : new ForumApi().getChannelList(200, 1)) {
			channel = channelId.equals(String.valueOf(c.getChannelId())) ? c : channel;
		}
		Intent intent = new Intent(MyApplication.getInstance(), ChannelDetailsActivity.class);
		intent.putExtra("channel", channel);
		ChannelDetailsActivity a = Robolectric.buildActivity(ChannelDetailsActivity.class, intent).setup().get();
		waitFor(() -> rows((ListView) a.findViewById(R.id.lv_post)) == 1);
		return a;
	}

	private PostDetailsActivity openFirstPost(ChannelDetailsActivity channel) {
		((ListView) channel.findViewById(R.id.lv_post)).performItemClick(null, 1, 0);
		PostDetailsActivity a = Robolectric.buildActivity(PostDetailsActivity.class, next(channel)).setup().get();
		// The details screen is ready once its footer starts with the no-comments text; startsWith
		// allows any trailing text.
		waitFor(() -> text(a.findViewById(R.id.lv_post_comment), R.id.foot_txt).startsWith("暂无评论"));
		return a;
	}

	@Test
	public void theOwnerDeletesAPostAndTheChannelDropsIt() {
		String me = login("7801");
		ChannelDetailsActivity channel = channelWithPostBy(me);
		PostDetailsActivity a = openFirstPost(channel);
		a.findViewById(R.id.post_more).performClick();
		ListView items = (ListView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.dialog_collect_item);
		// For the post's owner the menu has three items, and item 2 is delete.
		assertEquals(3, items.getAdapter().getCount());
		items.performItemClick(null, 2, 0);
		// A successful delete closes the details and leaves the channel list with zero rows.
		waitFor(a::isFinishing);
		assertEquals("帖子删除成功~", toast());
		assertEquals(0, rows((ListView) channel.findViewById(R.id.lv_post)));
	}

	@Test
	public void aDeleteTheServerRefusesClosesTheProgressDialog() {
		String me = login("7803");
		PostDetailsActivity a = openFirstPost(channelWithPostBy(me));
		// With the post gone from the stub, the server refuses the delete.
		StubServer.table("posts").removeIf(p -> "要删的帖子".equals(p.get("content")) && me.equals(p.get("user_id")));
		a.findViewById(R.id.post_more).performClick();
		((ListView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.dialog_collect_item)).performItemClick(null, 2, 0);
		waitFor(() -> "帖子删除失败，请重试~".equals(toast()));
		// After the failure toast the latest dialog, the progress dialog, must no longer be
		// showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aCommentTheServerRefusesLeavesTheCountsAlone() {
		login("7802");
		// The post belongs to another user, 9002, so the signed-in user only comments on it.
		ChannelDetailsActivity channel = channelWithPostBy("9002");
		PostDetailsActivity a = openFirstPost(channel);
		StubServer.table("posts").removeIf(p -> "要删的帖子".equals(p.get("content")) && "9002".equals(p.get("user_id")));
		((EditText) a.findViewById(R.id.ed_comment)).setText("晚了一步");
		a.findViewById(R.id.post_sendcomment).performClick();
		waitFor(() -> "评论失败~".equals(toast()));
		ListView posts = (ListView) channel.findViewById(R.id.lv_post);
		// A refused comment leaves the channel row's comment count at the seeded 0.
		assertEquals("0", text(row(posts, 0), R.id.post_comments));
	}

	@Test
	public void offlineWorksKeepTheirCommentCount() {
		FunwordModel work = new FunwordModel();
		work.setId("55");
		work.setContent("我的作品");
		work.setCommentCount(4);
		work.setStatus(3);
		// Saves a work with comment count 4 through FunwordDao and reads it back; the count must
		// survive the round trip.
		FunwordDao.getInstance().saveWorks(Collections.singletonList(work));
		assertEquals(4, FunwordDao.getInstance().getWorks().get(0).getCommentCount());
	}
}
