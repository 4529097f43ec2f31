/*
 * Drives CommentDialogs.showReplyMenu and FunwordCollectDialog on a bare Activity and checks their
 * effects in the stub server tables and in broadcasts. The Mine helper menu() returns the shown
 * item labels, and pick taps an item, so each step asserts the menu text before acting. The
 * heard() receivers are registered before the action that broadcasts.
 */
package com.belrerel.yanwenzi.mine;

import static com.belrerel.yanwenzi.mine.Mine.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.business.dao.FunwordDao;
import com.belrerel.yanwenzi.business.helper.CommentDialogs;
import com.belrerel.yanwenzi.business.helper.FunwordCollectDialog;
import com.belrerel.yanwenzi.business.model.FunwordModel;
import com.belrerel.yanwenzi.business.model.ReplyModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The comment menu and dialog (reply, private note, report, delete) and the funword collect menu. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	@Before
	public void reset() {
		TestSupport.reset();
	}

	/**
	 * Model the comment menu is shown for; the tests pass type 0 for funword comments and 1 for
	 * post comments, and the recipient name is made from the id.
	 */
	private static ReplyModel reply(String commentId, String contentId, String to, int type) {
		ReplyModel r = new ReplyModel();
		r.setCommentId(commentId);
		r.setContentId(contentId);
		r.setToUserId(to);
		r.setToUserName("用户" + to);
		r.setType(type);
		return r;
	}

	/**
	 * Registers a receiver for the action on the activity; the returned list collects the given
	 * string extra of each broadcast as it arrives.
	 */
	private static List<String> heard(Activity a, String action, String extra) {
		List<String> got = new ArrayList<String>();
		a.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent.getStringExtra(extra));
			}
		}, new IntentFilter(action));
		return got;
	}

	/**
	 * True when the stub reports table has a report of this kind on the target id.
	 */
	private static boolean reported(String kind, String target) {
		return StubServer.where("reports", "target_id", target).stream().anyMatch(r -> kind.equals(r.get("kind")));
	}

	@Test
	public void aFunwordCommentIsRepliedToNotedReportedByItsIdAndDeletedByItsAuthor() {
		String me = login("8001");
		String work = funword("9001", 3, "被评论的段子");
		String theirs = comment("funword", work, "9002", "", "别人的评论");
		String other = comment("funword", work, "9001", "", "另一条评论");
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Deleting a comment must broadcast commentdeteleaction with its id.
		List<String> deleted = heard(a, "commentdeteleaction", "commentid");

		CommentDialogs.showReplyMenu(a, reply(theirs, work, "9002", 0));
		// Labels are compared joined by spaces.
		assertEquals("回复 传纸条 举报", menu());
		// Reporting toasts the report string and files a funword_comment report.
		pick(2);
		assertEquals(a.getString(R.string.report), ShadowToast.getTextOfLatestToast());
		waitFor(() -> reported("funword_comment", theirs));
		// The same comment now shows 已举报, while another comment still shows 举报, so the mark
		// follows the comment id.
		CommentDialogs.showReplyMenu(a, reply(theirs, work, "9002", 0));
		assertEquals("回复 传纸条 已举报", menu());
		CommentDialogs.showReplyMenu(a, reply(other, work, "9001", 0));
		assertEquals("回复 传纸条 举报", menu());

		// The reply is stored as a comment addressed to that comment's author, 9002.
		CommentDialogs.showReplyMenu(a, reply(theirs, work, "9002", 0));
		pick(0);
		send("回复别人");
		waitFor(() -> StubServer.where("comments", "content", "回复别人").size() == 1);
		assertEquals("9002", StubServer.where("comments", "content", "回复别人").get(0).get("to_id"));
		waitFor(() -> "发送成功~".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

		// A private note is stored with the signed-in user as sender.
		CommentDialogs.showReplyMenu(a, reply(theirs, work, "9002", 0));
		pick(1);
		send("一张纸条");
		waitFor(() -> StubServer.where("notes", "content", "一张纸条").size() == 1);
		assertEquals(me, StubServer.where("notes", "content", "一张纸条").get(0).get("sender_id"));

		// Only on the user's own comment does a fourth item, delete, appear; it removes the server
		// row and broadcasts its id.
		String mine = comment("funword", work, me, "", "我自己的评论");
		CommentDialogs.showReplyMenu(a, reply(mine, work, me, 0));
		assertEquals("回复 传纸条 举报 删除", menu());
		pick(3);
		waitFor(() -> row("comments", mine) == null);
		assertEquals(mine, deleted.get(0));
	}

	@Test
	public void aPostCommentIsRepliedToAndReportedAsAPostComment() {
		login("8002");
		String theirs = comment("post", "3001", "9002", "", "帖子下的评论");
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Type 1 marks a post comment, so the reply is stored with kind post and the report with
		// kind post_comment.
		CommentDialogs.showReplyMenu(a, reply(theirs, "3001", "9002", 1));
		pick(0);
		send("回复帖子评论");
		waitFor(() -> StubServer.where("comments", "content", "回复帖子评论").size() == 1);
		assertEquals("post", StubServer.where("comments", "content", "回复帖子评论").get(0).get("kind"));
		CommentDialogs.showReplyMenu(a, reply(theirs, "3001", "9002", 1));
		pick(2);
		waitFor(() -> reported("post_comment", theirs));
	}

	@Test
	public void aFunwordIsCollectedUncollectedAndReported() {
		String me = login("8003");
		String work = funword("9001", 3, "想收藏的段子");
		// The model carries only id and content, which is all the collect dialog is given here.
		FunwordModel funword = new FunwordModel();
		funword.setId(work);
		funword.setContent("想收藏的段子");
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> uncollected = heard(a, "deletefuncollectaction", "funid");
		FunwordCollectDialog dialog = new FunwordCollectDialog(a);

		// Collecting marks the funword locally at once; the server row follows in the background.
		dialog.showCollectDialog(a, funword);
		assertEquals("收藏 举报", menu());
		pick(0);
		assertTrue(FunwordDao.getInstance().isCollected(work));
		waitFor(() -> StubServer.where("collections", "user_id", me).size() == 1);

		// The first item now uncollects: it removes the server row and the local mark and
		// broadcasts deletefuncollectaction with the funword id.
		dialog.showCollectDialog(a, funword);
		assertEquals("取消收藏 举报", menu());
		pick(0);
		waitFor(() -> StubServer.where("collections", "user_id", me).isEmpty());
		assertFalse(FunwordDao.getInstance().isCollected(work));
		assertEquals(work, uncollected.get(0));

		// Reporting files a funword report; afterwards the report item reads 已举报, while collect
		// reads 收藏 again.
		dialog.showCollectDialog(a, funword);
		pick(1);
		waitFor(() -> reported("funword", work));
		dialog.showCollectDialog(a, funword);
		assertEquals("收藏 已举报", menu());
	}
}
