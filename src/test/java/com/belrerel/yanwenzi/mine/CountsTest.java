/*
 * Builds the menu-header state from the stub server and the signature screen, then opens the main
 * screen and reads its counters. The Mine helpers log in and create a funword and a comment. A
 * note row is inserted straight into the stub table, and MywordActivity saves the signature before
 * MainActivity is built.
 */
package com.belrerel.yanwenzi.mine;

import static com.belrerel.yanwenzi.mine.Mine.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.business.activity.funword.MywordActivity;
import com.belrerel.yanwenzi.business.activity.main.MainActivity;
import com.belrerel.yanwenzi.common.application.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The main screen's menu header: my signature, and the unread counts with the system-message count. */
@RunWith(RobolectricTestRunner.class)
public class CountsTest {

	@Before
	public void reset() {
		TestSupport.reset();
	}

	/**
	 * Text of a main-screen TextView, looked up by id.
	 */
	private static String shown(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void theHeaderShowsTheNewSignatureAndTheUnreadCounts() {
		String me = login("8101");
		// A comment by 9002 under a funword of mine and an unread note to me are set up to raise
		// the reply count.
		comment("funword", funword(me, 3, "有人评论的段子"), "9002", "", "一条新评论");
		StubServer.insert("notes", StubServer.row("sender_id", "9002", "receiver_id", me, "content", "一张新纸条",
				"createTime", "2026-12-18 10:00:00", "read", false));
		// MywordActivity opens with an empty current signature; sending stores the new one, which
		// the main screen shows when it is built.
		Intent intent = new Intent(MyApplication.getInstance(), MywordActivity.class);
		intent.putExtra("myword", "");
		MywordActivity word = Robolectric.buildActivity(MywordActivity.class, intent).setup().get();
		((EditText) word.findViewById(R.id.ed_myword)).setText("主页上的签名");
		word.findViewById(R.id.layout_send).performClick();

		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("主页上的签名", shown(a, R.id.tv_myword));
		// one notification (the published funword), one comment + one note + one system message
		waitFor(() -> "1".equals(shown(a, R.id.menu_message_txt)) && "3".equals(shown(a, R.id.menu_reply_txt)));
		// The main menu button shows the sum of both counters, 1 + 3 = 4.
		assertEquals("4", shown(a, R.id.main_message_txt));
	}
}
