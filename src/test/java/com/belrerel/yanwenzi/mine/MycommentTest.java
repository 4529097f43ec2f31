/*
 * Runs the messages screen in its three tabs: comments received on the user's works, notes shown
 * with system messages, and comments the user wrote. open builds the activity from a
 * MessagecountModel extra whose counts become the tab badges. note writes unread rows into the
 * server's notes table. mark and since read the stub server's request log after a given point, so
 * tests can check which endpoints the screen called and with which parameters. The comments, notes
 * and comment_marks tables show the effect of replies, deletes and clears.
 */
package com.belrerel.yanwenzi.mine;

import static com.belrerel.yanwenzi.mine.Mine.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.business.activity.funword.MycommentActivity;
import com.belrerel.yanwenzi.business.adapter.CommentAdapter2;
import com.belrerel.yanwenzi.business.model.CommentModel;
import com.belrerel.yanwenzi.business.model.MessagecountModel;
import com.belrerel.yanwenzi.business.model.PostModel;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** My messages: comments received, private notes with system messages, comments written. */
@RunWith(RobolectricTestRunner.class)
public class MycommentTest {

	@Before
	public void reset() {
		TestSupport.reset();
	}

	/**
	 * The counts feed only the badge text. For example, open(1, 0) makes the left tab read "1".
	 */
	private static MycommentActivity open(int comments, int notes) {
		MessagecountModel count = new MessagecountModel();
		count.setCommentsCount(comments);
		count.setPrivatemsgCount(notes);
		Intent intent = new Intent(MyApplication.getInstance(), MycommentActivity.class);
		intent.putExtra("count", count);
		return Robolectric.buildActivity(MycommentActivity.class, intent).setup().get();
	}

	/**
	 * Each note is inserted with read false, so a later read value of true comes from the screen.
	 */
	private static void note(String from, String to, String content) {
		StubServer.insert("notes", StubServer.row("sender_id", from, "receiver_id", to, "content", content,
				"createTime", "2026-12-18 10:00:00", "read", false));
	}

	/**
	 * A comment from 9002 to no one on my funword shows up in the received tab with both the
	 * comment and the work's text.
	 */
	@Test
	public void aReceivedCommentIsAnsweredAndTheTabIsCleared() {
		String me = login("7801");
		String work = funword(me, 3, "我的段子");
		comment("funword", work, "9002", "", "写得真好");
		int start = mark();
		MycommentActivity a = open(1, 0);
		assertEquals("1", text(a.getWindow().getDecorView(), R.id.tab_left_message_txt));
		ListView list = (ListView) a.findViewById(R.id.lv_comment);
		waitFor(() -> rows(list) == 1 && list.getVisibility() == View.VISIBLE);
		View item = row(list, 0);
		assertEquals("写得真好", text(item, R.id.mycomment_content));
		assertEquals("我的段子", text(item, R.id.mycomment_funcontent));
		// Loading the received tab also calls the endpoint that clears the unread comment count.
		// Checking only requests after start keeps earlier calls from counting.
		waitFor(() -> since(start, "/api/channel/clearUnreadUserContributionCommentNumber.do") != null);

		// The reply goes back to the commenter: from me, to 9002, on the same work.
		item.findViewById(R.id.comment_reply).performClick();
		send("谢谢夸奖");
		waitFor(() -> StubServer.where("comments", "content", "谢谢夸奖").size() == 1);
		java.util.Map<String, Object> reply = StubServer.where("comments", "content", "谢谢夸奖").get(0);
		assertEquals(me, reply.get("from_id"));
		assertEquals("9002", reply.get("to_id"));
		assertEquals(work, reply.get("content_id"));

		// Clear asks for confirmation, then empties the list and records a cleared_to mark for me
		// on the server.
		a.findViewById(R.id.layout_clear).performClick();
		confirm();
		waitFor(() -> list.getVisibility() == View.GONE);
		assertNotNull(since(start, "/api/channel/clearCommentListToUser.do"));
		assertTrue(StubServer.where("comment_marks", "user_id", me).stream().anyMatch(m -> "cleared_to".equals(m.get("mark"))));
	}

	/**
	 * Calls the adapter directly with type 0. Row 1 is rendered into the view returned for row 0,
	 * so the check proves that the undated comment does not keep the date left there. The dated
	 * row is shown cut to minutes.
	 */
	@Test
	public void aRecycledRowShowsNoDateForACommentWithoutOne() {
		CommentModel dated = new CommentModel();
		dated.setCreatetime("2026-12-18 10:00:00");
		dated.setPost(new PostModel());
		CommentModel undated = new CommentModel();
		undated.setPost(new PostModel());
		CommentAdapter2 adapter = new CommentAdapter2(MyApplication.getInstance(), java.util.Arrays.asList(dated, undated), 0);
		View row = adapter.getView(0, null, null);
		assertEquals("2026-12-18 10:00", text(row, R.id.mycomment_date));
		assertEquals("", text(adapter.getView(1, row, null), R.id.mycomment_date));
	}

	@Test
	public void notesWithSystemMessagesGetAReplyAndAWrittenCommentIsDeleted() {
		String me = login("7802");
		note("9002", me, "给你的小纸条");
		String mine = comment("post", "3001", me, "9002", "我评论的帖子");
		MycommentActivity a = open(0, 1);
		ListView list = (ListView) a.findViewById(R.id.lv_comment);
		// With no received comments, the first tab settles empty and hidden before the notes tab
		// is opened.
		waitFor(() -> rows(list) == 0 && list.getVisibility() == View.GONE);

		a.findViewById(R.id.tab_center).performClick();
		waitFor(() -> rows(list) == 2 && list.getVisibility() == View.VISIBLE);
		// The system message comes first and has no reply area. The note from 9002 follows it.
		assertEquals("喵呜小助手", text(row(list, 0), R.id.mycomment_username));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.layout_reply).getVisibility());
		assertEquals("给你的小纸条", text(row(list, 1), R.id.mycomment_content));
		// Showing the notes tab marks the note read on the server.
		waitFor(() -> Boolean.TRUE.equals(StubServer.where("notes", "receiver_id", me).get(0).get("read")));

		int mark = mark();
		// Replying to the note sends a new note back to 9002.
		row(list, 1).findViewById(R.id.layout_reply).performClick();
		send("收到啦");
		waitFor(() -> StubServer.where("notes", "receiver_id", "9002").stream().anyMatch(n -> "收到啦".equals(n.get("content"))));
		// the sent note refreshes this tab as a first page: the system message stays, nothing doubles
		waitFor(() -> since(mark, "/api/channel/getUserNewsList.do") != null && list.getVisibility() == View.VISIBLE
				&& rows(list) == 2);
		assertEquals(2, rows(list));

		// In the written-comments tab the row's button shows the delete text instead of reply.
		// Tapping it and confirming removes my comment from the server.
		a.findViewById(R.id.tab_right).performClick();
		waitFor(() -> rows(list) == 1 && list.getVisibility() == View.VISIBLE);
		assertEquals("删除", text(row(list, 0), R.id.comment_reply));
		row(list, 0).findViewById(R.id.comment_reply).performClick();
		confirm();
		waitFor(() -> row("comments", mine) == null);
		// The delete request for a written comment carries type "2".
		assertEquals("2", since(mark, "/api/channel/deleteComment.do").get("type"));
		waitFor(() -> list.getVisibility() == View.GONE);
		// Leaving by the back button stores a non-empty sysmsgupdate preference.
		a.findViewById(R.id.layout_back).performClick();
		assertFalse(PreferenceUtil.getString(MyApplication.getInstance(), "sysmsgupdate").isEmpty());
	}

	/**
	 * With 21 notes, the first page shows 21 rows. One scroll to the end then asks for page two
	 * and the total rises only to 22, so page two adds one row and no second system message.
	 */
	@Test
	public void theFirstScrollLoadOfNotesAsksForPageTwoWithoutRepeatingSystemMessages() {
		String me = login("7803");
		for (int i = 0; i < 21; i++) {
			note("9002", me, "纸条" + i);
		}
		int start = mark();
		MycommentActivity a = open(0, 21);
		ListView list = (ListView) a.findViewById(R.id.lv_comment);
		// The first tab's request must have gone out before its empty state is awaited.
		waitFor(() -> since(start, "/api/channel/getCommentListToUser.do") != null);
		// the first tab's (empty) reply is handled before the tab changes, so it cannot land on the notes
		waitFor(() -> noData(a));
		a.findViewById(R.id.tab_center).performClick();
		waitFor(() -> rows(list) == 21 && list.getVisibility() == View.VISIBLE);
		int mark = mark();
		// Borrows the helper that lays out the list and reports an idle scroll, which starts the
		// next-page load.
		MyworkTest.scrollToEnd(list);
		waitFor(() -> since(mark, "/api/channel/getUserNewsList.do") != null && rows(list) > 21);
		assertEquals("2", since(mark, "/api/channel/getUserNewsList.do").get("pageNumber"));
		assertEquals(22, rows(list));
	}
}
