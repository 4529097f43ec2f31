/*
 * Exercises the reading review against funwords inserted into the stub server with status 0. One
 * test votes every item of a batch up. It expects the inserted funword, which already had one up
 * vote from another reader, to end at status 3, with all of this user's verdicts at 1. The other
 * test passes over items until a chosen one shows, then reports it with the second reason.
 */
package com.belrerel.yanwenzi.community;

import static com.belrerel.yanwenzi.community.Community.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioButton;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.business.activity.funword.ReadingmainActivity;
import com.belrerel.yanwenzi.business.activity.funword.ReadingverifyActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The reading review: waiting funwords one by one, each verdict sent and applied; reports. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

	@Before
	public void reset() {
		TestSupport.reset();
	}

	@Test
	public void verdictsArePostedOneByOneAndPublishTheFunword() {
		String me = login("7601");
		Map<String, Object> waiting = StubServer.insert("funwords", StubServer.row("user_id", "9002", "title", "", "content",
				"等待审稿的段子 ( ´▽` )", "status", 0, "createTime", "2026-12-18 09:00:00", "zan", 0, "share", 0, "comment", 0,
				"pinned", false));
		// another reader already voted it up
		StubServer.table("verdicts").add(StubServer.row("user_id", "7602", "contribution_id", waiting.get("id"), "status", 1));

		ReadingmainActivity main = Robolectric.buildActivity(ReadingmainActivity.class).setup().get();
		main.findViewById(R.id.btn_startread).performClick();
		ReadingverifyActivity a = Robolectric.buildActivity(ReadingverifyActivity.class, next(main)).setup().get();
		waitFor(() -> a.findViewById(R.id.sv_content).getVisibility() == View.VISIBLE);

		// vote every item of the batch up, one at a time; after the last one a new (empty) batch is asked for
		for (int i = 0; i < 50 && a.findViewById(R.id.sv_content).getVisibility() == View.VISIBLE; i++) {
			// The shown text is captured before the tap, as the view moves on to the next item.
			// The wait then finds this user's verdict whose funword has that content.
			String shown = text(a.findViewById(android.R.id.content), R.id.verify_content);
			a.findViewById(R.id.verify_up).performClick();
			waitFor(() -> StubServer.where("verdicts", "user_id", me).stream().anyMatch(
					v -> shown.equals(row("funwords", v.get("contribution_id")).get("content"))));
		}
		assertEquals(3, num("funwords", waiting.get("id"), "status"));
		// String.valueOf lets the check pass whether the stored status is the number 1 or the
		// string "1".
		assertTrue(StubServer.where("verdicts", "user_id", me).stream().allMatch(v -> "1".equals(String.valueOf(v.get("status")))));
	}

	@Test
	public void aReportSendsTheChosenReason() {
		String me = login("7603");
		Map<String, Object> waiting = StubServer.insert("funwords", StubServer.row("user_id", "9002", "title", "", "content",
				"要举报的段子", "status", 0, "createTime", "2026-12-18 09:00:00", "zan", 0, "share", 0, "comment", 0, "pinned", false));
		ReadingverifyActivity a = Robolectric.buildActivity(ReadingverifyActivity.class).setup().get();
		waitFor(() -> a.findViewById(R.id.sv_content).getVisibility() == View.VISIBLE);
		// Items are passed, not voted, until the target text shows, at most 50 times; each pass
		// waits for the content view to be visible again.
		for (int i = 0; i < 50 && !"要举报的段子".equals(text(a.findViewById(android.R.id.content), R.id.verify_content)); i++) {
			a.findViewById(R.id.verify_pass).performClick();
			waitFor(() -> a.findViewById(R.id.sv_content).getVisibility() == View.VISIBLE);
		}
		a.findViewById(R.id.reading_report).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		RadioButton two = (RadioButton) dialog.findViewById(R.id.rb_two);
		two.setChecked(true);
		dialog.findViewById(R.id.btn_positive).performClick();
		assertEquals("举报成功~", toast());
		waitFor(() -> StubServer.where("reports", "user_id", me).stream().anyMatch(
				r -> waiting.get("id").equals(r.get("target_id")) && two.getText().toString().equals(r.get("content"))));
	}
}
