/*
 * Checks the signature editor. open passes the current signature as the myword extra. The test
 * then edits the field and taps send, and checks the local user record, the server's users row,
 * the toast and whether the screen finishes.
 */
package com.belrerel.yanwenzi.mine;

import static com.belrerel.yanwenzi.mine.Mine.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.business.activity.funword.MywordActivity;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.common.application.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My signature: saved locally and on the server; an empty text is refused. */
@RunWith(RobolectricTestRunner.class)
public class MywordTest {

	@Before
	public void reset() {
		TestSupport.reset();
	}

	/**
	 * The extra fills the editor, except that the default placeholder string shows as empty, as
	 * the second test checks.
	 */
	private static MywordActivity open(String current) {
		Intent intent = new Intent(MyApplication.getInstance(), MywordActivity.class);
		intent.putExtra("myword", current);
		return Robolectric.buildActivity(MywordActivity.class, intent).setup().get();
	}

	@Test
	public void aNewSignatureIsStoredLocallyAndOnTheServer() {
		String me = login("7901");
		MywordActivity a = open("旧的签名");
		EditText edit = (EditText) a.findViewById(R.id.ed_myword);
		assertEquals("旧的签名", edit.getText().toString());
		// Leading and trailing spaces are trimmed before saving, while the space inside the text
		// stays.
		edit.setText("  新的签名 (｡･ω･｡)  ");
		a.findViewById(R.id.layout_send).performClick();
		// The screen finishes and the local record changes on the tap itself, while the server row
		// changes later, so only the server check waits.
		assertTrue(a.isFinishing());
		assertEquals("新的签名 (｡･ω･｡)", UserStatsDao.getInstance().getUser().getMyword());
		waitFor(() -> "新的签名 (｡･ω･｡)".equals(row("users", me).get("myword")));
	}

	@Test
	public void thePlaceholderStartsEmptyAndAnEmptyTextIsRefused() {
		login("7902");
		MywordActivity a = open(MyApplication.getInstance().getString(R.string.myword_default));
		assertEquals("", ((EditText) a.findViewById(R.id.ed_myword)).getText().toString());
		// Sending empty text shows a toast and leaves the screen open.
		a.findViewById(R.id.layout_send).performClick();
		assertEquals("请填写个性签名", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}
}
